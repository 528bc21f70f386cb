/*
 * Asks for one profile of a target account by sending command 1028 with the account and profile
 * number.
 */
package gari.news;

import gari.net.QuipBuffer;

import java.io.IOException;

public class ProxyProfileRequest {
	public static void doReadProfile(NewsChannel channel, short target_acctno, int profile_number)
		throws IOException
	{
		channel.send(new QuipBuffer("!1028:"+target_acctno+" "+profile_number));
	}
}
