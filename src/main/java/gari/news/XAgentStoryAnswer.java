/*
 * XAgentStoryAnswer holds the text of a reply. It decodes the bytes of a QuipBuffer, or a byte
 * array up to the given length, with the platform default charset. A string passed in is stored as
 * it is.
 */
package gari.news;

import gari.net.QuipBuffer;

/**  This class sets up to handle QuipBuffer responses from a regular
	request.
*/
public class XAgentStoryAnswer
{
     //////////////////////////////////////////////////////////
     /////////////////     CONSTRUCTORS   /////////////////////
     /////////////////////////////////////////////////////////
     public XAgentStoryAnswer( QuipBuffer buff )
     {
          this( buff.getBytes(), buff.getSize());
     }

     public XAgentStoryAnswer( byte [] buff, int length )
     {
          m_buffer = new String( buff, 0, length );
     }
     
     public XAgentStoryAnswer( String buff )
     {
          m_buffer = buff;
     }

     public String getText()
     {
          return m_buffer;
     }

     private String m_buffer;
}
