package gari.news;

/**
 *
 * News Profile objects require parsing from an ASCII header.
 * If that parsing fails, this exception is used to report
 * that error.
 */
public class ParsingException
   extends Exception
{
   /**
    * Checked exception. ProfileGroup rewraps any parse failure as this type.
    */
   public ParsingException (String msg)
   {
      super (msg) ;
   }


}
