package gari.news;

import gari.net.QuipBuffer;

import java.io.IOException;
import java.util.Observable;
import java.util.Observer;

import org.apache.log4j.Logger;

/**
 * The HistoricalPaginationManager class implements the Observable design pattern.
 * The class provides paging through historical headlines. The paging encapsulates
 * wire,symbol,text queries, allowing paging back and forward through all news 
 * matching these search parameters.
 * <P>
 * The mechanism in which paging through a set of historical headlines provides 
 * paging through individual symbols matches.
 * <p>
 * Example:<br>
 * To read the previous or next set of headlines matching a 
 * HistorySearch expression, retrieve at least 75 headlines or 150% of the
 * page size (which ever is more) in one shot, and then deliver the page of
 * headlines found before or after the anchor headline.
 * <p>
 * 
 * To order to support Observation by multiple concurrent listeners, all news 
 * retrieval is completed asynchronously through threaded method calls.
 * 
 */
public class HistoricalPaginationManager extends Observable {

	private static final Logger logger = Logger.getLogger( HistoricalPaginationManager.class );
	//
	// Simple Constants
	//
	private static final int CURRENT = 0;
	private static final int PREVIOUS = 1;
	private static final int NEXT = 2;
	/**
	 * Wait limit for each channel receive, in milliseconds (30 seconds).
	 */
	private static final int TIME_OUT = 30000;
	//
	// Local Attributes
	//
	private HistorySearch m_news_search;

	// Pagination information
	private boolean more_available = false;
	/**
	 * Constructor.
	 * <p>
	 * The object implements the concept of paging through a set of search results.
	 * 
	 * @param news_search the initial news search array
	 */
	public HistoricalPaginationManager( HistorySearch news_search ) {
		m_news_search = news_search;
	}

	/**
	 * Add an observer.
	 * <p>
	 * The class will notify all observers upon arrival of the headlines or in the event
	 * of an error.
	 */
	public void addObserver(Observer o) {
		// Overridden without change; observers are notified from the worker thread, not the
		// caller's thread.
		super.addObserver(o);
	}

	/**
	 * To support Pagination, we need to track if we have pulled
	 * a full page of headlines. When we have pulled a full page of
	 * headlines, the end of the old headlines has been reached.
	 * @return true if the last historical headlines filled an entire page
	 */
	public boolean IsMoreHeadlinesAvailable() { return more_available; }
	/**
	 * Request the next page of headlines (NewsServer State machine).
	 * <p>
	 * This call will send a message to a NewsServer requesting the 
	 * next page of headlines.  The previous page of headlines must
	 * have been previously sent or unexpected results or errors will
	 * occur.
	 * @param resourceid marks the page position for the returned set of headlines
	 * @param channel The communication channel
	 * @throws IOException in the event of a communication error
	 */
	public void nextHeadlines( ResourceID resourceid, NewsChannel channel ) throws IOException {
		// Returns as soon as the worker thread starts. The headlines, or an exception, reach
		// observers later.
		new RequestThread( resourceid, channel, NEXT );
	}

	/**
	 * Read the previous set of headlines matching a NewsSearch expression.
	 * <p>
	 * To support paging backwards though these set of headlines a single request
	 * is made by the implementation of PaginatedHeadlines.  The number of headlines 
	 * retrieved will be greater than the number currently displayed.  We deliver or value 
	 * pages control the display of these headlines and thus provide seamless paging which
	 * is easy to program
	 * <p>
	 * @param resourceid marks the page position for the returned set of headlines
	 * @param channel The communication channel
	 * @throws IOException in the event of a communication error
	 */
	public void prevHeadlines( ResourceID resourceid, NewsChannel channel ) throws IOException {
		new RequestThread( resourceid, channel, PREVIOUS );
	}

	/**
	 * Read the current set of headlines matching the HistorySearch expression.
	 * <p>
	 * @param channel The communication channel
	 */
	public void doReadHeadlines( NewsChannel channel ) {
		// A null anchor makes RequestThread fall back to CURRENT whatever direction is passed.
		new RequestThread( null, channel, CURRENT );
	}

	public HistorySearch getHistorySearch() { return m_news_search; }

