/*
 * Holds one message as a Header, a payload byte array and the count of that array's bytes that are
 * valid. QuipSocket.receive fills an empty packet by calling setHeader, then setData, then
 * setLength, and send reads the header and data back. setLength checks against the current buffer,
 * so data must be set before the length.
 */
package gari.net;

import java.io.IOException;

import org.apache.log4j.Logger;

public final class QuipPacket
{
    private static final Logger logger = Logger.getLogger( QuipPacket.class );

    /**
     * Null until the constructor or setHeader supplies one, and toString needs it set.
     */
    private Header  m_header = null;
    private byte[]  m_buf;
    private int     m_length = 0;

    protected QuipPacket()
    {
    }

    protected QuipPacket( Header header, byte[] payload ) throws InvalidCheckSumException
    {
        this.m_header = header;
        setData( payload );
        // A packet built from a payload counts all of its bytes as valid.
        this.m_length = payload.length;
    }

    public Header getHeader()
    {
        return m_header;
    }

    protected synchronized byte[] getData()
    {
        return m_buf;
    }

    protected synchronized int getLength()
    {
        return m_length;
    }

    protected synchronized void setData( byte[] ibuf )
    {
        m_buf = ibuf;
    }

    protected synchronized void setLength( int ilength )
    {
        // Rejects any length past the end of the current buffer, so setData must come first.
        if ( ilength > m_buf.length )
            throw new IllegalArgumentException( "illegal length" );
        m_length = ilength;
    }

    protected synchronized void setHeader( byte[] ibuf ) throws InvalidCheckSumException
    {
        try
        {
            // An IOException from Header is only logged, and the previous header stays in place.
            m_header = new Header( ibuf );
        }
        catch ( IOException e )
        {
            logger.error( e );
        }
    }

    @Override
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append( "QuipPacket:header:" + m_header.toString() );
        // Decodes only the first m_length bytes, using the platform default charset.
        sb.append( "QuipPacket:buf:" + new String( m_buf, 0, m_length ) + "\n" );
        sb.append( "QuipPacket:length : " + m_length + "\n" );
        return sb.toString();
    }
}
