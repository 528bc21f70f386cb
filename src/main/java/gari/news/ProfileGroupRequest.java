/*
 * Static helper that writes the fixed command "!1024" to the given news channel and reads nothing
 * back.
 */
package gari.news;

import gari.net.QuipBuffer;

import java.io.IOException;

public class ProfileGroupRequest
{
   /**
    * @throws java.io.IOException
    */
   public static void doReadProfileGroup(NewsChannel channel)
      throws IOException
   {
      // !1024
      channel.send(new QuipBuffer("!1024"));
   }
}
