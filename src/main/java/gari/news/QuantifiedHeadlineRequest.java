/*
 * Asks the server for the file "/nwtext/most.read" through ServerCommand.
 */
package gari.news;

import gari.util.ServerCommand;

import java.io.IOException;

public class QuantifiedHeadlineRequest {
	public static void doReadHeadlines(NewsChannel channel)
		throws IOException
	{
		ServerCommand.askForFile("/nwtext/most.read", channel);
	}
}
