package gari.news;

import gari.net.QuipBuffer;

import java.io.IOException;

/**
 * The HeadlineContext class is a static class that is used to generate QuipBuffers 
 * for handling News Requests using and anonymous server connection which can be used
 * to request a list of headlines from a NewsServer. This list is called the
 * HeadlineContext
 * 
 */
public class HeadlineContext
{
	/**
	 * Private constructor: every member is static, so the class is never instantiated.
	 */
	private HeadlineContext() { }

	/**
	 * Request the next page of headlines (NewsServer State machine).
	 * This call will send a message to an Anonymous NewsServer requesting
	 * the next page of headlines.
	 * @param channel The communication channel
	 * @throws IOException in the event of a communication error
	 */
	static public void nextHeadlines( NewsChannel channel ) throws IOException {
		// Each method only sends a request; reading the reply from the channel is left to the
		// caller.
		channel.send( new QuipBuffer( "+" ) );
	}

	/**
	 * Request the previous page of headlines (NewsServer State machine).
	 * This call will send a message to an Anonymous NewsServer requesting
	 * the previous page of headlines.
	 * @param channel The communication channel
	 * @throws IOException in the event of a communication error
	 */
	static public void prevHeadlines( NewsChannel channel ) throws IOException {
		channel.send( new QuipBuffer( "-" ) );
	}

	/**
	 * Request the current page of headlines (NewsServer State machine).
	 * This call will send a message to an Anonymous NewsServer requesting the 
	 * current page of headlines.
	 * @param channel The communication channel
	 * @throws IOException in the event of a communication error
	 */
	static public void currentHeadlines( NewsChannel channel ) throws IOException {
		channel.send( new QuipBuffer( "h" ) );
	}

	/**
	 * Request a page a headlines (NewsServer State machine).
	 * This call will send a message to an Anonymous NewsServer requesting a 
	 * specific page of headlines.
	 * @param channel The communication channel
	 * @param pageno the page number of headlines to retrieve
	 * @throws IOException in the event of a communication error
	 */
	static public void requestHeadlinePage( NewsChannel channel, int pageno ) throws IOException {
		// The page number is appended in decimal straight after "h", so page 3 goes out as "h3". A
		// bare "h" asks for the current page.
		channel.send( new QuipBuffer( "h"+pageno ) );
	}

}
