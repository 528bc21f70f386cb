/*
 * WireInfo parses one comma-separated wire entry into a user count, a checked flag and an edit
 * flag. It then splits the wire string into base wire, entitlement, display wire, optional
 * provider and description. The checkbox-enabled flag is copied from the checked state once,
 * during parsing, and setChecked does not change it.
 */
package gari.news;

import java.util.StringTokenizer;

public class WireInfo
{
     public WireInfo( String buffer )
     {
          parse( buffer );
     }

     public boolean isChecked()
     {
          return checked;
     }

     public void setChecked( boolean isChecked )
     {
          checked = isChecked;
     }

     public boolean isEnabled()
     {
          return enable_checkbox;
     }

     public boolean isEditable()
     {
          return enable_edit;
     }

     public boolean isSubWire()
     {
          return subwire;
     }

     public String getNUsers()
     {
          return nusers;
     }

     public String getBaseWire()
     {
          return base_wire;
     }

     public String getEntitleStr()
     {
          return entitle_str;
     }

     public String getDisplayWire()
     {
          return display_wire;
     }

     public String getDescription()
     {
          return desc;
     }

     public String getProviderSevice()
     {
          return provider_src;
     }

     private void parse( String buffer )
     {
          StringTokenizer tokens = new StringTokenizer( buffer );
          String token = tokens.nextToken( "," );
          nusers = token;
          token = tokens.nextToken( "," );
          // Only the exact token "1" counts as checked.
          checked = token.equals( "1" );
          token = tokens.nextToken( "," );
          // The third token packs the edit flag into its first character. The wire string starts
          // two characters later, skipping that flag and one separator. This token ends at the
          // next comma, so text after a further comma is not read.
          enable_edit = ( token.charAt( 0 ) == '1' );
          enable_checkbox = checked;
          String wire_str = token.substring( 2 );
          base_wire = wire_str.substring( 0, 2 );
          // A '_' at index 2 marks a subwire laid out as base(0–2), '_', entitlement(3–5), one
          // separator, display(6–8).
          subwire = ( wire_str.charAt( 2 ) == '_' );
          if( subwire )
          {
               entitle_str = wire_str.substring( 3, 5 );
               display_wire = wire_str.substring( 6, 8 );
          }
          else
          {
               entitle_str = base_wire;
               display_wire = base_wire;
          }
          // A ':' at index 8, after a subwire layout, or at index 2, after a bare base wire,
          // introduces a 16-character provider field. One separator follows, then the description.
          // For example, "AB:" with a 16-character provider gives a description starting at index
          // 20. Without a ':', provider_src stays null.
          if( wire_str.length() > 8 && wire_str.charAt( 8 ) == ':' )
          {
               provider_src = wire_str.substring( 9, 25 );
               desc = wire_str.substring( 26 );
          }
          else if( wire_str.charAt( 2 ) == ':' )
          {
               provider_src = wire_str.substring( 3, 19 );
               desc = wire_str.substring( 20 );
          }
          else
          {
               desc = wire_str.substring( 3 );
          }
     }
     private String nusers;
     private boolean checked;
     private boolean enable_checkbox;
     private boolean enable_edit;
     private String base_wire;
     private String entitle_str;
     private String display_wire;
     private String provider_src;
     private boolean subwire;
     private String desc;
}
