/*
 * Wraps a story reply as text and checks it for server error replies when it is built. The byte
 * constructors decode with the default charset or with a named one, and an unknown charset name
 * throws UnsupportedEncodingException.
 */
package gari.news;

import gari.net.QuipBuffer;

import java.io.UnsupportedEncodingException;

public class StoryAnswer {
  private String m_buffer;

  public StoryAnswer(QuipBuffer buf) throws InvalidResourceIDException, NewsException {
    this(buf.getBytes(),buf.getSize());
  }

  public StoryAnswer(byte[] buffer, int len) throws InvalidResourceIDException, NewsException {
    this(new String(buffer,0,len));
  }

  public StoryAnswer(QuipBuffer buf, String charsetName) throws UnsupportedEncodingException, InvalidResourceIDException, NewsException {
    this(buf.getBytes(), buf.getSize(), charsetName);
  }

  public StoryAnswer(byte[] buffer, int len, String charsetName) throws UnsupportedEncodingException, InvalidResourceIDException, NewsException {
    this(new String(buffer, 0, len, charsetName));
  }

  /**
   * Only the exact busy message, and replies starting with "Unable to read" or "Error: ", throw. A
   * null or empty reply is kept, and getText returns it.
   */
  public StoryAnswer(String buffer) throws InvalidResourceIDException, NewsException {
    m_buffer = buffer;
    if(m_buffer!=null && m_buffer.length()>0) {
      if(m_buffer.equals("News server busy. Please try again."))
        throw new NewsException(m_buffer);
      if(m_buffer.startsWith("Unable to read"))
        throw new InvalidResourceIDException(m_buffer);
      if(m_buffer.startsWith("Error: "))
        throw new NewsException(m_buffer);
    }
  }

  public String getText() {
    return m_buffer;
  }
}
