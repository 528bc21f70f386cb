/*
 * SymbolAnswer reads packets from a NewsChannel until one ends with the end marker or receive
 * returns null. It then splits the joined text into newline-separated records and turns each
 * record into a Symbol.
 */
package gari.news;

import gari.net.QuipBuffer;

import java.io.IOException;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

public class SymbolAnswer
{
     public SymbolAnswer( NewsChannel channel, int timeout )
          throws ParsingException, IOException
     {
          StringBuffer buffer = new StringBuffer();
          QuipBuffer qb;
          // Passing the timeout 0 is what the single-argument constructor does.
          while(( qb = channel.receive( timeout )) != null )
          {
               // Each packet is decoded with the platform default charset, using only its first
               // getSize bytes.
               buffer.append( new String( qb.getBytes(), 0, qb.getSize() ));
               if( isLastPacket( qb.getBytes() ))
                    break;
          }
          parse( buffer.toString() );
     }

     public SymbolAnswer( NewsChannel channel )
          throws ParsingException, IOException
     {
          this( channel, 0 );
     }

     public Symbol[] getSymbols()
     {
          return m_symbols;
     }

     private boolean isLastPacket( byte[] buff )
     {
          if( buff.length <= END_DELIMITER.length() )
              return false;
          
          // The marker must end one byte before the array's end. For a 10-byte array and the
          // 6-character marker, start is 3, so bytes 3–8 are compared and byte 9 is ignored.
          int start = ( buff.length - END_DELIMITER.length() ) - 1;
          for( int x = 0; x < END_DELIMITER.length(); x++ )
          {
               if( buff[start + x] != END_DELIMITER.getBytes()[x] )
                   return false;
          }
          return true;
     }
     
     private void parse( String buff )
     {          
          int x = 0;
          // A reply that begins with the marker holds no records, and m_symbols stays null.
          if(buff.startsWith(END_DELIMITER))
              return;
          StringTokenizer tokens = new StringTokenizer( buff, FIELD_DELIMITER );
          // One token is taken to be the end marker, so the array has one slot fewer than the
          // token count. If a record fails to parse, x is not advanced, and its slot and any later
          // unused slots stay null.
          int token_cnt = tokens.countTokens() - 1;
          m_symbols = new Symbol[ token_cnt ];
          while( tokens.hasMoreTokens() ) 
          {
               try
               {
                    String token = tokens.nextToken();
                    if(token.startsWith(END_DELIMITER))
                        break;
                    m_symbols[ x ] = new Symbol( token );
                    x++;
               }
               catch( ParsingException | StringIndexOutOfBoundsException e )
               {
                    logger.warn( e );
               }               
          }
     }

     private Symbol[] m_symbols = null;
     private static final Logger logger = 
          Logger.getLogger( SymbolAnswer.class );
     private static final String FIELD_DELIMITER = "\n";
     private static String END_DELIMITER = "***End";
}
