package gari.util;

import gari.net.QuipBuffer;

/**
 * object that represent a answer from server following get File
 */

public class ServerFileAnswer {
    /**
     * constructor from a QuipBuffer.
     */
    public ServerFileAnswer(QuipBuffer buff) {
		// Only the first getSize() bytes are decoded.
		this(buff.getBytes(),buff.getSize());
    }

    /**
     * constructor from a byte array and a size.
     */
    public ServerFileAnswer(byte[] buff,int iStrLen) {
        // The bytes are decoded with the platform default charset. An iStrLen beyond the array
        // length throws IndexOutOfBoundsException.
        m_buffer = new String(buff,0,iStrLen);
    }

    
    /**
     * constructor from a String.
     */
    public ServerFileAnswer(String buff) {
       m_buffer = buff;
    }

    /**
     * method to get the buffer of informations.
     */
    public String getText() {
        return m_buffer;
    }


    private String m_buffer;
}
