/*
 * WireList is a raw ArrayList of WireInfo entries, built from '|'-separated fields. Either it
 * tokenizes a string itself, or it consumes every remaining token of a tokenizer the caller
 * supplies.
 */
package gari.news;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class WireList
     extends ArrayList
{
     public WireList( String buffer )
     {
          StringTokenizer tokens = new StringTokenizer( buffer, FIELD_DELIMITER );
          parse( tokens );
     }

     public WireList( StringTokenizer tokens )
     {
          parse( tokens );
     }

     public WireInfo getWireInfo( int idx )
     {
          // Elements are stored untyped, so the cast fails if anything other than a WireInfo was
          // added.
          return( WireInfo )get( idx );
     }

     private void parse( StringTokenizer tokens )
     {
          while( tokens.hasMoreTokens() )
          {
               WireInfo wireInfo = new WireInfo( tokens.nextToken() );
               add( wireInfo );
          }
     }

     private static final String FIELD_DELIMITER = "|";
}
