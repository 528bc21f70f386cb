package gari.news;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**  This class represents the "tag" found on all news stories delivered
     by the news channels. The tag is actually an encoded ID that is
     used to track down a story among the server collections.

     @see     gari.news.NewsChannel
     @see     gari.news.ResourceID
     @see     gari.news.Story
     @see     gari.news.StoryChain
*/

public class StoryTag
{
	/**
	 * Only the String constructor sets this. On tags built from wire, date and sequence ID,
	 * getResDate, getService, getProvider, getTime and getID throw NullPointerException.
	 */
	private ResourceID m_resource_id = null;
	
	/**	Constructs a tag based on the given wire, date, and
		sequence id values.  
	*/
	public StoryTag( String wire, Date date, 
			  String sequence_id )
	{
		m_wire = wire;
		m_date = date;
		m_sequence_id = sequence_id;
	}
	
	/**	Constructs a story tag based on the specified Resource ID.
		This way the tag can be used to retrieve a desired story.
	*/
	public StoryTag( String resource_id )
	{		
		// Wire, date and sequence ID stay null on tags built this way.
		m_resource_id = new ResourceID( resource_id );
	}

	/**	Retrieves the tag's wire string.
	*/
	public String getWire()
	{
		return m_wire;
	}

	/**	Retrieves the tag's Date object.
	*/
	public Date getDate()
	{
		return m_date;
	}
	
	/**	Retrieves the date value as a String which is formatted
		as MM/DDHH:MM. This date is shown in the Eastern Standard
		time zone.
	*/
	public String getDateAsString()
	{
		return m_dateformat.format( m_date );
	}
	
	/**	Retrieves the date value as a String which is formatted
		as MM/DDHH:MM. This date is shown in the supplied 
		time zone.
	*/
	public String getDateAsString(TimeZone tz)
	{
	        // work on a copy so the shared format keeps its own time zone
	        SimpleDateFormat dateformat = (SimpleDateFormat) m_dateformat.clone();
		dateformat.setTimeZone(tz);
		return dateformat.format (m_date);
	}
	
	/**	Retrieves the tag's sequence ID.
	*/
	public String getSequenceID()
	{
		return m_sequence_id;
	}

	/**	Retrieves the SimpleDateFormat used to format
		the dates within a tag.
	*/
	public static SimpleDateFormat getSimpleDateFormat()
	{
		// This is the shared static instance, so changing its pattern or time zone changes
		// getDateAsString for every tag. SimpleDateFormat is not thread-safe.
		return m_dateformat;
	}

	/**	Retrieves this tag's ResourceID.
	*/
	public ResourceID getResourceID()
	{
		return m_resource_id;		
	}
	
	/**	Retrieves just the date portion of this tag's Resource ID.
	*/
	public String getResDate()
	{
		return m_resource_id.getDate();
	}
	
	/**	Retrieves just the service portion of this tag's Resource ID.
	*/
	public String getService()
	{
		return m_resource_id.getService();
	}

	/**	Retrieves just the provider portion of this tag's Resource ID.
	*/
	public String getProvider()
	{
		return m_resource_id.getProvider();
	}

	/**	Retrieves just the time portion of this tag's Resource ID.
	*/
	public String getTime()
	{
		return m_resource_id.getTime();
	}
	
	/**	Retrieves just the ID portion of this tag's Resource ID.
	*/
	public String getID()
	{
		return m_resource_id.getID();
	}
	
	private String m_wire;
	private Date m_date;
	private String m_sequence_id;
	
	private static SimpleDateFormat m_dateformat;

	static
	{
          // Month/day is followed by hour:minute with no separator, e.g. March 5 at 09:30 gives
          // "03/0509:30".
          m_dateformat = new SimpleDateFormat( "MM'/'ddHH':'mm" );
          // Java treats "EST" as a fixed five-hour offset with no daylight saving.
          m_dateformat.setTimeZone( TimeZone.getTimeZone( "EST" ));
	}

	public static final int WIRE_SIZE = 2;
	public static final int DATE_SIZE = 5;
	/**
	 * TIME_SIZE follows DATE_SIZE, so changing one changes both.
	 */
	public static final int TIME_SIZE = DATE_SIZE;
}
