/*
 * An IOException subtype whose no-argument constructor gives an empty message.
 */
package gari.net;

import java.io.IOException;

public class TimeoutException extends IOException
{
    public TimeoutException()
    {
        this( "" );
    }

    public TimeoutException( String text )
    {
        super( text );
    }
}
