/*
 * Splits one story line into a type character, its first character, and the text after it. The
 * constants name the known types, but parseIn accepts any first character.
 */
package gari.news;

public class StoryLine {

  /**
   * For example, ">Some text" gives type PARAGRAPH_CHAR and text "Some text".
   */
  public static final char HEADLINE_CHAR  = '!';
  public static final char TABLE_CHAR     = '#';
  public static final char BYLINE_CHAR    = ':';
  public static final char PARAGRAPH_CHAR = '>';
  public static final char END_CHAR       = '.';
  public static final char CREDIT_CHAR    = '@';
  public static final char DECK_CHAR      = '&';
  public static final char METADATA_CHAR  = '/'; // metadata
  public static final char REGULAR_CHAR   = ' ';

  private char m_type;
  private String m_text;

  /**
   * m_text stays null, so parseIn must be called before getText.
   */
  public StoryLine() {
  }

  public StoryLine(byte[] buffer) {
    this(buffer, buffer.length);
  }

  /**
   * Only the first len bytes are decoded, with the default charset.
   */
  public StoryLine(byte[] buffer, int len) {
    parseIn(new String(buffer, 0, len));
  }

  public StoryLine(String buffer) {
    parseIn(buffer);
  }

  public char getType() {
    return m_type;
  }

  public String getText() {
    return new String(m_text);
  }

  /**
   * Decodes the whole array with the default charset.
   */
  public void parseIn(byte[] buffer) {
    parseIn(new String(buffer));
  }

  public void parseIn(String buffer) {
    // An empty string throws StringIndexOutOfBoundsException here.
    m_type = buffer.charAt(0);
    m_text = buffer.substring(1);
  }
}
