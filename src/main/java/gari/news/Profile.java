package gari.news;

import gari.net.QuipBuffer;

import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * A profile is a &quot;<i>presearch</i>&quot; query a local user or
 * process submits to the presearch server that is used to decide
 * which real-time news items will be automatically downloaded to the
 * client.<br>
 */
public class Profile extends MetaHeadlineQuery
{
   /**
    * A profile is sent with doSetProfile and rebuilt from a server line with parse.
    */
   private static final Logger logger = Logger.getLogger (Profile.class);

   /**
    * The maximum length a profile name may be.
    */
   private static final short MAX_PROFILE_NAME_SIZE = 50;


   /**
    * The maximum length (in bytes) of each wire code.
    */
   private static final short WIRE_CODE_LEN = 2;


   public static final short
           NO_PROFILE = 0,
           ACTIVE_PROFILE = 1,
           INACTIVE_PROFILE = 2;


   /**
    *  Active or inactive
    */
   protected short m_status;


   /**
    * Show all headlines flag. Defaults to False.
    */
   protected boolean m_show_all;


   protected boolean m_headline_resid_only;


   /**
    * The server will return an ack message if true.
    * The default is false.
    */
   protected boolean m_return_ok              = false;


   /**
    * Historical search is called "backfill".
    * The default is true.
    */
   protected boolean m_backfill = true;


   /**
    * Each profile is assigned a profile number or id.
    */
   protected int m_profile_number;
   /**
    * Filled only by parse, from the digits after '#'.
    */
   protected int m_number_unread_hits;


    /**
     * The title of the profile.  If none is given one of the form
     * &quot;untitled N&quot; is assigned when the profile is set.
     */
   protected String m_profile_name;
   /**
    * Set by doSetProfile before sending, so it stays true even if the send throws.
    */
   protected boolean m_new_profile = false;


   public Profile()
   {
   }


   /**
    * @param name of the profile or interest
    * @param query default is '*' if no query provided.
    */
   public Profile(String name, String query)
   {
      setName(name);
      if ( query != null && !query.equals(""))
      {
         setQueryText(query);
      } else
         setQueryText("*");

      // NO_PROFILE and ACTIVE_PROFILE both send no status letter; only INACTIVE_PROFILE writes
      // "I".
      m_status = NO_PROFILE;
   }


   /**
    * Parse Contents of a Profile.
    *<p>
    * @param buff A line of text describing 1 profile.
    *<p>
    * @throws java.lang.Exception if any errors encountered during
    * parsing a particular profile line.
    */
   protected Profile(String buff) throws Exception
   {
      // parse handles index errors itself. Other failures, such as NumberFormatException from a
      // non-digit field, reach here, are logged and rethrown.
      try
      {
         parse(buff);
      } catch (Exception e)
      {
         logger.error ("Parsing exception in Profile " + buff +
                      "\n" + e);
         throw (e);
      }
   }


   public short getProfileStatus()
   {
      return m_status;
   }


   /**
    * @param status The profile status; it is not validated.
    */
   public void setProfileStatus(short status)
   {
      m_status = status;
   }


   /**
    * By default the flag is set to false - set to true to override.
    */
   public boolean getShowAll()
   {
      return m_show_all;
   }


   /**
    * @param flag IF true profile displays all headlines that it looks at.
    */
   public void setShowAll(boolean flag)
   {
      m_show_all = flag;
   }


   /**
    * @return True to get the headline resource id only.
    */
   public boolean getHeadlineResIDOnly()
   {
      return m_headline_resid_only;
   }


    /**
     * @param flag To get the headline resource id only.
     */
   public void setHeadlineResIDOnly(boolean  flag)
   {
      m_headline_resid_only = flag;
   }


   /**
    * @return The descriptive name given a particular profile and its
    * query.
    */
   public String getName()
   {
      return m_profile_name;
   }


   /**
    * @param name of a profile.
    */
   public void setName(String name)
   {
      m_profile_name = name;
   }


   /**
    * @return The profile number.
    */
   public int getNumber()
   {
      return m_profile_number;
   }


   public void setNumber(int number)
   {
      m_profile_number = number;
   }


