package gari.news;

/**
 * Holds the query text, the H1/T1 flags and the wire list shared by profiles and history searches.
 */
public abstract class MetaHeadlineQuery extends MetaQuery
{
   /**
    *  Headline Queries can search in three basic modes.
    */
   public final static short OR = 0;
   public final static short AND =1;
   public final static short NOT = 2;

   /**
    * Query to process.
    */
   protected String   m_query_text;


   /**
    * Specifies that only news headlines will be returned.
    */
   protected boolean  m_suppress_headline_only;


   /**
    * Suppress temp headlines.
    */
   protected boolean  m_suppress_temp;


   /**
     * Allows display of headlines for only specified wires.
     */
   protected String   m_wires;


   public MetaHeadlineQuery()
   {
      // The defaults make the query text and wires empty strings, not null. Subclasses append them
      // to request text directly.
      this( "", false, false, "");
   }


   /**
    *
    * @param query_text The string to use as the default lookup parameter.
    */
   public MetaHeadlineQuery(String query_text)
   {
      this( query_text, false, false, "");
   }


    /**
     * Sets the query text and the other user-settable properties.
     *
     * @param query_text
     * @param suppress_headline_only
     * @param suppress_temp
     * @param wires
     */
   public MetaHeadlineQuery(String query_text,
                            boolean suppress_headline_only,
                            boolean suppress_temp,
                            String wires)
   {
      // Stored exactly as given. This path skips the "*" default and the parenthesis replacement
      // that setQueryText applies.
      m_query_text =  query_text;
      m_suppress_headline_only = suppress_headline_only;
      m_suppress_temp = suppress_temp;
      m_wires = wires;
   }


   /**
    * When a HeadlineQuery is intitally created without a query
    *  text, this value must be changed before its submitted.
    *<p>
    * @return the query text search string.
    */
   public String getQueryText()
   {
      return m_query_text;
   }


   /**
    * @param query If null or empty, the query text is set to "*".
    */
   public void setQueryText(String query)
   {
      //Replace all parenthesis with vertical bars
      if ( query != null && query.length() > 0)
      {
         // Keeps the query free of parentheses, since '(' opens the option group in the request
         // text. Example: "(ibm)" becomes "|ibm|".
         m_query_text = query.replace('(','|').replace(')','|');
      }
      else
         m_query_text = "*";
   }


   /**
    * @return boolean True if only headlines will be returned.
    */
   public boolean getSuppressHeadlineOnly()
   {
      return m_suppress_headline_only;
   }


    /**
     * @param flag
     */
   public void setSuppressHeadlineOnly(boolean flag)
   {
      m_suppress_headline_only = flag;
   }


   /**
    * By default False is returned.
    * @return boolean If True temp headlines will be suppressed.
    */
   public boolean getSuppressTemp()
   {
      return m_suppress_temp;
   }


    /**
     * @param flag If True temp headlines are suppressed.
    */
   public void setSuppressTemp(boolean flag)
   {
      m_suppress_temp = flag;
   }


   /**
    * By default empty string is returned.
    *
    * @return A string with the list of wires to limit
    * searches to.
    */
   public String getWires()
   {
      return m_wires;
   }


   /**
     * List of wire codes to search against
     * @param wires
     * <p>
    * <b>Note:</b> There is no wire code verification.<br>
    */
   public void setWires(String wires)
   {
      // Trimmed before storing, so wires must not be null; trim on null throws
      // NullPointerException.
      m_wires = wires.trim();
   }
}
