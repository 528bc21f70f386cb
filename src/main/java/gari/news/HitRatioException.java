/*
 * Checked news exception with no state of its own beyond an optional message.
 */
package gari.news;

public class HitRatioException extends NewsException
{
   public HitRatioException ()
   {
   }


   public HitRatioException (String message)
   {
      super (message);
   }
}
