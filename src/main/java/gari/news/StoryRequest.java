package gari.news;

import gari.net.QuipBuffer;

import java.io.IOException;

/**  This class represents a request to retrieve a story from a
     news channel.  It can be used to request service for the story
     referenced by the specified Headline on the specified channel or
     the specified ResourceID on the specified channel. Instances of
     this class are valid as arguments for making requests to a
     NewsChannel.

     @see     gari.news.NewsChannel  
     @see     gari.news.ResourceID
     @see     gari.news.Headline
*/

public class StoryRequest
{
     //////////////////////////////////////////////////////////
     /////////////////     CONSTRUCTORS   /////////////////////
     /////////////////////////////////////////////////////////

     /**  Construct a story request using the specified resource ID
	  and showing the chain of stories related to the requested
	  one. The default style sheet is used for generating the
	  story.
     */
     public StoryRequest( ResourceID resid )
     {
          // Requests built from a resource ID show the related chain by default, while requests
          // built from a headline (below) retrieve only the one story.
          this( resid, "XMLNEWS", RETRIEVE_CHAIN );
     }

     /**  Construct a story request using the specified resource ID
	  and showing the chain of stories related to the requested
	  one. The specified style sheet is used for generating the
	  story.
     */
     public StoryRequest( ResourceID resid, String stylesheet )
     {
          this( resid, stylesheet, RETRIEVE_CHAIN );
     }

     /**  Construct a story request using the specified resource ID
	  and displaying the chain of stories related to the requested
	  one if the show_chain parameter is set to RETRIEVE_CHAIN. The
	  specified style sheet is used for generating the story.
     */
     public StoryRequest( ResourceID resid, String stylesheet, 
			  boolean show_chain )
     {
          // No headline is kept here, so getHeadline returns null for requests built this way.
          m_resid = resid;
          setShowChain( show_chain );
          setStyleSheet( stylesheet );
     }
     
     /**  Construct a story request using the specified headline
	  and not showing the chain of stories related to the requested
	  one. The default style sheet is used for generating the
	  story.
     */
     public StoryRequest( Headline headline )
     {
          this( headline, "XMLNEWS", RETRIEVE_TAKE_ONLY );
     }

     /**  Construct a story request using the specified headline
	  and not showing the chain of stories related to the requested
	  one. The specified style sheet is used for generating the
	  story.
     */
     public StoryRequest( Headline headline, String stylesheet )
     {
          this( headline, stylesheet, RETRIEVE_TAKE_ONLY );
     }

     /**  Construct a story request using the specified headline
	  and displaying the chain of stories related to the requested
	  one if the show_chain parameter is set to RETRIEVE_CHAIN. 
	  The specified style sheet is used for generating the story.
     */
     public StoryRequest( Headline headline, 
			  String stylesheet,
			  boolean show_chain )
     {
          m_headline = headline;
          m_show_chain = show_chain;
          // A null headline leaves the resource ID null, and doReadStory then sends nothing.
          if(m_headline != null)
               m_resid = m_headline.getResourceID();
          setShowChain( show_chain );
          setStyleSheet( stylesheet );
     }

     public void setStyleSheet( String stylesheet )
     {
          // A null style sheet is ignored and the current value is kept; in the constructors that
          // current value is still null.
          if( stylesheet != null )
               m_stylesheet = stylesheet;
     }

     public void setShowChain( boolean flag )
     {
          m_show_chain = flag;
     }

     /**
      * Sends "R <resource id> <style sheet>" and appends " (C1" when the chain is wanted, e.g. "R
      * <id> XMLNEWS (C1". Nothing is sent when there is no resource ID.
      */
     public void doReadStory( NewsChannel channel )
          throws IOException
     {
          if( m_resid != null )
          {
               String buff = "R " + m_resid.toString() + " " + m_stylesheet;
               if( m_show_chain )
                    buff += " (C1";
               channel.send( new QuipBuffer( buff ));
          }
     }

     public Headline getHeadline()
     {
          return m_headline;
     }

     public ResourceID getResourceID()
     {
          return m_resid;
     }

     public String getStyleSheet()
     {
          return m_stylesheet;
     }
     

     private Headline m_headline = null;
     private ResourceID m_resid = null;
     private String m_stylesheet;
     private boolean m_show_chain = false;

     /**
      * These name the two values of the show_chain flag taken by the constructors and
      * setShowChain.
      */
     public static final boolean RETRIEVE_CHAIN = true;
     public static final boolean RETRIEVE_TAKE_ONLY = false;
}
