package gari.clientcredential.news;

import gari.net.QuipBuffer;
import gari.news.NewsChannel;
import gari.news.ProfileRequest;

import java.io.IOException;

/**
 * Controller for requesting profile headlines with tiered credentials.
 */
public class TieredProfileRequest extends ProfileRequest
{

	/**
	 * Request profile headlines.
	 * 
	 * @param channel => The channel to send the request through.
	 * @param profile_number => The profile number requested.
	 * @param credentialsData => Object containing credentials data for tiered servers.
	 * 
	 * @see CredentialsData
	 */
	public static void doReadProfile (NewsChannel channel, int profile_number, CredentialsData credentialsData) throws IOException
	{
		// The request is "!1028 <profile_number> [ " followed by the serialized credentials. A
		// null credentialsData fails before anything is sent.
		QuipBuffer buffer = new QuipBuffer ("!1028 " + profile_number + " [ " + credentialsData.serialize());
		channel.send (buffer);
	}
}