	//
	// Private Methods follow
	//
	/**
	 * A helper method to notify observers of change.
	 * <p>
	 * The message (headlines) parameter can be a string or an exception.
	 * A subclass can decyhpher based on instanceof the parameter values.
	 * The notification mechanism simply removes the need to subclass.
	 * <p>
	 * The message getting passed back is the HeadlineAnswer Encapsulation
	 * where the current page of headlines (CurrentHeadlinePage)
	 * provides convenient paging functions.
	 * 
	 * @param headlines the HeadlineAnswer message to pass to observers
	 */
	private void notify_listeners( HeadlineAnswer headlines ) {
		// Using the jdk observer pattern.
		setChanged();
		notifyObservers( headlines );
	}

	/**
	 * A helper method to notify observers of change.
	 * <p>
	 * The message (headlines) parameter can be a string or an exception.
	 * A subclass can decyhpher based on instanceof the parameter values.
	 * The notification mechanism simply removes the need to subclass.
	 * <p>
	 * This version of notify_listeners is delivering Exceptions
	 * 
	 * @param e the exception
	 */
	private void notify_listeners( Exception e ) {
		// Using the jdk observer pattern.
		setChanged();
		notifyObservers( e );
	}
	//
	// Inner classes to provide multi-threaded call behavior
	//
	private class RequestThread implements Runnable {
		Thread mm_thread = null;
		HistorySearch mm_news_search = null;
		int m_direction;
		ResourceID m_anchor_resid = null;
		NewsChannel m_channel;
		int user_count;

		private RequestThread( ResourceID resourceid, NewsChannel channel, int direction  ) {
			// Copies the search fields into a fresh HistorySearch. The per-request max hits and
			// date range below must not alter the shared m_news_search.
			mm_news_search = new HistorySearch( HistoricalPaginationManager.this.m_news_search.getQueryText() );
			mm_news_search.setIntersectLevel( HistoricalPaginationManager.this.m_news_search.getIntersectLevel() );
			mm_news_search.setMaxHits( HistoricalPaginationManager.this.m_news_search.getMaxHits() );
			mm_news_search.setWires( HistoricalPaginationManager.this.m_news_search.getWires() );
			mm_news_search.setDateRange( HistoricalPaginationManager.this.m_news_search.getDateRange() );
			mm_news_search.setSuppressHeadlineOnly( HistoricalPaginationManager.this.m_news_search.getSuppressHeadlineOnly() );
			mm_news_search.setSuppressTemp( HistoricalPaginationManager.this.m_news_search.getSuppressTemp() );
			mm_news_search.setShowChainHeadOnly( HistoricalPaginationManager.this.m_news_search.getShowChainHeadOnly() );
			mm_news_search.setMetaDataType( HistoricalPaginationManager.this.m_news_search.getMetaDataType() );
			mm_news_search.setTodaysHits( HistoricalPaginationManager.this.m_news_search.getTodaysHits() );
			m_channel = channel;
			// The page size comes from the shared search, before the copy's max hits is enlarged
			// below.
			user_count = HistoricalPaginationManager.this.m_news_search.getMaxHits();
			m_anchor_resid = resourceid;

			// Without an anchor the direction becomes CURRENT, because both paging branches
			// dereference the anchor.
			if ( m_anchor_resid == null ) m_direction = CURRENT; else m_direction = direction;

			switch( m_direction ) {
			case PREVIOUS: 
				// retrieve full range of previous headlines
				mm_news_search.setMaxHits( ( user_count < 75 ) ? 75 : (int)(user_count * 1.5) );
				// The anchor time is split after two characters, so "0930" becomes "09:30".
				// PREVIOUS asks for ">" the anchor, NEXT for "<" the anchor.
				mm_news_search.setDateRange( "> " + m_anchor_resid.getDate() + " " + 
						m_anchor_resid.getTime().substring(0,2) + ":" + m_anchor_resid.getTime().substring(2) );
				mm_news_search.setGetExactHitCount( false );
				break;
			case NEXT:
				// retrieve full range of next headlines
				mm_news_search.setMaxHits( ( user_count < 75 ) ? 75 : (int)(user_count * 1.5) );
				mm_news_search.setDateRange( "< " + m_anchor_resid.getDate() + " " + 
						m_anchor_resid.getTime().substring(0,2) + ":" + m_anchor_resid.getTime().substring(2) );
				mm_news_search.setGetExactHitCount( false );
				break;
			default: 
				// need to do nothing.
				mm_news_search.setGetExactHitCount( true );
				break;
			} // end switch

			// setup thread
			mm_thread = new Thread( this, "HistoricalPaginationManager:RequestThread with HistorySearch");
			// The thread starts inside the constructor, so callers never keep a reference to the
			// RequestThread.
			mm_thread.start();
		} // end constructor

