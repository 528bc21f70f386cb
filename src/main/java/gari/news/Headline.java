/*
 * Parses one headline line into an entry type, a ResourceID, the text, an optional summary,
 * symbols, codes, relevance and an external ID. parseIn reads the line from both ends. First come
 * a flag digit and the resource ID up to the first bars; then bar-separated fields are peeled off
 * the right end; an optional braced ID and the text come from what is left. Finally a date code
 * among the codes is moved into the ResourceID, and the hot flag is set from the codes that
 * remain.
 */
package gari.news;

import java.util.StringTokenizer;

public class Headline
{
    public static final int PROFILE_MISS = 1;
    public static final int PROFILE_MATCH = 2;
    public static final int HISTORY_HIT = 4;
    public static final String SUMMARY_DELIMITER = "^^";

    private ResourceID m_resource_id = null;
    private String m_text = null;
    private String m_summary = null;
    private String m_symbols = null;
    private String m_codes = null;
    private String m_relevance = null;
    /**
     * One of PROFILE_MISS, PROFILE_MATCH or HISTORY_HIT once parseIn has run, and 0 before that.
     */
    private int m_type = 0x0;
    private boolean m_isHot = false;
    private boolean m_isUpdate = false;
    private String m_external_id = null;
    /**
     * Becomes true only when parseIn runs to its end; the early returns for lines without a double
     * bar leave it false.
     */
    private boolean m_initialized = false;

    protected Headline()
    {
    }

    protected Headline( String answer )
    {
        parseIn( answer );
    }

    public boolean isRead()
    {
        return m_initialized;
    }

    public ResourceID getResourceID()
    {
        return m_resource_id;
    }

    public String getText()
    {
        return m_text;
    }

    public String getSummary()
    {
        return m_summary;
    }

    public boolean isHot()
    {
        return m_isHot;
    }

    public String getSymbols()
    {
        return m_symbols;
    }

    public String getCodes()
    {
        return m_codes;
    }

    public String getRelevance()
    {
        return m_relevance;
    }

    public int getType()
    {
        return m_type;
    }

    public boolean getIsUpdate()
    {
        return m_isUpdate;
    }

    /**
     * Reads the single character after MC/HOT# as a digit: codes "X;MC/HOT#3" give 3, and codes
     * without the marker give 0.
     */
    public int getImpactRating()
    {
        if ( m_codes == null || m_codes.length() == 0 )
            return 0;

        int s = m_codes.indexOf( "MC/HOT#" );
        if ( s == -1 )
            return 0;

        int s_idx = s + "MC/HOT#".length();
        String num = m_codes.substring( s_idx, s_idx + 1 );
        return Integer.parseInt( num );
    }

    public void setType( int type )
    {
        m_type = type;
    }

    private void setHot( String codes )
    {
        if ( codes == null || codes.length() < "N/HOT".length() )
        {
            m_isHot = false;
            return;
        }

        // The marker may appear anywhere in the string, including inside a longer code.
        if ( codes.indexOf( "N/HOT" ) == -1 )
        {
            m_isHot = false;
            return;
        }
        m_isHot = true;
    }

    /**
     * Removes each code that begins with PC/dd. and gives its characters 6 to 13 to the ResourceID
     * as the date and 14 to 17 as the time. The other codes come back joined by ';', or null if
     * none remain. Strings shorter than 18 characters, or without the marker, come back unchanged.
     */
    private String setDisplayDate( String codes )
    {
        if ( codes == null || codes.length() < "PC/dd.yyyymmddhhmm".length() )
        {
            return codes;
        }

        if ( codes.indexOf( "PC/dd." ) == -1 )
        {
            return codes;
        }

        StringTokenizer st = new StringTokenizer( codes, ";" );
        StringBuffer ostr = new StringBuffer();
        String code;

        while ( st.hasMoreTokens() )
        {
            code = st.nextToken();

            if ( code.startsWith( "PC/dd." ) )
            {
                m_resource_id.setDate( code.substring( 6, 14 ) );
                m_resource_id.setTime( code.substring( 14, 18 ) );
            }
            else
            {
                ostr.append( code + ";" );
            }
        }

        if ( ostr.length() == 0 )
            return null;

        // Drops the separator added after the last kept code.
        if ( ostr.charAt( ostr.length() - 1 ) == ';' )
        {
            ostr.deleteCharAt( ostr.length() - 1 );
        }

        return ostr.toString();
    }

    public void parseIn( byte[] buffer )
    {
        // Decodes with the platform default charset.
        parseIn( new String( buffer ) );
    }

