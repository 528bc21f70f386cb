/*
 * Requests the fixed top investing stories file by passing its path and the channel to
 * ServerCommand.askForFile.
 */
package gari.news;

import gari.util.ServerCommand;

import java.io.IOException;

public class TopInvestingHeadlineRequest
{
     public static void doReadHeadlines( NewsChannel channel )
          throws IOException
     {
          ServerCommand.askForFile( "top_stories/FI_TOP_INVESTING",
                                    channel );
     }
}