		public void run() {
			try {
				HeadlineAnswer headlines = null;
				int rtn_cnt = 0; // count of filtered news

				QuipBuffer answer = retrieveHeadlines( mm_news_search, m_channel );

				switch( m_direction ) {
				case PREVIOUS: 
					StringBuffer sbuff = new StringBuffer( answer.getSize() );
					// Only the first 10 bytes (fewer in a shorter reply) are checked for an "ERROR"
					// prefix, ignoring case. The error is logged, then read as the current page's
					// reply is: no matching stories give an empty page, other errors reach the
					// observers as a NewsException.
					if ( (new String( answer.getBytes(), 0, Math.min( 10, answer.getSize() ) )).toUpperCase().startsWith( "ERROR" ) ) {
						// Did History Server return an Error - if so log it
						logger.error(answer);
						headlines = new HeadlineAnswer( answer );
						break;
					}//  else process

					// split the delivered headlines into Strings
					String enque_headlines[] = new String( answer.getBytes(), 0, answer.getSize() ).split("\n");

					// search in enqueued headlines for the news	
					int index = findAnchorReverse( enque_headlines, m_anchor_resid );
					// search for anchor point to re-attach
					while ( index == -1 ) {
						// The anchor is not in the fetched set. The last headline becomes an
						// intermediate anchor, and the range between it and the real anchor is
						// fetched. The result is appended, and the search repeats until the anchor
						// is found, or until a fetch brings nothing new: then the anchor is gone, and
						// the headlines nearest it, at the end of the set, are delivered.
						if ( index == -1 ) {
							// still not found then we have an anchor of our anchor - the last story in this set
							ResourceID s_resid = new Headline( enque_headlines[ enque_headlines.length-1 ] ).getResourceID();

							// setup to request the date range between the last story and the anchor
							mm_news_search.setDateRange( "< " + s_resid.getDate() + " " +
									s_resid.getTime().substring(0,2) + ":" + s_resid.getTime().substring(2) + " > " +
									m_anchor_resid.getDate() + " " +
									m_anchor_resid.getTime().substring(0,2) + ":" + m_anchor_resid.getTime().substring(2) );
							answer = retrieveHeadlines( mm_news_search, m_channel );
							if ( (new String( answer.getBytes(), 0, Math.min( 10, answer.getSize() ) )).toUpperCase().startsWith( "ERROR" ) ) {
								index = enque_headlines.length;
								break;
							}
							// split into Strings
							String second_set[] = new String( answer.getBytes(), 0, answer.getSize() ).split("\n");
							// s_index+1 skips the copy of the intermediate anchor already held at
							// the end of enque_headlines. If s_index is -1, the offset is 0 and
							// all of second_set is kept.
							int s_index = findAnchor( second_set, s_resid );
							if ( s_index + 1 >= second_set.length ) {
								index = enque_headlines.length;
								break;
							}
							enque_headlines = merge_headline_arrays( enque_headlines, second_set, s_index+1 );
							index = findAnchorReverse( enque_headlines, m_anchor_resid );
						}
					} // end while index == -1

					// put on the user_count headlines before the anchor point
					// if not enough skip
					for ( int x=index-1; (x >= 0 && rtn_cnt < user_count); rtn_cnt++, x-- ) {
						// Walks backward from the anchor and inserts at the front, so server order
						// is kept. At most user_count headlines are taken, all from immediately
						// before the anchor.
						sbuff.insert( 0, enque_headlines[x] + '\n' );	
					}
					headlines = new HeadlineAnswer( sbuff.toString() );		
					break;
				case NEXT:
					sbuff = new StringBuffer( answer.getSize() );
					if ( (new String( answer.getBytes(), 0, Math.min( 10, answer.getSize() ) )).toUpperCase().startsWith( "ERROR" ) ) {
						// Did History Server return an Error - if so log it
						logger.error(answer);
						headlines = new HeadlineAnswer( answer );
						break;
					}//  else process

					// read result headlines into a String Array
					enque_headlines = new String( answer.getBytes(), 0, answer.getSize() ).split("\n");
					// search in enqueued headlines for the news	
					index = findAnchor( enque_headlines, m_anchor_resid );
					// deliver up to user_count headlines after the anchor point
					for ( int x=index+1; (x < enque_headlines.length && rtn_cnt < user_count); rtn_cnt++, x++ ) {
						// Takes up to user_count headlines after the anchor. If the anchor is
						// missing, index is -1 and delivery starts at the first headline.
						sbuff.append(enque_headlines[x] + '\n');	
					}

					headlines = new HeadlineAnswer( sbuff.toString() );			
					break;
				default: 
					headlines = new HeadlineAnswer( answer );					
					break;
				} // end switch

				// A full page means more may follow; a short page marks the end. With user_count
				// 20, 20 delivered gives true and 12 gives false.
				more_available = ( headlines.getElements().count() >= user_count );
				notify_listeners( headlines );

			} catch (IOException e) {
				logger.error( "Error during Historical " + e.toString() );
				// Exceptions go to the same observers as answers; observers tell them apart with
				// instanceof.
				notify_listeners( e );
			} catch (NewsException e) {
				logger.warn( e.toString() );
				notify_listeners( e );
			}
			mm_thread = null;
		}
	} // end RequestThread inner class

