/*
 * Parses a newline-separated text answer into two lists of codes: those that start with the
 * industry prefix and all others. The constructors decode bytes with the platform default charset.
 * An answer that begins with the error text is thrown as an Exception carrying that whole text.
 * Otherwise parse fills both lists, and the getters read them by index.
 */
package gari.news;

import gari.net.QuipBuffer;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class AMCTaxonomy
{
    private static final String FIELD_DELIMITER = "\n";

    private static final String INDUSTRY_CODE_PREFIX_TAG = "NI";
    private static final String TITLE_TAG = "TITLE:";
    private static final String BLANK_TAG = "BLANK";

    /**
     * Filled once by parse, which every constructor that returns normally has run.
     */
    private ArrayList topicCodes = null;
    private ArrayList industryCodes = null;

    public AMCTaxonomy( QuipBuffer buff ) throws Exception
    {
        this( buff.getBytes(), buff.getSize() );
    }

    public AMCTaxonomy( byte[] buff, int length ) throws Exception
    {
        this( new String( buff, 0, length ) );
    }

    public AMCTaxonomy( String buff ) throws Exception
    {
        if( buff.startsWith( "Error: Unable to read" ) )
        {
            throw new Exception( buff );
        }
        parse( buff );
    }

    public String getTopicCodeAt( int x )
    {
        return ( String )topicCodes.get( x );
    }

    public int getTopicSize()
    {
        return topicCodes.size();
    }

    public String getIndustryCodeAt( int x )
    {
        return ( String )industryCodes.get( x );
    }

    public int getIndustrySize()
    {
        return industryCodes.size();
    }

    public int getTotalSize()
    {
        return industryCodes.size() + topicCodes.size();
    }

    private void parse( String buffer )
    {
        StringTokenizer tokens = new StringTokenizer( buffer, FIELD_DELIMITER );
        // Both lists start with room for every line and are trimmed to size after parsing.
        topicCodes = new ArrayList( tokens.countTokens() );
        industryCodes = new ArrayList( tokens.countTokens() );

        String data, line;
        while( tokens.hasMoreTokens() )
        {
            line = tokens.nextToken();
            // A blank line, or a tag letter alone, holds no code.
            if( line.trim().length() < 2 )
            {
                continue;
            }

            // Only lines whose trimmed text starts with C are kept; every other line is skipped.
            switch( line.trim().charAt( 0 ) )
            {
            case 'C':
                // Drops the tag letter and the character after it. For example "C NIAUTO" gives
                // "NIAUTO", an industry code, and "C TECH" gives "TECH", a topic code.
                data = line.trim().substring( 2 );
                // Lines starting with the title tag, or ending with the blank tag, are skipped and
                // not stored.
                if( data.startsWith( TITLE_TAG ) || data.endsWith( BLANK_TAG ) )
                {
                    continue;
                }
                if( data.startsWith( INDUSTRY_CODE_PREFIX_TAG ) )
                {
                    industryCodes.add( data );
                }
                else
                {
                    topicCodes.add( data );
                }
                break;
            default:
                continue;
            }
        }

        topicCodes.trimToSize();
        industryCodes.trimToSize();
    }
}