    protected void parseIn( String answer )
    {
        if ( answer == null || answer.length() == 0 )
            return;

        int last = -1;
        int index = 0;

        // The first character marks the entry: 0 and 1 mean miss and match, and 8 and 9 mean the
        // same as updates. Any other character means a history hit and stays part of the resource
        // ID.
        switch ( answer.charAt( index ) )
        {
        case '0':
            m_type = PROFILE_MISS;
            m_isUpdate = false;
            index += 1;
            break;

        case '1':
            m_type = Headline.PROFILE_MATCH;
            m_isUpdate = false;
            index += 1;
            break;

        case '8': //update
            m_type = PROFILE_MISS;
            m_isUpdate = true;
            index += 1;
            break;

        case '9':
            m_type = Headline.PROFILE_MATCH;
            m_isUpdate = true;
            index += 1;
            break;

        default:
            m_type = Headline.HISTORY_HIT;
            m_isUpdate = false;
        }

        int bar = answer.indexOf( "||" );
        if ( bar == -1 )
        {
            // With no bar at all, the rest of the line is only a resource ID; with a single bar,
            // the text starts two characters past it.
            if ( ( bar = answer.indexOf( "|" ) ) == -1 )
            {
                String resource_id = answer.substring( index );
                m_resource_id = new ResourceID( resource_id );
                return;
            }
            else //only 1 bar
            {
                String resource_id = answer.substring( index, bar );
                m_resource_id = new ResourceID( resource_id );
                index = bar + 2;
                m_text = answer.substring( index );
                return;
            }
        }

        String resource_id = answer.substring( index, bar );
        m_resource_id = new ResourceID( resource_id );
        // Skips the two bars and the one character after them.
        index = bar + 3;
        String chopped_answer = answer.substring( index );
        // Example: "1R||xT^^S1^^S2|SYM|C1;N/HOT|REL:9" gives type PROFILE_MATCH and resource ID R,
        // leaving "T^^S1^^S2|SYM|C1;N/HOT|REL:9". From the right come relevance 9, codes
        // "C1;N/HOT" and symbols SYM. What remains becomes text T and summary "S1\nS2", and the
        // entry is hot.
        bar = chopped_answer.lastIndexOf( '|' );
        if ( bar != -1 )
        {
            int len = chopped_answer.length() - bar;
            if ( len != -1 )
            {
                if ( chopped_answer.substring( bar ).startsWith( "|REL:" ) )
                {
                    m_relevance = chopped_answer.substring( bar + "|REL:".length() );
                    last = bar;
                    // When there is a relevance field, the search for the codes field restarts
                    // before it.
                    bar = chopped_answer.lastIndexOf( '|', last - 1 );
                }
            }
        }

        if ( bar != -1 )
        {
            int len = chopped_answer.length() - bar;
            if ( len != 0 )
            {
                // The codes run up to the relevance field if one was found, otherwise to the end.
                m_codes = chopped_answer.substring( bar + 1, ( last == -1 ) ? chopped_answer.length() : last );
            }
            else
            {
                m_codes = null;
            }
            last = bar;

            // The field before the codes becomes the symbols; if no earlier bar exists, the
            // symbols stay unset and the text ends at the codes bar.
            bar = chopped_answer.lastIndexOf( '|', last - 1 );
            if ( bar != -1 )
            {
                len = last;
                if ( ( bar + 1 ) <= len )
                {
                    m_symbols = chopped_answer.substring( bar + 1, len );
                }
                else
                {
                    m_symbols = null;
                }

                last = bar;
            }
        }

        index = 0;
        // The text ends at the leftmost field bar found, or at the end of the line when no field
        // was found.
        last = ( last == -1 ) ? chopped_answer.length() : last;
        // A leading "{(id)}" supplies the external ID and the text starts after the closing ")}";
        // an empty id gives null.
        if ( chopped_answer.startsWith( "{(" ) )
        {
            bar = chopped_answer.indexOf( ")}" );
            if ( bar != -1 )
            {
                if ( 2 < bar )
                {
                    m_external_id = chopped_answer.substring( 2, bar );
                }
                else
                {
                    m_external_id = null;
                }

                index = bar + 2;
            }
        }
        else
        {
            m_external_id = null;
        }

        m_text = chopped_answer.substring( index, last );

        // split off the summary, one line per delimited part
        if ( ( last = m_text.indexOf( SUMMARY_DELIMITER ) ) != -1 )
        {
            StringBuffer buffer = new StringBuffer( m_text.length() );
            // Text before the first ^^ stays as the headline. Each later ^^ ends one summary line,
            // and two delimiters in a row add an empty line.
            index = last + SUMMARY_DELIMITER.length();

            bar = 0;
            while ( index < m_text.length() && ( bar = m_text.indexOf( SUMMARY_DELIMITER, index ) ) != -1 )
            {
                if ( index != bar )
                {
                    buffer.append( m_text.substring( index, bar ) + "\n" );
                }
                else
                {
                    buffer.append( "\n" );
                }
                index = bar + SUMMARY_DELIMITER.length();
            }

            // The part after the last delimiter is appended without a trailing newline.
            if ( index < m_text.length() )
            {
                buffer.append( m_text.substring( index ) );
            }

            m_summary = buffer.toString();
            m_text = m_text.substring( 0, last );
        }

        // This must run after m_resource_id is set, because the date code is written into it, and
        // before setHot, so only the remaining codes are checked.
        m_codes = setDisplayDate( m_codes );
        setHot( m_codes );

        m_initialized = true;
    }
}