	/**
	 * A helper method that will merge two arrays with and offset into the last to allow overlap
	 * @param A the A array
	 * @param B the B array
	 * @param B_offset the offset into B
	 * @return the merged array of String
	 */
	private String[] merge_headline_arrays( String A[], String B[], int B_offset ) {

		// The result length drops the overlapping part of B. For A=5, B=4 and offset 2, C has 7
		// entries: all of A, then B[2] and B[3].
		String C[] = new String[(A.length + B.length) - B_offset];
		System.arraycopy(A, 0, C, 0, A.length); // create array A
		System.arraycopy(B, B_offset, C, A.length, B.length - B_offset);
		return C;
	}

	/**
	 * A helper method to retrieve historical headlines
	 * @param historysearch the history search
	 * @param channel the historical channel
	 * @return the headlines
	 * @throws NewsException if news service is down
	 * @throws IOException if IO error
	 */
	private QuipBuffer retrieveHeadlines(  HistorySearch historysearch, NewsChannel channel ) throws NewsException, IOException {
		historysearch.doReadHeadlines( channel );
		// Blocks up to TIME_OUT ms for the reply to the search just sent.
		return channel.receive( TIME_OUT );
	}

	/**
	 * A helper method to find the anchor point for this news set.
	 * @param headlines the set of headlines to search 
	 * @param anchor the anchor resource id
	 * @return the index in the headlines array that matches the id or -1 if not found
	 */
	private int findAnchor( String headlines[], ResourceID anchor ) {
		for ( int x=0; x < headlines.length; x++ ) {
			Headline headline = new Headline( headlines[x] );
			ResourceID resid = headline.getResourceID();
			// Ids are compared by their string form, not by object identity.
			if ( resid.toString().equals( anchor.toString() ) ) {
				return x;
			}
		}
		return -1;
	}

	/**
	 * A helper method to find the anchor point for this news set - search in reverse.
	 * Search from the end of the array backward until we reach the beginning.
	 * @param headlines the headlines array to search
	 * @param anchor the anchor Resource id
	 * @return the index into the array
	 */
	private int findAnchorReverse( String headlines[], ResourceID anchor ) {
		// Scanning from the end returns the last matching index when an id occurs more than once.
		for ( int x=headlines.length-1; x >= 0; x-- ) {
			Headline headline = new Headline( headlines[x] );
			ResourceID resid = headline.getResourceID();
			if ( resid.toString().equals( anchor.toString() ) ) {
				return x;
			}
		}
		return -1;
	}

} // end HistoricalPaginationManager class
