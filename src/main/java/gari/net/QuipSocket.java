/*
 * Exchanges packets over a TCP connection that goes either straight to the server or through an
 * HTTP proxy using a CONNECT tunnel. Each connecting constructor sets the buffer sizes and
 * keep-alive, then wraps the socket's streams in fRemoteInputStream and fRemoteOutputStream. It
 * also builds the formatter that send uses to derive a key string for each packet. In the proxy
 * case the handshake runs over those same streams before the constructor returns, so callers get a
 * socket already tunnelled to the target. receive reads a fixed-size header, then exactly as many
 * payload bytes as that header announces.
 */
package gari.net;

import gari.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.apache.log4j.Logger;

public class QuipSocket extends Socket
{
    private static final Logger logger = Logger.getLogger( QuipSocket.class );
    protected DataInputStream fRemoteInputStream = null;
    protected DataOutputStream fRemoteOutputStream = null;
    /**
     * Holds 65535 bytes; it sets both socket buffer sizes and is the largest chunk that
     * readPayload reads at once.
     */
    private int TCPBlockSize = 0xffff;

    /**
     * Only the connecting constructors set this, and send relies on it.
     */
    SimpleDateFormat dateFormat = null;

    protected QuipSocket()
    {
    }

    protected QuipSocket( InetAddress iaddr, short port ) throws IOException
    {
        // Turns the address into a host name, which may need a reverse lookup, and hands off to
        // the host-name constructor.
        this( iaddr.getHostName(), port );
    }

    protected QuipSocket( String host, short port ) throws IOException, UnknownHostException
    {
        super( host, port );
        setSocketOptions();
        // The streams must exist before anything is sent or read, and the proxy constructor needs
        // them for its handshake.
        initIOStreams();
        dateFormat = new SimpleDateFormat( "**ddyyyyMMddyy**" );
        dateFormat.setTimeZone( TimeZone.getTimeZone( "America/New_York" ) );
    }

    protected QuipSocket( InetAddress iaddr, short port, ProxyData proxyData ) throws IOException
    {
        this(iaddr.getHostName(), port, proxyData);
    }

    protected QuipSocket( String host, short port, final ProxyData proxyData ) throws IOException
    {
        // The TCP connection goes to the proxy; the target host and port are reached only through
        // the CONNECT request that follows.
        super( proxyData.getProxyHost(), (short)Integer.parseInt(proxyData.getProxyPort()) );
        setSocketOptions();
        initIOStreams();
        dateFormat = new SimpleDateFormat( "**ddyyyyMMddyy**" );
        dateFormat.setTimeZone( TimeZone.getTimeZone( "America/New_York" ) );
        // Runs the tunnel handshake before returning, starting with no credentials.
        create_tunnel( host, port, proxyData, 0 );
    }

    private void setSocketOptions() throws IOException
    {
        setReceiveBufferSize( TCPBlockSize );
        setSendBufferSize( TCPBlockSize );
        setKeepAlive( true );
    }

    // auth_type 0 means no authentication yet; otherwise the HTTP status that asked for it
    private void create_tunnel( final String host, final short port, final ProxyData proxyData, final int auth_type ) throws IOException
    {
        logger.debug( "Connecting to proxy " + proxyData.getProxyHost() + ":" + proxyData.getProxyPort() );
        String auth = null;
        String request = "CONNECT " + host + ":" + port + " HTTP/1.0\r\n" +
                "Accept: */*\r\n" +
                "Pragma: No-Cache\r\n" +
                "Connection: keep-alive\r\n" +
                "Host: " + proxyData.getProxyHost() + "\r\n" +
                "User-Agent: AMC Java Application\r\n";
        if( auth_type != 0 )
        {
            // A missing user name or password becomes an empty string, so a user with no password
            // encodes as "user:".
            String authString = (proxyData.getProxyUsername() != null ? proxyData.getProxyUsername() : "") + ":" +
                                (proxyData.getProxyPassword() != null ? proxyData.getProxyPassword() : "");
            // After a 407 answer the credentials go in Proxy-Authorization; after any other status
            // they go in Authorization.
            if( auth_type == HttpURLConnection.HTTP_PROXY_AUTH )
            {
                //Proxy Auth
                auth = "Proxy-Authorization: Basic " + Base64.encode( authString.getBytes() ) + "\r\n";
            }
            else
            {
                //HTTP Auth
                auth = "Authorization: Basic " + Base64.encode( authString.getBytes() ) + "\r\n";
            }
        }
        // The log shows a placeholder in place of the credential header.
        logger.debug( "Sending tunnel request: " + request + (auth != null ? "[credentials omitted]\r\n" : "") + "\r\n" );
        // The empty line after the headers ends the request.
        fRemoteOutputStream.writeBytes( request + (auth != null ? auth : "") + "\r\n" );
        fRemoteOutputStream.flush();

        // Lines are read a byte at a time, so no byte after the proxy's answer, the server's own,
        // is taken from the stream.
        DataInputStream d = fRemoteInputStream;

        String line;
        if( ( line = d.readLine() ) != null && line.length() > 0 )
        {
            logger.debug( "Proxy Response 1: " + line );
            // Any status line containing 200 counts as success, and the rest of the header lines
            // are drained so the next byte read comes from the target server.
            if( line.indexOf( "200" ) != -1 )
            {
                flushInput( d );
                return;
            }

            // A request that already carried credentials gets no further retry: anything but
            // success fails here, which limits the recursion to one extra request.
            if( auth_type != 0 )
            {
                throw new IOException( "Could not connect to proxy. (" + line + ")" );
            }
            // a 407 or 401 in the status line itself is checked below; otherwise the line after it
            else if( line.matches( "\\S+ 40[17] .*" ) || ( line = d.readLine() ) != null && line.length() > 0 )
            {
                logger.debug( "Proxy Response 2: " + line );
                // Example: the status line "HTTP/1.0 407 Proxy Authentication Required" matches
                // the pattern and is checked as it stands. Its headers are drained and the request
                // is sent again on the same connection with Proxy-Authorization.
                if( line.indexOf( "407" ) != -1 )
                {
                    flushInput( d );
                    create_tunnel( host, port, proxyData, HttpURLConnection.HTTP_PROXY_AUTH );
                }
                else if( line.indexOf( "401" ) != -1 )
                {
                    flushInput( d );
                    create_tunnel( host, port, proxyData, HttpURLConnection.HTTP_UNAUTHORIZED );
                }
                else
                {
                    flushInput( d );
                    throw new IOException( "Unknown proxy response. (" + line + ")" );
                }
            }
            else
            {
                // Reached when the status line was neither success nor 401/407 and the next read
                // gave an empty line or end of stream.
                throw new IOException( "Could not connect to proxy. (nothing else to read" );
            }
        }
        else
        {
            throw new IOException( "Could not connect to proxy. (no response)" );
        }
    }

