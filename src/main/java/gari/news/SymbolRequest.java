/*
 * SymbolRequest builds text lookup commands and sends them on a channel. The replies are read
 * separately, for example by SymbolAnswer.
 */
package gari.news;

import gari.net.QuipBuffer;

import java.io.IOException;

public final class SymbolRequest
{
     public static void NameToSymbols( String search_str, int search_type, 
                                       NewsChannel channel )
          throws IOException
     {
          StringBuffer buff = new StringBuffer( "I " + search_str );
          // Search types 2, 3 and 5 add a bracketed qualifier. Any other value sends the bare "I"
          // query.
          if( search_type == 2 )
               buff.append( " [DJSYM" );
          else if( search_type == 3 )
               buff.append( " [DJCAT" );
          else if( search_type == 5 )
               buff.append( " [QFMT" );
          channel.send( new QuipBuffer( buff.toString() ));
     }
     
     public static void SymbolToName( String symbol, int search_type, 
                                      NewsChannel channel )
          throws IOException
     {
          // A null symbol throws NullPointerException from trim().
          StringBuffer buff = new StringBuffer( "S -L "+ symbol.trim() );
          
          // "S -L " is five characters long, so index 5 is the first character of the trimmed
          // symbol. Qualifiers are added only when the symbol starts with '*'. An empty symbol
          // makes charAt throw IndexOutOfBoundsException.
          if(buff.charAt(5) == '*')
          {
               if( search_type == 2 )
                    buff.append( " [DJSYM" );
               else if( search_type == 3 )
                    buff.append( " [DJCAT" );
               else if( search_type == 4 )
                    buff.append( " [TOP" );
	       else if( search_type == 5 )
                    buff.append( " [QFMT" );
          }
          channel.send( new QuipBuffer( buff.toString() ));
     }
}
