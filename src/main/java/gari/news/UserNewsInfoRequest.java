/*
 * Asks the channel for the user's news settings, naming the account number of the channel's Quip
 * client.
 */
package gari.news;

import gari.net.QuipBuffer;

import java.io.IOException;

public final class UserNewsInfoRequest
{
     public static void doUserNewsInfoRequest( NewsChannel channel )
          throws IOException
     {
          channel.send( new QuipBuffer( "y -iu "
               + channel.getQuipClient().getAccountNumber() ));
     }
}