    private void flushInput( DataInputStream d ) throws IOException
    {
//flush other responses from proxy.
        String line;
        // Reads up to and including the empty line that ends a header block, or to end of stream.
        while( ( line = d.readLine() ) != null && line.length() > 0 )
        {
            logger.debug( "Flushing Proxy: " + line );
        }
    }

    protected void send( final QuipPacket qp ) throws IOException
    {
        // Takes the header's random value as seconds, scales it to milliseconds and formats it
        // with the fixed pattern and time zone. The resulting string goes to transmitHeader, which
        // produces the header bytes that are sent.
        String crypt_key = dateFormat.format( new Date( qp.getHeader().getRandom() * 1000L ) );
        fRemoteOutputStream.write( qp.getHeader().transmitHeader( crypt_key ) );
        // The full data array follows the header bytes.
        fRemoteOutputStream.write( qp.getData() );
        fRemoteOutputStream.flush();
    }

    /**
     * Synchronized, so two callers cannot interleave their reads of one packet's header and
     * payload.
     */
    protected synchronized void receive( QuipPacket qp ) throws IOException, InvalidCheckSumException
    {
        byte[] header_bytes = new byte[Header.SIZE];

        // Blocks until exactly Header.SIZE bytes arrive, and throws EOFException if the stream
        // ends first.
        fRemoteInputStream.readFully( header_bytes );
        qp.setHeader( header_bytes );
        int length = qp.getHeader().getLength();
        // Negative lengths are rejected before any payload buffer is allocated.
        if ( length < 0 )
        {
            throw new IOException( "Invalid packet length: " + length );
        }
        qp.setData( readPayload( length ) );
        // setData comes first so that this length is checked against the new payload, whose size
        // equals it.
        qp.setLength( qp.getHeader().getLength() );

        logger.debug( "QuipSocket DEBUG Message\n:Have \"receive\"d a pkt" );
        logger.debug( "QuipSocket DEBUG Message\n:" + qp.getHeader().toString() );
    }

    private byte[] readPayload( int length ) throws IOException
    {
        // Example: a length of 100000 reads in chunks of at most 65535 bytes and needs at least
        // two reads; a length of 0 skips the loop and gives an empty array.
        int chunkSize = Math.min( length, TCPBlockSize );
        ByteArrayOutputStream out = new ByteArrayOutputStream( chunkSize );
        byte[] chunk = new byte[chunkSize];
        int remaining = length;
        while ( remaining > 0 )
        {
            // read may return fewer bytes than asked for, so the loop runs until remaining reaches
            // zero.
            int n = fRemoteInputStream.read( chunk, 0, Math.min( remaining, chunk.length ) );
            if ( n < 0 )
            {
                throw new EOFException();
            }
            out.write( chunk, 0, n );
            remaining -= n;
        }
        return out.toByteArray();
    }

    /**
     * The static factories are synchronized on the class, so connections, including any proxy
     * handshakes, are built one at a time.
     */
    protected static synchronized QuipSocket getQuipSocket( InetAddress iaddr, short port, final ProxyData proxyData ) throws IOException
    {
        return new QuipSocket( iaddr, port, proxyData );
    }

    protected static synchronized QuipSocket getQuipSocket( String host, short port, final ProxyData proxyData ) throws IOException
    {
        return new QuipSocket( host, port, proxyData );
    }

    protected static synchronized QuipSocket getQuipSocket( InetAddress iaddr, short port ) throws IOException
    {
        return new QuipSocket( iaddr, port );
    }

    protected static synchronized QuipSocket getQuipSocket( String host, short port ) throws IOException
    {
        return new QuipSocket( host, port );
    }

    protected void initIOStreams() throws IOException
    {
        // Wraps this socket's own streams.
        initIOStreams( this );
    }

    protected void initIOStreams( Socket s ) throws IOException
    {
        fRemoteInputStream = new DataInputStream( s.getInputStream() );
        fRemoteOutputStream = new DataOutputStream( s.getOutputStream() );
    }

    protected void shutdown() throws IOException
    {
        // The output side is half-closed first so the peer sees end of stream, then the input
        // side, then both wrapper streams and the socket itself.
        this.shutdownOutput();
        this.shutdownInput();

        fRemoteInputStream.close();
        fRemoteOutputStream.close();

        this.close();
    }
}
