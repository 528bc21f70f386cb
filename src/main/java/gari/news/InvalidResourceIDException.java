package gari.news;

/**
 * Thrown when a resource id could not be read.  The resource id is
 * taken from the text following "Unable to read " in the message.
 */
public class InvalidResourceIDException extends NewsException
{
   private String resid = "";


   public InvalidResourceIDException ()
   {
   }


   public InvalidResourceIDException (String message)
   {
      super (message);
      // A null or empty message leaves the id empty. Example: "x Unable to read AB12" gives
      // "AB12". Everything after the first marker is kept, including any trailing text.
      if ( message != null && message.length() > 0)
      {
         final int x = message.indexOf("Unable to read ");
         if (x != -1)
            resid = message.substring(x + "Unable to read ".length());
      }
   }


   public String getResourceID()
   {
      return resid;
   }
}