   /**
    * @param flag If true, historical matches are requested.
    * The default of the member variable is true.
    */
   public void setBackfill (boolean flag)
   {
      m_backfill = flag;
   }
   
   
   public boolean getBackfill ()
   {
      return m_backfill;
   }
   
   
   public boolean getReturnOk()
   {
      return m_return_ok;
   }
   
   
   public boolean getIsNew()
   {
      return m_new_profile;
   }
   
   
   /**
    * @param flag If true the server is asked to return an ack message.
    */
   public void setReturnOk(boolean flag)
   {
      m_return_ok = flag;
   }


   /**
    * Sends the profile set request.
    *
    * @throws java.io.IOException
    */
   public void doSetProfile(NewsChannel channel)
      throws IOException
   {
      // will be in form of :
      // &1 Query !!Number|I 500 1 (A1 H1 T1 P1 Bn Rn  wires "Name"
      StringBuffer buff = new StringBuffer("&");
      
      // Example request: query "ibm", number 7, backfill, ack, active, meta type 1, wires "AB",
      // name "x" gives &1 ibm !!7| 500 1 (B1  AB "x"
      m_new_profile = true;
      buff.append("1 ");

      buff.append(m_query_text + " !");

      if (getBackfill())
         // a double bang requests historical hits
         buff.append("!");

      buff.append(m_profile_number);

      // '|' right after the number asks the server for an ack.
      buff.append (m_return_ok ? "|" : "");

      buff.append ( m_status == INACTIVE_PROFILE ? "I" : "");

      buff.append(" 500 1");

      // Relevance is written inside this group, so a relevance cutoff opens it too.
      if (m_show_all || m_suppress_headline_only ||  m_suppress_temp ||
          m_headline_resid_only || getMetaDataType() != MetaQuery.MT_NONE ||
          getRelevance() != RELEVANCE_CUTOFF_OFF)
      {
         buff.append(" (");
         if (m_show_all)
            buff.append("A1 ");

         if (m_suppress_headline_only)
            buff.append("H1 ");

         if (m_suppress_temp)
            buff.append("T1 ");

         if (m_headline_resid_only)
            buff.append("P1 ");

         if (getMetaDataType() != MetaQuery.MT_NONE)
            buff.append ("B" + getMetaDataType() + " ");

         if (getRelevance() != RELEVANCE_CUTOFF_OFF)
           buff.append("R" + getRelevance() + " ");
      }

      buff.append(" " + m_wires);

      // Changes the stored name, so an unnamed profile keeps its generated name afterward.
      // Example: number 7 becomes "untitled 7".
      if ( m_profile_name == null || m_profile_name.length() <= 0)
         m_profile_name = "untitled " + getNumber();

      // Double quotes become single quotes because parse finds the name between the last two '"'.
      // Example: My "top" is sent as My 'top'.
      buff.append(" \"" +  m_profile_name.replace('"','\'') + "\"");
      logger.debug ("doSetProfile() " + buff.toString ());
      channel.send(new QuipBuffer(buff.toString()));
   }


   /**
    * @throws java.io.IOException
    */
   public void doDeleteProfile (NewsChannel channel)
      throws IOException
   {
      // K <profile number>
      channel.send(new QuipBuffer("K " + m_profile_number));
   }


   /**
    * Does nothing.
    */
   public void doBeginDrain (NewsChannel channel)
   {
   }


   /**
    * Does nothing.
    */
   public void doStopDrain (NewsChannel channel)
   {
   }


    /**
     * Profile send any profile keep alive.
     * @param heartbeat is an object with all necessary profile keep alive
     * content/members.
     *
     * @throws java.io.IOException
     */
   public void doProfileKeepAlive(Heartbeat heartbeat,
                                  NewsChannel channel)
   throws IOException
   {
      // will be in form of :
      // !!Number Drains DI   or   !!Number Drains DrainFreq

      StringBuffer buff = new StringBuffer ("!");
      // A double bang requests old history, matching the backfill marker in doSetProfile.
      if ( heartbeat.getRetrieveOldHistory() )
      {
         buff.append("!");
      }

      // "DI" replaces the drain frequency. Example: profile 7, 3 drains, immediate, with history
      // gives "!!7 3 DI".
      if (heartbeat.isDrainImmediately())
         buff.append (m_profile_number + " "
                      + heartbeat.getNumberOfDrains() + " "
                      + "DI");
      else
         buff.append (m_profile_number + " "
                   + heartbeat.getNumberOfDrains() + " "
                   + heartbeat.getDrainFreqAsString());

      channel.send(new QuipBuffer(buff.toString()));
   }


