package gari.news;

/**
 * The Heart Beat class stores the number of requested heart beats and 
 * the Frequency which triggers the drains. 
 * <p>
 * An instance of this class is used to control the behavior of a Drain.
 * 
 * @see Drain
 */
public class Heartbeat
{
	/**
	 * With both bounds at 0 to 999, getDrainFreq never exceeds 999*1000 + 999 = 999999 ms.
	 */
	protected static final short MIN_SECONDS = 0;
	protected static final short MAX_SECONDS = 999;
	protected static final short MIN_MILLIS = 0;
	protected static final short MAX_MILLIS = 999;
	static public final String DRAIN_IMMEDIATELY = "DI";
	protected static final short HEARTBEAT_FOR_ALL_PROFILES = 1024;

	//
	// Local Attributes
	//
	protected short m_ndrains = 0;
	protected boolean m_retrieve_old_history = false;
	protected short m_drain_freq_seconds = 0;
	protected short m_drain_freq_milli = 0;

	/**
	 * No constructor sets this flag. It starts false and changes only through setDrainImmediately.
	 */
	private boolean m_drain_immediately = false;

	/** Create a Default HeartBeat.
	 * Default delay is zero between successive drains and the number of drains is 0.
	 */
	public Heartbeat() { this(false); }

	/**
	 * Create a Default HeartBeat specifying the retrieve old history flag.
	 * The default sets the delay between successive drains to zero and the number of 
	 * drains to zero.
	 * 
	 * @param RetrieveOldHistory the retrieve old history flag
	 * @throws IllegalArgumentException invalid argument parameter value
	 */ 
	protected Heartbeat( boolean RetrieveOldHistory ) {
		// Delegates with zero drains and zero delay. Per setNumberOfDrains, zero drains means the
		// drains are perpetual.
		this((short)0,(short)0,RetrieveOldHistory);
	}

	/**
	 * Create a HeartBeat specifying Number of drains, drain frequency, and retrieve old history flag.
	 * 
	 * @param NumDrains the number of drains
	 * @param Seconds the delay between successive drains ( in seconds )
	 * @param RetrieveOldHistory the retrieve old history flag
	 * @throws IllegalArgumentException invalid argument parameter value
	 */ 
	public Heartbeat( short NumDrains, short Seconds, boolean RetrieveOldHistory )  throws IllegalArgumentException {
		this( NumDrains, Seconds, (short)0,RetrieveOldHistory );
	}

	/**
	 * Create a HeartBeat specifying Number of drains, drain frequency, and retrieve old history flag.
	 * 
	 * @param NumDrains the number of drains
	 * @param Seconds the delay between successive drains ( in seconds [0-999] )
	 * @param MilliSeconds the additional delay between successive drains ( in milli-seconds [0-999])
	 * @param RetrieveOldHistory the retrieve old history flag
	 * @throws IllegalArgumentException invalid argument parameter value
	 */ 
	public Heartbeat( short NumDrains, short Seconds, short MilliSeconds, boolean RetrieveOldHistory ) throws IllegalArgumentException {
		// The count is validated first, so a negative count throws before the frequency is
		// checked. A throwing setter aborts construction, so no object is created.
		setNumberOfDrains( NumDrains );
		setDrainFreq( Seconds, MilliSeconds );
		setRetrieveOldHistory(RetrieveOldHistory);
	}

	/**
	 * Set the Drain Frequency.
	 * 
	 * The second value must be within the interval [0-999].  A value
	 * of zero indicates no delay.
	 *
	 * @param sec the delay in seconds [0-999]
	 * @throws IllegalArgumentException invalid argument parameter value
	 */
	public void setDrainFreq( short sec )  throws IllegalArgumentException {
		setDrainFreq( sec, (short)0 );
	}

