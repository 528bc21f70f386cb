package gari.news;

import gari.net.QuipBuffer;

import java.io.IOException;
import java.util.Observable;
import java.util.Observer;

import org.apache.log4j.Logger;

/**
 * The HistoricalSearchManager class implements the Observable design pattern.
 * The class provides paging though historical headlines. 
 * <p>  
 * The class encapsulates the complexities of historical 
 * headline pagination.  The interface uses the Observable design pattern
 * and will notify all observers upon arrival of the headlines or in the 
 * event of an error.  The page is a History Search.
 * <p>
 * To order to support Observation by multiple concurrent listeners, all 
 * news retrieval is completed asynchronously through threaded method calls.
 * 
 */
public class HistoricalSearchManager extends Observable {

	private static final Logger logger = Logger.getLogger( HistoricalSearchManager.class );
	private static final int TIME_OUT = 30000;
	
	//
	// Local Attributes
	//
	private HistorySearch m_news_search;
	private NewsChannel m_channel;
	private Thread m_thread;

	/**
	 * The HistoricalSearchManager provides a synchronous way to manage pagination 
	 * requests and the asynchronous retrieving of headlines.
	 * 
	 * @param news_search the HistorySearch
	 * @param channel the NewsChannel
	 */ 
	public HistoricalSearchManager( HistorySearch news_search, NewsChannel channel) {
		m_news_search = news_search;
		m_channel = channel;
	}

	/**
	 * Adds an observer of this class.
	 * <p>
	 * The addObserver will update the Observer with the current page
	 * of headlines.  The HistoricalSearchManager class implements 
	 * the Observable design pattern.  The class will notify all observers upon
	 * arrival of the headlines or in the event of an error.
	 */
	public void addObserver(Observer o) {
		super.addObserver(o);
		// Only the first observer triggers the initial search. Later observers receive only
		// notifications from later requests.
		if ( this.countObservers() == 1 )// Only on the first lisenter.
			new RequestThread( m_news_search );
	}

	/**
	 * Request the next page of headlines (NewsServer State machine).
	 * <p>
	 * This call will send a message to a NewsServer
	 * requesting the next page of headlines.  The
	 * previous page of headlines must have been previously
	 * sent or unexpected results or errors will occur.
	 * 
	 * @throws IOException in the event of a communication error
	 */
	public void nextHeadlines() throws IOException {
		// "+", "-" and "h" depend on server-side paging state set up by the initial search on this
		// channel.
		new RequestThread( new QuipBuffer("+") );
	}

	/**
	 * Request the previous page of headlines (NewsServer State machine).
	 * <p>
	 * This call will send a message to a NewsServer requesting the
	 * previous page of headlines.  The previous page of headlines
	 * must have been previously sent or unexpected results or errors will
	 * occur.
	 * 
	 * @throws IOException in the event of a communication error
	 */
	public void prevHeadlines() throws IOException {
		new RequestThread( new QuipBuffer("-") );
	}

	/**
	 * Request the current page of headlines (NewsServer State machine).
	 * <p>
	 * This call will send a message to a NewsServer
	 * requesting the current page of headlines.  The
	 * previous page of headlines must have been previously
	 * sent or unexpected results or errors will occur.
	 * 
	 * @throws IOException in the event of a communication error
	 */
	public void currentHeadlines() throws IOException {
		new RequestThread( new QuipBuffer("h") );
	}

	/**
	 * Request a page a headlines (NewsServer State machine).
	 * <p>
	 * This call will send a message to a NewsServer requesting
	 * a specific page of headlines.  The previous page of headlines
	 * must have been previously sent or unexpected results or errors will
	 * occur.
	 * 
	 * @param pageno the page number of headlines to retrieve
	 * @throws IOException in the event of a communication error
	 */
	public void requestHeadlinePage( int pageno )  throws IOException {
		new RequestThread( new QuipBuffer( "h"+pageno ) );
	}

	//
	// Private Methods follow
	//

	/**
	 * A helper method to notify observers of change.
	 * 
	 * The message (headlines) parameter can be a string or an exception.
	 * A subclass can decyhpher based on instanceof the parameter values.
	 * The notification mechanism simply removes the need to subclass.
	 * 
	 * The message getting passed back is the HeadlineAnswer Encapsulation.
	 * The current page of headlines (CurrentHeadlinePage)
	 * provides convenient paging functions.
	 * 
	 * @param time_out the wait time in milliseconds
	 */
	private void recieve( int time_out ) {
		try {
			QuipBuffer answer = m_channel.receive( time_out );
			// Only the first 10 bytes (fewer in a shorter reply) are checked for an "ERROR" prefix,
			// ignoring case. Server errors are logged, and reach the observers as HeadlineAnswer
			// reads them: no matching stories give an empty page, other errors a NewsException.
			if ( (new String( answer.getBytes(), 0, Math.min( 10, answer.getSize() ) )).toUpperCase().startsWith( "ERROR" ) ) {
				// Did History Server return an Error - if so log it
				logger.error(answer);
			}
			HeadlineAnswer headlines = new HeadlineAnswer(answer);
			logger.debug( "Answer for " + m_news_search + "\n" + headlines );

			// Using the jdk observer pattern.
			this.setChanged();
			// setChanged must precede notifyObservers, or Observable skips the notification.
			this.notifyObservers( headlines );
		} catch (IOException e) {
			// Log these
			logger.debug( e );
			this.setChanged();
			this.notifyObservers( e );
		} catch (NewsException e) {
			this.setChanged();
			// NewsException is passed to observers without being logged.
			this.notifyObservers( e );
		}
	}

	//
	//	Inner classes to provide multi-threaded call behavior
	//
	private class RequestThread implements Runnable {
		Thread mm_thread = null;
		QuipBuffer mm_qb = null;
		HistorySearch mm_ns = null;

		/**
		 * @param qb the QuipBuffer
		 */
		public RequestThread( QuipBuffer qb ) {
			mm_qb = qb;
			// setup thread
			mm_thread = new Thread( this, "HistoricalSearchManager:RequestThread with QuipBuffer");
			mm_thread.start();
		}

		/**
		 * @param news_search the HistorySearch
		 */
		public RequestThread( HistorySearch news_search ) {
			mm_ns = news_search;
			// setup thread
			mm_thread = new Thread( this, "HistoricalSearchManager:RequestThread with HistorySearch");
			mm_thread.start();
		}

		/**
		 * Implements run method of Runnable - to provide multi-threaded behavior.
		 */
		public void run() {
			try {
				// A non-null command buffer selects the raw paging command; otherwise the full
				// search is issued.
				if ( mm_qb != null )
					m_channel.send( mm_qb );
				else
					mm_ns.doReadHeadlines( m_channel );

				recieve( TIME_OUT );
			} catch (IOException e) {
				// An IOException from sending is logged and, like receive failures, reaches the
				// observers.
				logger.error( "Error during Historical " + e.toString() );
				HistoricalSearchManager.this.setChanged();
				HistoricalSearchManager.this.notifyObservers( e );
			}
			mm_thread = null;
		}
	}

} // end HistoricalSearchManager class
