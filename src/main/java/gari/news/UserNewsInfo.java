/*
 * UserNewsInfo parses a '|'-separated user news reply. It takes six positional settings, then
 * hands the same tokenizer to WireList, which turns every remaining field into a WireInfo. The
 * values are kept as raw strings and are not converted to numbers.
 */
package gari.news;

import gari.net.QuipBuffer;

import java.util.StringTokenizer;

public class UserNewsInfo
{
     public UserNewsInfo( QuipBuffer buff )
          throws ParsingException
     {
          // Only the first getSize bytes are decoded, using the platform default charset.
          parse( new String( buff.getBytes(), 0, buff.getSize() ));
     }
     
     public UserNewsInfo( String buff )
          throws ParsingException
     {
          parse( buff );
     }

     public String getNProfiles()
     {
          return nprofiles;
     }

     public String getDrainFreq()
     {
          return drain_freq;
     }

     public String getDrainsPerKa()
     {
          return drains_per_ka;
     }

     public String getSearchesPerHour()
     {
          return searches_per_hour;
     }

     public String getSearchesPerDay()
     {
          return searches_per_day;
     }

     public String getNWires()
     {
          return nwires;
     }

     public WireList getWireList()
     {
          return wireInfo;
     }

     private void parse( String buff )
          throws ParsingException
     {
          // A reply with fewer than six fields makes nextToken throw NoSuchElementException.
          StringTokenizer tokens = new StringTokenizer( buff, FIELD_DELIMITER );
          String token = tokens.nextToken();
          nprofiles = token;
          token = tokens.nextToken();
          drain_freq = token;
          token = tokens.nextToken();
          drains_per_ka = token;
          token = tokens.nextToken();
          searches_per_hour = token;
          token = tokens.nextToken();
          searches_per_day = token;
          token = tokens.nextToken();
          // Only the text after the first '=' is kept, so "wires=12" gives "12". With no '=',
          // indexOf returns -1 and the whole token is kept.
          nwires = token.substring( token.indexOf( '=' ) + 1 );
          // WireList reads the remaining tokens from this tokenizer and leaves it exhausted.
          wireInfo = new WireList( tokens );
          wireInfo.trimToSize();
     }

     private String nprofiles;
     private String drain_freq;
     private String drains_per_ka;
     private String searches_per_hour;
     private String searches_per_day;
     private String nwires;
     private WireList wireInfo;     
     private static final String FIELD_DELIMITER = "|";
}