	/**
	 * Set the Drain Frequency.
	 * 
	 * The objective is to set the delay between successive drains.
	 * The delay value is computed using the sum of seconds and milli-seconds
	 *
	 * @param sec the delay in seconds [0-999]
	 * @param millisec the additional delay in milli-seconds [0-999]
	 * @throws IllegalArgumentException invalid argument parameter value
	 */
	public void setDrainFreq( short sec, short millisec ) throws IllegalArgumentException {
		// Both bounds are inclusive: 0 and 999 seconds are accepted.
		if ( sec < MIN_SECONDS || sec > MAX_SECONDS ) {
			throw new java.lang.IllegalArgumentException( "Seconds Range for Heartbeat is " 
					+ MIN_SECONDS + " to " + MAX_SECONDS );
		}
		if ( millisec < MIN_MILLIS || millisec > MAX_MILLIS ) {
			throw new java.lang.IllegalArgumentException( "Milli-Second Range for Heartbeat is " 
					+ MIN_MILLIS + " to " + MAX_MILLIS );
		}
		m_drain_freq_seconds = sec;
		m_drain_freq_milli = millisec;
	}
	/**
	 * Set the Drain Immediately flag.
	 * 
	 * This flag indicates if the first drain should occur immediately
	 * when the cron job is activated.
	 * 
	 * @param value the boolean flag, true=drain immediately, false/0=delay before draining
	 */
	public void setDrainImmediately( boolean value ) {
		m_drain_immediately = value;
	}

	/**
	 * Get the Drain Immediately flag.
	 *
	 * This flag indicates if the first drain should occur immediately
	 * when the cron job is activated.
	 *
	 * @return true if drain immediately
	 */
	public boolean isDrainImmediately() {
		return m_drain_immediately;
	}

	/**
	 * Get the delay between successive drains.
	 *
	 * This method computes the delay as the sum of the second and the additional millisecond portion.
	 *
	 * @return the number of milliseconds between successive drains
	 */
	public long getDrainFreq() {
		// The multiply is done in int. Seconds are capped at 999, so it stays far from overflow. For
		// example, 5 s and 250 ms give 5250.
		return m_drain_freq_seconds*1000 + m_drain_freq_milli;
	}

	/**
	 *  Get the delay between successive drains in the format of <seconds>[.<millisecnds>]
	 * @return String holding the drain frequency.
	 */
	public String getDrainFreqAsString( ) {
		// A zero millisecond part is omitted: 5 s and 0 ms gives "5", while 5 s and 250 ms gives
		// "5.250".
		if ( m_drain_freq_milli > 0 ) {
			return m_drain_freq_seconds + "." + m_drain_freq_milli;
		} else {
			return Short.toString( m_drain_freq_seconds );
		}
	}

	/**
	 * Set the number drains.
	 * 
	 * <p>
	 * A value of 1 indicate a single drain will occur after the interval.
	 * <p>
	 * A value of zero indicates perpetual drains will occur.
	 * @param NumberOfDrains the number of drains to occur
	 * @throws IllegalArgumentException invalid argument parameter value
	 */
	public void setNumberOfDrains( short NumberOfDrains ) throws IllegalArgumentException {
		// Zero is accepted and means perpetual drains; only negative values are rejected.
		if ( NumberOfDrains < 0 ) throw new java.lang.IllegalArgumentException( NumberOfDrains + " not a valid Number Of Drains.");
		m_ndrains = NumberOfDrains;
	}

	/**
	 * Get the number of drains.
	 * 
	 * <p>
	 * A value of 1 indicates a single drain will occur after the interval.
	 * <p>
	 * A value of zero indicates perpetual drains will occur.
	 * 
	 * @return the number of drains
	 */
	public short getNumberOfDrains() {
		return m_ndrains;
	}

	/**
	 * Set the retreive old history flag.
	 * 
	 * <p>
	 * When a drain is cancelled, it is resubmitted. The retrieve history 
	 * flag indicates that the new drain should immediately request a drain for all news 
	 * within the date range ( which may include news already delivered by the previous drain ).
	 * 
	 * @param RetrieveOldHistory the retrieve old history flag
	 */
	public void setRetrieveOldHistory( boolean RetrieveOldHistory ) { m_retrieve_old_history = RetrieveOldHistory; }

	/**
	 * Get the retreive old history flag.
	 * 
	 * <p>
	 * When a drain is cancelled, it is resubmitted. The retrieve history 
	 * flag indicates that the new drain should immediately request a drain for all news 
	 * within the date range ( which may include news already delivered by the previous drain ).
	 * 
	 * @return the retrieve old history flag
	 */
	public boolean getRetrieveOldHistory() { return m_retrieve_old_history; }
}
