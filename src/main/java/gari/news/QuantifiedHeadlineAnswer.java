/*
 * Holds a reply of newline-ended lines, each with a count and a headline. The enumerator cuts one
 * line at each nextElement, reads the count from the second space-separated field and builds a
 * QuantifiedHeadline from the rest.
 */
package gari.news;

import gari.net.QuipBuffer;
import gari.util.ExtendedEnumeration;

import java.text.ParsePosition;
import java.util.NoSuchElementException;

import org.apache.log4j.Logger;

public class QuantifiedHeadlineAnswer {

  private static final Logger logger = Logger.getLogger(QuantifiedHeadlineAnswer.class);

  protected static final char HEADLINE_DELIMITER = '\n';
  protected String m_buffer;

  public QuantifiedHeadlineAnswer(QuipBuffer buf) {
    this(buf.getBytes(),buf.getSize());
  }

  public QuantifiedHeadlineAnswer(byte buffer[], int len) {
    // Decodes the first len bytes with the default charset.
    m_buffer = new String(buffer,0,len);
  }

  public QuantifiedHeadlineAnswer(String buffer) {
    m_buffer = buffer;
  }

  public ExtendedEnumeration getElements() {
    logger.debug("\n***\n"+m_buffer+"\n***\n");
    return new Enumerator();
  }


  class Enumerator implements ExtendedEnumeration {

    /**
     * Cursor into m_buffer, shared by nextElement, count and resetIndex.
     */
    private ParsePosition mm_pos;
    private int mm_last;
    private int mm_count;

    public Enumerator() {
      mm_pos = new ParsePosition(0);
      mm_last = m_buffer.length();
      // Counted from position 0, so it covers the whole buffer.
      mm_count = count();
    }

    public boolean hasMoreElements() {
      if(mm_pos.getIndex() < m_buffer.length())
        return true;
      else
        return false;
    }

    public synchronized Object nextElement()
      throws NoSuchElementException
    {
      int start,end,s,e,count;
	  String line;

      start = mm_pos.getIndex();
      end = m_buffer.indexOf(HEADLINE_DELIMITER, start);
      // Text after the last newline is not returned: the cursor moves to the end and this throws.
      if (end<0) {
        mm_pos.setIndex(m_buffer.length());
        throw new NoSuchElementException(m_buffer);
      }
      mm_pos.setIndex(end+1);
      line = m_buffer.substring(start,end);

      s=line.indexOf(" ");
      if(s<0)
        throw new NoSuchElementException(m_buffer);
      e=line.indexOf(" ", s+1);

      // For the line "a 12 headline text", s is 1 and e is 4, so the count is 12 and the headline
      // text is "headline text".
      count=Integer.parseInt(line.substring(s+1,e));
      return new QuantifiedHeadline(line.substring(++e),count);
    }

    /**
     * Counts non-empty runs between newlines from the cursor onward, so "a\n\nb\n" gives 2.
     */
    public int count() {
      int currpos = mm_pos.getIndex();
      int end = m_buffer.length();
      int count = 0;

      while(currpos < end) {
        while((currpos < end)&&(m_buffer.charAt(currpos)==HEADLINE_DELIMITER)) {
          currpos++;
        }
        if(currpos >= end) break;

        while((currpos < end)&&(m_buffer.charAt(currpos)!=HEADLINE_DELIMITER)) {
          currpos++;
        }
        count++;
      }
      return count;
    }

    public void resetIndex() {
      mm_pos.setIndex(0);
    }
  }
}
