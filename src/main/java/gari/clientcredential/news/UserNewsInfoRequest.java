package gari.clientcredential.news;

import gari.net.QuipBuffer;
import gari.news.NewsChannel;

import java.io.IOException;

/**
 * Request for user information from the news server.
 */
public final class UserNewsInfoRequest
{
	/**
	 * Makes a request for news user information using tiered credentials.
	 * 
	 * @param channel => The channel to send the request through.
	 * @param credentialsData => Object containing credentials data for tiered servers.
	 * @exception IOException => Failed during busy wait/IO.
	 * @see CredentialsData
	 */
	public static void doUserNewsInfoRequest (NewsChannel channel, CredentialsData credentialsData) throws IOException
	{
		// The message is "y -iu", then the account number of the channel's client, then the
		// serialized credentials, separated by spaces.
		channel.send (new QuipBuffer ("y -iu " + channel.getQuipClient().getAccountNumber() + " " + credentialsData.serialize()));
	}
}
