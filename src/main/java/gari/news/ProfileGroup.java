package gari.news;

import gari.net.QuipBuffer;
import gari.util.ExtendedEnumeration;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 *
 * Encapsulates the entire set of a user's profiles as returned by the
 * server.  The first line holds the maximum number of profiles, each
 * following line describes one profile.<br>
 */

public class ProfileGroup
{
   private static final Logger logger = 
   							Logger.getLogger (ProfileGroup.class);
   private Profile[] m_profile_group;
   private int m_number_of_profiles;
   private int m_max_profiles;

   /**
    * Used in parsing each field of the profile group.  LFs are
    * used to separate profiles.
    */
   protected final static String FIELD_DELIMITER      = "\n";
   protected final static String FIELD_PROFILE_NUMBER = "MAX = ";


   /**
    * @param buff Contains the entire profile data.
    *
    * @throws gari.news.ParsingException
    */
   public ProfileGroup(QuipBuffer buff) throws ParsingException
   {
      // Bytes are decoded with the platform default charset.
      this(new String(buff.getBytes(), 0, buff.getSize()));
   }


   public ProfileGroup(String buff) throws ParsingException
   {
      parse(buff);
   }


    /**
     * Creates an unfilled ProfileGroup object.
     */
   protected ProfileGroup()
   {
   }


    /**
     * Parses all profiles contained in the buffer.
     * <p>
     * @param buff The profile group text.
     * <p>
     * @throws gari.news.ParsingException if the header cannot be parsed.
     */
   private void parse(String buff) throws ParsingException
   {
      StringTokenizer tokens = new StringTokenizer(buff,FIELD_DELIMITER);
      // An empty buffer makes nextToken throw NoSuchElementException. This happens before the try,
      // so it is not rewrapped.
      String token = tokens.nextToken();
      // Position of the first newline in the whole buffer. With no newline it is -1, and the
      // substring below throws, which is rewrapped as ParsingException.
      int index = buff.indexOf(FIELD_DELIMITER);

      try
      {
         // MAX = 99
         if (token.indexOf (FIELD_PROFILE_NUMBER) >= 0)
         {
            // Walks back over the header's trailing digits. Example: "MAX = 99" gives start 6 and
            // the count 99.
            int start = token.length() -1;
            char anum = token.charAt(start);

            while (start >= 0 && (anum >= '0' && anum <= '9') )
               anum = token.charAt(--start);
            start++;
            if (start >= 0)
            {
               // maximum number of profiles
               m_max_profiles = Integer.parseInt(token.substring(start,index));
               // The array is sized by the header. A profile line past that size throws inside the
               // loop, is logged and dropped.
               m_profile_group = new Profile[m_max_profiles];
               start = index + 1;
               m_number_of_profiles = 0;
               while (tokens.hasMoreTokens())
               {
                  try
                  {
                     token = tokens.nextToken();
                     // A line that fails to parse is logged and skipped. The count advances only
                     // on success, so filled slots stay contiguous from 0.
                     m_profile_group[m_number_of_profiles] = new Profile(token);
                     m_number_of_profiles++;
                  }
                  catch (Exception e)
                  {
                     logger.error (e.getMessage());
                  }
               }
            } else
               throw new ParsingException("Exception parsing: " + buff);

         } else
            throw new ParsingException("Exception parsing: " + buff);
      }
      catch (Exception e)
      {
         // Every failure, including the ParsingException thrown above, becomes a new
         // ParsingException carrying only the message.
         throw new ParsingException(e.getMessage());
      }
   }


    /**
     * @return int The maximum number of profiles allowed to a user
     * of the Quip Server.
     */
   public int getMaxProfiles()
   {
      return m_max_profiles;
   }


   public ExtendedEnumeration getElements()
   {
       return new Enumerator();
   }

   class Enumerator implements ExtendedEnumeration
   {
       private int mm_index;
       private int mm_end;

       public Enumerator ()
       {
           this(0);
       }


       public Enumerator (int i)
       {
           mm_index = i;
           // The end is fixed at creation, so count and hasMoreElements use the profile count from
           // that moment.
           mm_end = ProfileGroup.this.m_number_of_profiles;

       }


       @Override
       public boolean hasMoreElements()
       {
           if (mm_index < mm_end)
           {
               return true;
           }
           else
               return false;
       }


       @Override
       public synchronized Object nextElement() throws NoSuchElementException
       {
           try
           {
               // Throws only past the array's length. That is reported as NoSuchElementException
               // once mm_end is passed.
               return m_profile_group[ mm_index++ ];
           }
           catch (IndexOutOfBoundsException e)
           {
               if (mm_index >= mm_end)
                   throw new NoSuchElementException();
               else
                   throw new IllegalStateException();
           }
       }


       @Override
       public int count()
       {
           return mm_end;
       }


       @Override
       public void resetIndex ()
       {
           // Always rewinds to 0, even if the enumerator was created with another start index.
           mm_index = 0;
       }

   }
}
