package gari.news;

/**
 * Thrown when the news server answers a request with an error text.
 */
public class NewsException extends Exception
{
   public NewsException ()
   {
   }


   public NewsException (String message)
   {
      super (message);
   }
}
