/*
 * Holds a headline answer together with a backfill flag; both are set only in the constructors,
 * and the one-argument constructor passes false for the flag.
 */
package gari.news;

public class ProfileHeadlines
{
   private HeadlineAnswer m_headlines;
   private boolean m_backfill;

   /**
    * Backfill defaults to false.
    */
   public ProfileHeadlines (HeadlineAnswer headlines)
   {
      this (headlines, false);
   }

   public ProfileHeadlines (HeadlineAnswer headlines, boolean backfill)
   {
      m_headlines = headlines;
      m_backfill = backfill;
   }

   public HeadlineAnswer getHeadlines()
   {
      return m_headlines;
   }

   public boolean isBackfill ()
   {
   	  return m_backfill;
   }
}
