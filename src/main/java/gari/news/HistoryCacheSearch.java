package gari.news;

import gari.inap.InapClient;
import gari.net.QuipException;
import gari.util.Base64;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.NoSuchElementException;

import org.apache.log4j.Logger;

/**
 * Provides support for searching history Cache for news.
 * <p>
 * The HistoryCacheSearch class provides a simple API for dealing with historical news. To search
 * history construct this class passing in the InapClient, query items (which are multiple 
 * news queries separated by spaces), and the number of headlines to return (per query).
 * The results are returned as a String.
 * <p>
 * The following is a basic example:
 * <code>
 *  <pre>
 *		String symbols = "aapl cy";
 *		int max_headlines = 5;
 *		HistoryCacheSearch historyCache = new HistoryCacheSearch( m_inap_client, symbols, max_headlines );
 *		String result = historyCache.doReadHeadlines();
 *  </pre>
 * </code>
 * 
 */
public class HistoryCacheSearch {

	private static final Logger logger = Logger.getLogger( HistoryCacheSearch.class );
	/**
	 * A null cache type adds no "app" parameter to the request URL.
	 */
	public static final String CACHE_NEWS = null;
	public static final String CACHE_UPDN = "updn";
	public static final String CACHE_WSOD = "wsodr";
	public static final String CACHE_EDGAR10K = "edgar";
	private static final int DEFAULT_HTTP_PORT = 80;
	private static final int DEFAULT_COUNT = 10;
	private static final String CGI_PATH = "/cache-bin/newscache?";
	//
	// Local Attributes
	//
	private String m_queryItems = null;
	private int m_count = DEFAULT_COUNT;
	private int m_port = DEFAULT_HTTP_PORT;
	private InapClient m_inap_client = null;
	private String m_cache_type = CACHE_NEWS;
	private boolean m_todays_hits = false;
	private boolean m_debug=false;


	/**
	 * Constructor.
	 * @param inap_client the InapClient
	 */
	public HistoryCacheSearch( InapClient inap_client ) {
		this( inap_client,null,DEFAULT_COUNT,DEFAULT_HTTP_PORT );
	}

	/**
	 * Constructor.
	 * @param inap_client the InapClient
	 * @param queryItems the query items
	 */
	public HistoryCacheSearch( InapClient inap_client, String queryItems ) {
		this( inap_client,queryItems,DEFAULT_COUNT,DEFAULT_HTTP_PORT );
	}

	/**
	 * Constructor.
	 * @param inap_client the InapClient
	 * @param queryItems the query items
	 * @param count  the headline count
	 */
	public HistoryCacheSearch( InapClient inap_client, String queryItems, int count ) {
		this( inap_client,queryItems,count,DEFAULT_HTTP_PORT );
	}

	/**
	 * Constructor.
	 * @param inap_client the InapClient
	 * @param queryItems the query items
	 * @param count  the headline count
	 * @param port the http port
	 */
	public HistoryCacheSearch( InapClient inap_client, String queryItems, int count, int port ) {
		m_inap_client = inap_client;
		m_queryItems = queryItems;
		m_count = count;
		m_port = port;
	}

	//
	// Public Interface Methods Follow
	//

	/**
	 * Get the cache type.
	 * <p>
	 * The supported cached types are:
	 * <ul>
	 * <li>CACHE_NEWS</li>
	 * <li>CACHE_UPDN</li>
	 * <li>CACHE_WSOD</li>
	 * <li>CACHE_EDGAR10K</li>
	 * </ul>
	 * 
	 * @return the cache type
	 */
	public String getCacheType() { return m_cache_type; }

	/**
	 * Set the cache type value.
	 * <p>
	 * The supported cached types are:
	 * <ul>
	 * <li>CACHE_NEWS</li>
	 * <li>CACHE_UPDN</li>
	 * <li>CACHE_WSOD</li>
	 * <li>CACHE_EDGAR10K</li>
	 * </ul>
	 * @param cache the cache type
	 */
	public void setCacheType( String cache ) { m_cache_type = cache; }


	/**
	 * Sets the News Query. 
	 * <p>
	 * This is a post query 
	 * @param queryItems A tic symbol. ( Can not be empty )
	 */
	public void setQueryItems( String queryItems ) { m_queryItems = queryItems; }

	/**
	 * Get the News Query String.
	 * 
	 * @return String representing the query.
	 */
	public String  getQueryItems( ) { return m_queryItems; }

	/**
	 * Set the maximum number of wanted headlines.
	 * 
	 * <p>
	 * Set the maximum number of headlines to deliver with each query.
	 * Storing this limit as an attribute of the History allows easy paging.
	 * @param count the maximum number of wanted headlines
	 */
	public void setCount( int count ) { m_count = count; }

	/**
	 * Gets the maximum count value for headlines delivered.
	 * 
	 * <p>
	 * The default value is 10.
	 * @return count The maximum number of wanted headlines.
	 */
	public int getCount() { return m_count; }

	/**
	 * Set the port for the HTTP stream.
	 * @param port the value of the port
	 */
	public void setPort( int port ) { m_port = port; }

	/**
	 * Get the port for the HTTP stream.
	 * @return the integer port value.
	 */
	public int getPort() { return m_port; }

	/**
	 * Sets the todays hits flag.
	 * <p>
	 * When true, the request asks for today's hit count.
	 * @param flag the todays hits flag
	 */
	public void setTodaysHits( boolean flag ) { m_todays_hits = flag; }

	/**
	 * Gets the todays hits flag.
	 * 
	 * @return the todays hits flag
	 */
	public boolean getTodaysHits() { return m_todays_hits; }