   /**
    * @param buff The String of QuipReply text.
    * <br>
    * @throws gari.news.ParsingException
    */
   protected void parse(String buff) throws ParsingException
   {
      Heartbeat heart_beat = new Heartbeat();

      int profile_name_start  = -1,
         profile_name_end    = -1;
  
      // Parse from the right
      int index = buff.lastIndexOf('"');
      // The name lies between the last two quotes. With one quote, the later searches start at it
      // and no name start is recorded. With none, they start at the end.
      if ( index >= 0)
      {
         profile_name_end = index;
         // last keeps the closing quote's position; index steps before it to find the opening
         // quote.
         int  last = index--;
         index = buff.lastIndexOf('"',index);
         if (index == -1)
            index = last;
         else
         {
            profile_name_start = index;
         }
      }
      else
         index = buff.length();

      try
      {
         // the query ends at the last bang before the name
         int after_query;
         char c;
         // A line with no '!' here, or one starting with it, makes the charAt below throw. The
         // catch at the end logs it and leaves most fields unset.
         after_query = buff.lastIndexOf('!',index);

         // a double bang means historical hits were requested
         if (buff.charAt(after_query - 1) == '!')
         {
            heart_beat.setRetrieveOldHistory(true);
         }
         setBackfill(heart_beat.getRetrieveOldHistory());

         // the status letter follows the last comma
         index = buff.lastIndexOf(',');
         // Only 'A' right after the last comma means active. Any other letter means inactive.
         switch (buff.charAt(index + 1))
         {
            case 'A':
               setProfileStatus(ACTIVE_PROFILE);
               break;
            default: setProfileStatus(INACTIVE_PROFILE);
                     break;
         }

         // the unread hit count lies between '#' and the next comma
         index = buff.lastIndexOf ('#',index);
         // Parsed only if at least one character lies between '#' and the comma. Example: "#12,"
         // gives 12 unread hits.
         int next = buff.indexOf(',', index);
         if ((next - index) > 1)
         {
            m_number_unread_hits =
                                 Integer.parseInt (buff.substring(index + 1,
                                                               next));
         }

         // A quoted name counts only if it starts after the query's bang. Otherwise the name is
         // empty and the leftward scan starts at the last '#'.
         if (profile_name_start != -1 && profile_name_end != -1 &&
             profile_name_start > after_query)
         {
            setName(buff.substring (profile_name_start + 1, profile_name_end));
         } else
         {
            setName("");
            profile_name_start = buff.lastIndexOf('#');
         }

         index = profile_name_start;
         int stop_at = profile_name_start;
         // Scans leftward toward the bang. Each '(' or bracket takes the text from itself up to
         // the previous cut point, then becomes the new cut point. Whatever is left of the last
         // cut holds the number and drains.
         while ( index > after_query )
         {
            switch (buff.charAt(index))
            {
               case '(':     // options 
               {

                  String tmp = buff.substring(index, stop_at);
                  // tmp starts with '(' at position 0, so a real match is always above 0.
                  if (tmp.indexOf("A1") > 0)
                    setShowAll(true);

                  if (tmp.indexOf("H1") > 0)
                    setSuppressHeadlineOnly(true);

                  if (tmp.indexOf("T1") > 0)
                    setSuppressTemp(true);
                    
                  if (tmp.indexOf("P1") > 0)
                  	setHeadlineResIDOnly(true);
                  

                  int i;
                  if ( (i = tmp.indexOf('B')) > -1)
                  {
                     // Only the single digit after 'B' is read; "B12" reads 1. Digits 0 to 6 are
                     // kept, and 7 to 9 become MT_NONE. A non-digit throws NumberFormatException,
                     // which this method does not catch.
                     final short j = Short.parseShort(tmp.substring(i+1,i+2));
                     switch ( j )
                     {
                        case 0:  // fall through
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                           setMetaDataType( j );
                           break;
                        default:
                           setMetaDataType (MetaQuery.MT_NONE);
                           break;
                     }
                  }
                  
                  if ( (i = tmp.indexOf('R')) > -1)
                  {
                     // '+' and '0' to '9' are kept; any other char turns the cutoff off.
                     final char j = tmp.substring(i+1,i+2).charAt(0);
                     switch ( j )
                     {
                     	case RELEVANCE_SHOWALL:
                        case RELEVANCE_CUTOFF_OFF:
                        case RELEVANCE_CUTOFF_1: // fall through
                        case RELEVANCE_CUTOFF_2: // fall through
                        case RELEVANCE_CUTOFF_3: // fall through
                        case RELEVANCE_CUTOFF_4: // fall through
                        case RELEVANCE_CUTOFF_5: // fall through
                        case RELEVANCE_CUTOFF_6: // fall through
                        case RELEVANCE_CUTOFF_7: // fall through
                        case RELEVANCE_CUTOFF_8: // fall through
                        case RELEVANCE_CUTOFF_9: // fall through
                           setRelevance( j );
                           break;
                        default:
                           setRelevance( RELEVANCE_CUTOFF_OFF );
                           break;
                     }
                  }
                  if ( (i = tmp.indexOf('F')) > 0 )
                     i++;// These are the funded wire codes, ignored

                  stop_at = index;
                  break;
               }
               case ']':
               case '[':
                  // Brackets are met right to left, so the '[' case overwrites the ']' case.
                  // Example: "[AB CD]" yields "AB CD", without either bracket.
                  m_wires = buff.substring(index + 1, stop_at);
                  m_wires = m_wires.trim();
                  stop_at = index;
                  break;
               default:
                  break;
            }
            index--;
         }

         // First save the profile number.
         String tmp = buff.substring(after_query + 1, stop_at);

         index = 0;
         // An empty section makes charAt throw, which the catch below logs.
         c = tmp.charAt(index);

         final int len = tmp.length();
         // Leading digits are the profile number. Example: "7| 3 60 " gives 7. A section with no
         // leading digit makes parseInt throw NumberFormatException.
         while (index < len && (c >= '0' && c <= '9'))
         {
            index++; // chomp number
            if (index < len)
               c = tmp.charAt(index);
         } // end of matching the number
         setNumber(Integer.parseInt(tmp.substring(0, index)));
         
         // for example, if there was just a number
         if (index == len)
         {
            return;
         }
         
         setReturnOk(tmp.indexOf('|') >= 0);

         // then the drain information; skip to the next digit
         while ( index < len - 1 && (c < '0' || c > '9') && c != '"')
         {
            index++;
            c = tmp.charAt(index);
         }

         if ( index < len && (c >= '0' && c <= '9'))
         {
            // number of drains
            int start = index;
            // These loops stop one short of the end, so each count must be closed by a following
            // non-digit. Example: "7| 3 60 " gives 3 drains and frequency 60.
            while ( index < len - 1 && (c >= '0' && c <= '9') )
            {
               // while it's a digit chomp
               index++;
               c = tmp.charAt(index);
            }

            heart_beat.setNumberOfDrains ( (short)
                                           Integer.parseInt(tmp.substring(start,index)));
            
            // Skips the spaces between the two counts. Running off the end throws and is logged.
            while (c == ' ')
               c = tmp.charAt(++index);

            // drain frequency
            start = index;
            while( index < len - 1 && (c >= '0' && c <= '9')  )
            {
               // while it's a digit chomp
               index++;
               c = tmp.charAt(index);
            }
            
            heart_beat.setDrainFreq ( (short)
                                      Integer.parseInt(tmp.substring(start,index)));
         } else
         {
            // there is no drain info, continue
            heart_beat.setNumberOfDrains ((short)0);
            heart_beat.setDrainFreq ((short)0);
         }
         
         
         // Last save the query, which starts at the first space.
         index = buff.indexOf(' ');
           
         // after_query always sits on the last '!', so this always steps back one. Example: "&1
         // ibm !!7" gives the query "ibm", trimmed of its surrounding spaces.
         if (buff.charAt(after_query) == '!')
         {
            after_query--;
         }
         setQueryText( buff.substring(index,after_query).trim());
      }
      catch (StringIndexOutOfBoundsException e)
      {
         // Index errors at any step are logged, not rethrown. Fields set before the failure keep
         // their values.
         logger.warn ("Problems trying to parse a profile definition." +
                      "\nBuffer: " + buff + "\n " + e);
      }
   }
}
