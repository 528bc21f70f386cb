/*
 * Asks the server for the file "client/global.ndefs" through ServerCommand.
 */
package gari.news;

import gari.util.ServerCommand;

import java.io.IOException;

public final class RequestAMCTaxonomy {
	public static void doRequest(NewsChannel channel) throws IOException {
		ServerCommand.askForFile("client/global.ndefs", channel);
	}

}
