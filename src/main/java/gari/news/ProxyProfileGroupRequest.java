/*
 * Asks for the profile group of the given target account by sending command 1024.
 */
package gari.news;

import gari.net.QuipBuffer;

import java.io.IOException;

public class ProxyProfileGroupRequest {
	public static void doReadProfileGroup(NewsChannel channel, short target_acctno)
		throws IOException
	{
		channel.send(new QuipBuffer("!1024:"+target_acctno));
	}
}
