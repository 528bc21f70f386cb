/*
 * Asks for a profile by sending command 1028 with the profile number.
 */
package gari.news;

import gari.net.QuipBuffer;

import java.io.IOException;

public class ProfileRequest {
	public static void doReadProfile(NewsChannel channel, int profile_number)
		throws IOException
	{
		channel.send(new QuipBuffer("!1028 "+profile_number));
	}
}
