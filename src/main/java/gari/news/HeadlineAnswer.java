/*
 * Turns a server answer of newline-separated headlines into Headline objects and two counts. The
 * constructor maps error texts to either an empty answer or an exception. It then checks the first
 * line: if that is a count line, its text becomes today's or the total hit count and the line is
 * cut from m_buffer. getElements hands out a fresh Enumerator over whatever m_buffer holds at that
 * point. The Enumerator skips blank lines and parses each remaining line with Headline.
 */
package gari.news;

import gari.net.QuipBuffer;
import gari.util.ExtendedEnumeration;

import java.io.UnsupportedEncodingException;
import java.text.ParsePosition;
import java.util.NoSuchElementException;

import org.apache.log4j.Logger;

public class HeadlineAnswer
{
    private static final Logger logger = Logger.getLogger( HeadlineAnswer.class );
    protected static final char HEADLINE_DELIMITER = '\n';
    /**
     * Replaced by the text after the count line when the constructor finds one, so enumerators
     * created afterwards start at the headlines.
     */
    protected String m_buffer;

    private int m_todays_hit_count = 0;
    private int m_total_hits = 0;
    private boolean m_is_partial = false;

    public HeadlineAnswer( QuipBuffer buff ) throws HitRatioException, NewsException
    {
        this( buff.getBytes(), buff.getSize() );
    }

    public HeadlineAnswer( byte[] buff, int length ) throws HitRatioException, NewsException
    {
        // Decodes with the platform default charset; the charset variants decode with the named
        // one.
        this( new String( buff, 0, length ) );
    }

    public HeadlineAnswer( QuipBuffer buff, String charsetName ) throws UnsupportedEncodingException, HitRatioException, NewsException
    {
        this( buff.getBytes(), buff.getSize(), charsetName );
    }

    public HeadlineAnswer( byte[] buff, int length, String charsetName ) throws UnsupportedEncodingException, HitRatioException, NewsException
    {
        this( new String( buff, 0, length, charsetName ) );
    }

    public HeadlineAnswer( String buff ) throws HitRatioException, NewsException
    {
        m_buffer = buff;

        if( m_buffer == null || m_buffer.length() <= 0 )
        {
            return;
        }

        // The specific texts are tested before the general "Error: " prefix, which would otherwise
        // catch them all. An answer with no matches yields an object with zero counts.
        if( m_buffer.startsWith( "Error: No matching stories found for" ) )
        {
            return;
        }
        else if( m_buffer.startsWith( "Error: Search generates too many hits." ) )
        {
            throw new HitRatioException( m_buffer );
        }
        else if( m_buffer.equals( "News server busy. Please try again." ) )
        {
            throw new NewsException( m_buffer );
        }
        else if( m_buffer.startsWith( "Error: " ) )
        {
            throw new NewsException( m_buffer );
        }

        // This enumerator exists only to count the lines and look at the first one, and is then
        // dropped.
        ExtendedEnumeration elements = getElements();
        if( elements.count() == 0 )
        {
            return;
        }
        if( elements.hasMoreElements() )
        {
            Headline headline = ( Headline )elements.nextElement();
            // A count line is recognised by its provider and service codes, and its text must
            // parse as an integer or NumberFormatException is thrown.
            if( headline.getResourceID().getProvider().equals( "ZACM____" ) &&
                headline.getResourceID().getService().equals( "HITCOUNT" ) )
            {
                setTodaysHits( Integer.parseInt( headline.getText() ) );
                skipCountLine();
                return;
            }
            else if( headline.getResourceID().getProvider().equals( "ACM_____" ) &&
                     headline.getResourceID().getService().equals( "RESCOUNT" ) )
            {
                m_total_hits = Integer.parseInt( headline.getText() );
                skipCountLine();
                return;
            }
        }
    }

    private void skipCountLine()
    {
        // Cuts through the first newline.
        int end = m_buffer.indexOf( HEADLINE_DELIMITER, 0 );
        m_buffer = m_buffer.substring( end + 1, m_buffer.length() );
    }

    private void setTodaysHits( int count )
    {
        m_todays_hit_count = count;
    }

    public int getTodaysHits()
    {
        return m_todays_hit_count;
    }

    public int getTotalHits()
    {
        return m_total_hits;
    }

    public boolean isPartialCount()
    {
        return m_is_partial;
    }

    /**
     * Each call starts a new enumeration at the beginning of m_buffer.
     */
    public ExtendedEnumeration getElements()
    {
        logger.debug( "\n***\n" + m_buffer + "\n***\n" );
        return new Enumerator();
    }

    /**
     * Walks m_buffer line by line; mm_pos is the read position that hasMoreElements, nextElement
     * and count all share.
     */
    class Enumerator implements ExtendedEnumeration
    {
        private ParsePosition mm_pos = new ParsePosition( 0 );

        private int mm_last;

        private int mm_count = 0;

        public Enumerator()
        {
            mm_last = m_buffer.length();
            // count() starts at position 0 here, so this is the total number of non-blank lines.
            mm_count = count();
        }

        @Override
        public boolean hasMoreElements()
        {
            // Blank lines hold no headline, as count() reads them.
            int pos = mm_pos.getIndex();
            while( pos < m_buffer.length() && m_buffer.charAt( pos ) == HEADLINE_DELIMITER )
                pos++;
            if( pos < m_buffer.length() )
                return true;

            return false;
        }

        @Override
        public synchronized Object nextElement() throws NoSuchElementException
        {
            // Example: for "a\n\nb" the first call returns a and moves to 2. The next call skips
            // the blank line, returns b as a last line without a newline, and moves past the end,
            // so hasMoreElements then returns false.
            int start = mm_pos.getIndex();
            while( start < m_buffer.length() && m_buffer.charAt( start ) == HEADLINE_DELIMITER )
                start++;
            int end = m_buffer.indexOf( HEADLINE_DELIMITER, start );

            if( start >= m_buffer.length() )
            {
                mm_pos.setIndex( m_buffer.length() );
                throw new NoSuchElementException( m_buffer );
            }
            // The last line may lack its newline.
            if( end < 0 )
                end = m_buffer.length();
            mm_pos.setIndex( end + 1 );

            return new Headline( m_buffer.substring( start, end ) );
        }

        @Override
        public int count()
        {
            // An answer with no matches counts as empty and also moves the position to the end, so
            // hasMoreElements returns false afterwards.
            if( m_buffer.startsWith( "Error: No matching stories found for" ) )
            {
                logger.info( m_buffer );
                mm_pos.setIndex( m_buffer.length() );

                return 0;
            }

            int count = 0;
            // Counting starts at the current position, so after some nextElement calls only the
            // remaining lines are counted.
            int currpos = mm_pos.getIndex();
            int maxPosition = m_buffer.length();

            // Each run of non-newline characters counts once, so "a\n\nb\n" counts 2.
            while( currpos < maxPosition )
            {
                while( currpos < maxPosition &&
                       m_buffer.charAt( currpos ) == HEADLINE_DELIMITER )
                {
                    currpos++;
                }

                if( currpos >= maxPosition )
                {
                    break;
                }

                while( currpos < maxPosition &&
                       m_buffer.charAt( currpos ) != HEADLINE_DELIMITER )
                {
                    currpos++;
                }

                count++;
            }

            return count;
        }

        @Override
        public void resetIndex()
        {
            // Rewinds so the lines are read again from the start, and count then covers all of
            // them.
            mm_pos.setIndex( 0 );
        }
    }
}