	/**
	 * Set the debug flag.
	 * @param value the value of the debug flag
	 */
	public void setDebug( boolean value ) { m_debug = value; }

	/**
	 * Get the debug flag value
	 * @return the value of the debug flag
	 */
	public boolean getDebug()  { return m_debug; }

	/**
	 * Reads the history for previously set values.
	 * 
	 * This is a blocking call, and will not return until the request 
	 * is satisified.
	 * <p>
	 * The following example reads historical news:
	 * <br>
	 * <blockquote><pre>
	 * String inStr = myHistory.doReadHeadlines();		
	 *	     </pre></blockquote>
	 *
	 * @return a String with the results
	 * @throws QuipException Thrown in the event of a server error.
	 * @throws NoSuchElementException Thrown in the event a required value is not set.
	 * @throws IOException Thrown in the event of an IO error.
	 */
	public String doReadHeadlines( ) throws QuipException, NoSuchElementException, IOException {
		String encodedPassword = null;
		StringBuffer inStr = new StringBuffer();

		// Connection is checked first, so a disconnected client throws QuipException even when the
		// query is empty.
		if ( !m_inap_client.isConnected() ) { 
			throw new QuipException( "Not connected to server.");
		}

		// A null or empty query raises NoSuchElementException rather than sending a request.
		if ( m_queryItems != null && m_queryItems.length() > 0 ) {
			try {
				if ( m_inap_client.isUsingProxy() ) {
						// Proxy settings go into JVM-wide system properties. They affect every
						// later URL connection in the process and stay set after this call.
						System.getProperties().put( "proxySet", "true" );
						System.getProperties().put( "proxyHost", m_inap_client.getProxyData().getProxyHost() );
						System.getProperties().put( "proxyPort", m_inap_client.getProxyData().getProxyPort() );
						// The proxy header is built only when both username and password are
						// present. Otherwise the request is sent without proxy credentials.
						if ( m_inap_client.getProxyData().getProxyUsername() != null && m_inap_client.getProxyData().getProxyPassword() != null ) {
							String authString = m_inap_client.getProxyData().getProxyUsername() + ":" + m_inap_client.getProxyData().getProxyPassword();
							// Basic credentials are "user:password" in Base64. getBytes uses the
							// platform default charset.
							encodedPassword = Base64.encode( authString.getBytes() );
						}
				}
				// The host is the client's server address as a numeric IP. For query "aapl cy",
				// count 5 and CACHE_WSOD, the tail is
				// "symbols=aapl+cy&hcount=5&app=wsodr&csize=L". "&tcount=1" is added when today's
				// hits are wanted.
				String reqURL = "http://" + m_inap_client.getServerAddress().getHostAddress() + ":" + m_port + CGI_PATH 
				+ "symbols=" + fastReplaceAll( m_queryItems, " ", "+", 12 ) 
				+ "&hcount=" + m_count 
				+ ((m_cache_type != null)? "&app=" + m_cache_type : "" ) 
				+ ((m_cache_type != null && m_cache_type.equals(CACHE_WSOD))? "&csize=L" : "")
				+ (getTodaysHits()? "&tcount=1" : "" );
				logger.debug(  reqURL );
				URL url = new URL( reqURL );
				URLConnection urlconnection = url.openConnection();
				//do proxy Authentications here
				if ( encodedPassword != null ) {
						// Request properties must be set before getInputStream opens the
						// connection.
						urlconnection.setRequestProperty( "Proxy-Authorization", "Basic " + encodedPassword);
				}
				
				BufferedReader inputAlt = new BufferedReader( new InputStreamReader( urlconnection.getInputStream() ) );
				String tmpStr;

				// readLine strips line terminators. Each line gets "\n" back, so non-empty output
				// always ends with a newline.
				while ((tmpStr = inputAlt.readLine())!=null){
					inStr.append( tmpStr+"\n" ); 
				}
				inputAlt.close();
				
			} catch (MalformedURLException e) {
				logger.error( e );
				// A malformed URL is returned as an "Error: " string instead of thrown. Other
				// IOExceptions propagate to the caller.
				return "Error: " + e.getMessage();
			}
			
		} else {
			throw new NoSuchElementException( "Query items not specified." );
		}			
		return inStr.toString();
	}

	/**
	 * Replaces every occurrence of match in source with replace.
	 * 
	 * @param source is the source String 
	 * @param match String to be replaced
	 * @param replace  String to replace
	 * @param expectMatches number to match
	 * @return new String value
	 */
	private String fastReplaceAll( String source, String match, String replace, int expectMatches ){
		int matchLength = match.length();
		char[] sourceChars = source.toCharArray();
		int matchBegin = 0;
		int matchEnd = 0;
		// Even if the match and replace strings aren't found, we always copy the
		// source line into the result line
		StringBuffer result = new StringBuffer(source.length() + expectMatches*(replace.length() - matchLength));
		while((matchBegin = source.indexOf(match,matchEnd)) >= 0){
			result.append(sourceChars,matchEnd,(matchBegin-matchEnd)); //chars in between matches fill result buffer
			result.append(replace); // The replace stirng goes into result buffer 
			// Searching resumes after the whole match, so replaced text is never rescanned and
			// matches do not overlap.
			matchEnd = matchBegin+matchLength; // the last match is found and stored, now continue searching where this search ends
		}//end while loop
		// We've found all the match strings, so now copy over what ever is in the sourceChars past the last match
		result.append(sourceChars,matchEnd,sourceChars.length-matchEnd);//The part after the last match
		return result.toString(); // Return the result as a String
	}

} // end HistoryCacheSearch class
