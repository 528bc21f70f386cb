package gari.news;

import gari.net.MessageChannel;
import gari.net.QuipClient;
import gari.net.QuipException;

/**
 *
 * Each NewsChannel object represents a single connection to the Quip server.
 * Thus to have multiple conversations with the server there must be
 * multiple NewsChannel objects.
 */
public class NewsChannel extends MessageChannel
{
   public NewsChannel (QuipClient quip_client) throws QuipException
   {
      // Every NewsChannel passes the same fixed short value to MessageChannel.
      super (quip_client, (short)6973);
   }
}
