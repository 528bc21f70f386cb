package gari.news;

import gari.net.QuipBuffer;

import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * HistorySearch is the query to do a full text search on the
 * news history database.  The class encapsulates all
 * properties needed to issue a history search request.<br>
 */
public class HistorySearch extends MetaHeadlineQuery
{
   /**
    * Request text is logged at debug level just before each send.
    */
   private static final Logger logger = 
   							Logger.getLogger (HistorySearch.class);

   private int     m_intersect_level     = 0;
   private int     m_max_hits            = 0;
   private boolean m_get_exact_hit_count = false;
   private int     m_format_number       = 0;
   private boolean m_show_chain_head_only = false;
   /**
    * Starts empty so the request gets an empty date field rather than "null"; setDateRange accepts
    * any value as given.
    */
   private String  m_date_range           = "";
   private String  m_search_name;
   private boolean m_headline_resid_only;
   private boolean m_todays_hits;


   public HistorySearch () { }


   /**
    * @param query_text
    */
   public HistorySearch (String query_text)
   {
      // Goes through setQueryText, so a null or empty query becomes "*" and parentheses become
      // '|'.
      this ();
      setQueryText (query_text);
   }


   /**
    * @param hits If hits is &gt 0 it sets m_max_hits.
    */
   public void setMaxHits (int hits)
   {
      // Zero or negative values are ignored and the previous limit stays. The default 0 means no
      // "#" hit limit is written.
      if (hits > 0)
         m_max_hits = hits;
   }


   public int getMaxHits ()
   {
      return m_max_hits;
   }


   /**
    * @param format_number
    * @throws java.lang.IllegalArgumentException
    */
   public void setFormatNumber (int format_number)
      throws java.lang.IllegalArgumentException
   {
      // Accepts FMT_FIRST to FMT_LAST inclusive, which is 0 to 5 with the current bounds.
      if (format_number >= FMT_FIRST && format_number <= FMT_LAST)
         m_format_number = format_number;
      else
         throw new IllegalArgumentException ("Value : " + format_number +
         				 " is out of range for format_number type.");
   }


   public int getFormatNumber ()
   {
      return m_format_number;
   }


   /**
    * @param range
    */
   public void setDateRange (String range)
   {
      m_date_range = range;
   }


   public String getDateRange ()
   {
      return m_date_range;
   }


   /**
    * Set to true if exact hits desired.
    *<p>
    * @param flag False by default.
    */
   public void setGetExactHitCount (boolean flag)
   {
      m_get_exact_hit_count = flag;
   }


   public void  setHeadlineResIDOnly(boolean flag)
   {
   	m_headline_resid_only = flag;
   }


   public boolean getHeadlineResIDOnly()
   {
   	return m_headline_resid_only; 
   }


   public boolean getGetExactHitCount ()
   {
      return m_get_exact_hit_count;
   }


   /**
    * Any value is stored, but only a positive level is written after the leading '&'.
    */
   public void setIntersectLevel (int l)
   {
      m_intersect_level = l;
   }


   public void setShowChainHeadOnly (boolean flag)
   {
      m_show_chain_head_only = flag;
   }


   /**
    * @param name String
    */
   public void setName(String name)
   {
      m_search_name = name;
   }


   /**
    * @return String
    */
   public String getName()
   {
      return m_search_name;
   }


   public boolean getShowChainHeadOnly()
   {
      return m_show_chain_head_only;
   }


   public int getIntersectLevel ()
   {
      return m_intersect_level;
   }


   /**
    * @param flag Defaults to false.  When true, only return
    * headlines sent today.
    */
   public void setTodaysHits (boolean flag)
   {
      m_todays_hits = flag;
   }
   
   public boolean getTodaysHits ()
   {
      return m_todays_hits;
   }

   /**
    * Sends the history search request.
    *
    * @param channel A particular socket to write to.
    * @throws java.io.IOException
    */
   public void doReadHeadlines (NewsChannel channel) throws IOException
   {
      // will be in the form of :
      // &<level> Query DateRange #MaxHits (H1 T1 C1 Bn P1 Rn L1 Wires
      StringBuffer buff = new StringBuffer("&");


      // the intersect level is only sent when positive
      if (m_intersect_level > 0)
         buff.append(Integer.toString(m_intersect_level));

      // Query text and date range are always written, even when empty. An empty range leaves two
      // adjacent spaces.
      buff.append(" " + getQueryText() + " " + getDateRange());

      // A trailing '.' after the count asks for an exact hit count. Example: 50 hits with exact
      // counting writes " #50. ".
      if (m_max_hits > 0)
         buff.append(" #" + Integer.toString(m_max_hits)
                          + (m_get_exact_hit_count ? "." : "") + " ");

      // The option group is opened by any of its options, R and L1 among them. As in the form
      // above, no closing parenthesis is written.
      if (getSuppressHeadlineOnly() || getSuppressTemp() ||
      	  getShowChainHeadOnly() ||
      	  getHeadlineResIDOnly() || getMetaDataType() != MetaQuery.MT_NONE ||
      	  getRelevance() != RELEVANCE_CUTOFF_OFF || getTodaysHits())
      {
         buff.append(" (");

         if (getSuppressHeadlineOnly())
            buff.append("H1 ");

         if (getSuppressTemp())
            buff.append("T1 ");

			if (getShowChainHeadOnly())
	  	       buff.append("C1 ");
	  	       
	  	    // Sent as its numeric value. Example: MT_CODES_ONLY writes "B3 ".
	  	    if (getMetaDataType() != MetaQuery.MT_NONE)
	  	       buff.append("B" + getMetaDataType() + " ");

	  	    if (getHeadlineResIDOnly())
	  	    	buff.append("P1 ");
	  	    	
	  	    if (getRelevance() != RELEVANCE_CUTOFF_OFF)
	  	       buff.append("R" + getRelevance() + " ");
	  	       
	  	    if (getTodaysHits())
	  	       buff.append("L1 ");
      }

      // Wires follow the options directly; after a date range with no count or options, a space
      // parts them.
      buff.append ((buff.charAt (buff.length () - 1) == ' ' ? "" : " ") + getWires());

    	logger.debug (buff);

      channel.send(new QuipBuffer(buff.toString()));
   }


}
