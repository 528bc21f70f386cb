package gari.news;

/**
 * A meta query is one used against the indexer not the main database.
 */
public abstract class MetaQuery
{
   protected final static int FMT_ASCII    = 0;
   protected final static int FMT_HTML      = 1;
   protected final static int FMT_RESERVERD = 2;
   protected final static int FMT_PDF       = 3;
   protected final static int FMT_INAP      = 4;
   protected final static int FMT_NSA = 5;

   /**
    * Not final. These bounds decide what setFormatNumber accepts for every instance.
    */
   protected static int FMT_FIRST = FMT_ASCII;
   protected static int FMT_LAST  = FMT_NSA;
   /**
    * Meta data types that may be added to the headline.
    */
   public static final short
      MT_NONE                 = 0,
      MT_SYMBOLS_AND_CODES    = 1,
      MT_SYMBOLS_ONLY         = 2,
      MT_CODES_ONLY           = 3;
   /**
    * MT_CODE_LISTS and MT_QUOTE_FMT are visible only to subclasses and this package.
    */
   protected static final short
      MT_CODE_LISTS           = 4,
      MT_QUOTE_FMT            = 5;
   public static final short
      MT_ALL_METADATA         = 6,
      MT_SYMBOLS_AND_SPECIAL  = 7;


   /**
    * Describes the type/amount of meta data record with the query result
    */
   protected short   m_meta_data_type;     // should test validity

   /**
    * Default is off.
    */
   protected char m_relevance_cutoff = RELEVANCE_CUTOFF_OFF;

   public final static char  RELEVANCE_SHOWALL      = '+';

   /**
    * Relevance cutoff turned off.
    */
   public final static char  RELEVANCE_CUTOFF_OFF = '0';

   public final static char  RELEVANCE_CUTOFF_1     = '1';

   public final static char  RELEVANCE_CUTOFF_2     = '2';

   public final static char  RELEVANCE_CUTOFF_3     = '3';

   public final static char  RELEVANCE_CUTOFF_4     = '4';

   public final static char  RELEVANCE_CUTOFF_5     = '5';

   public final static char  RELEVANCE_CUTOFF_6     = '6';

   public final static char  RELEVANCE_CUTOFF_7    = '7';

   public final static char  RELEVANCE_CUTOFF_8     = '8';

   public final static char  RELEVANCE_CUTOFF_9     = '9';


   /**
    * Defaults the meta data type to symbols and codes.
    */
   public  MetaQuery()
   {
      // Because the default is not MT_NONE, a new query always writes an option group with "B1"
      // unless the type is changed.
      m_meta_data_type              = MetaQuery.MT_SYMBOLS_AND_CODES;
   }


   /**
    * @param value the relevance cutoff.
    */
   public void setRelevance (char value)
   {
      // Not validated. The char is written verbatim after 'R' whenever it differs from
      // RELEVANCE_CUTOFF_OFF.
      m_relevance_cutoff = value;
   }


   public char getRelevance ()
   {
      return m_relevance_cutoff;
   }


   public short getMetaDataType()
   {
      return m_meta_data_type;
   }


   /**
    * @param MetaDataType the meta data type; it is not validated.
    */
   public void setMetaDataType(int MetaDataType)
   {
      // The cast keeps only the low 16 bits. Example: 65537 becomes 1.
      m_meta_data_type = (short) MetaDataType;
   }
}
