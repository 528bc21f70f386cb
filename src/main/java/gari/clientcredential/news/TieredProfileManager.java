package gari.clientcredential.news;

import gari.net.TimeoutException;
import gari.news.Headline;
import gari.news.HeadlineAnswer;
import gari.news.Heartbeat;
import gari.news.NewsChannel;
import gari.news.NewsException;
import gari.news.ProfileHeadlines;
import gari.util.ExtendedEnumeration;

import java.io.IOException;
import java.util.Observable;
import java.util.Observer;

import org.apache.log4j.Logger;

/**
 * An encapsulation of a QuiP profile and the Observer of a News Channel
 * listened to by the profile
 */
public class TieredProfileManager extends Observable
{
	/**
	 * The logger for this class.
	 */
	private final static Logger logger = Logger.getLogger (TieredProfileManager.class);

	/**
	 * The profile being managed (kept alive) by this.
	 */
	TieredProfile m_tieredprofile;

	/**
	 * Sent to observers when the profile is decoupled or killed.
	 */
	public static final String PROFILE_EMPTY = new String ("EMPTY");

	/**
	 * The profile number managed by this.
	 */
	protected int m_profile_number;

	/**
	 * The communications channel for sending and receiving profile messages.
	 */
	protected NewsChannel m_channel;

	/**
	 * The heartbeat for this profile
	 */
	protected Heartbeat m_heartbeat;

	/**
	 * Sleep time between drains.
	 * 
	 * @see #m_heartbeat
	 */
	int m_sleep;

	/**
	 * Retrieve old history flag.
	 */
	boolean m_backfill;

	/**
	 * Timer scheduling the drains.
	 */
	protected Timer m_timer;

	/**
	 * Listener for headline traffic.
	 */
	protected Listener m_listener;

	/**
	 * Default Constructor for a TieredProfileManager.  Uses default frequency of once per second.
	 * 
	 * @param profile => The profile to manage.
	 * @param channel => The communications channel to use for headline traffic.
	 * 
	 * @see #TieredProfileManager(TieredProfile, NewsChannel, int)
	 */
	public TieredProfileManager (TieredProfile profile, NewsChannel channel)
	{
		// The three-argument constructor turns immediate drain off, so it is switched back on
		// here. That makes the default heartbeat drain immediately at a frequency of 1.
		this (profile, channel, 1);
		m_heartbeat.setDrainImmediately (true);
	}

	/**
	 * Constructor for a TieredProfileManager.
	 * 
	 * @param profile => The profile to manage.
	 * @param channel => The communications channel to use for headline messages.
	 * @param drainfrequency => Frequency in seconds that the heartbeat is sent.
	 */
	public TieredProfileManager (TieredProfile profile, NewsChannel channel, int drainfrequency)
	{
		m_tieredprofile = profile;
		m_profile_number = profile.getNumber ();
		m_channel = channel;
		m_heartbeat = new Heartbeat ();

		// setup the default heartbeat. A drain should happen every frequency * number of drains seconds. We set the sleep time to 75% of that.
		m_heartbeat.setDrainFreq ((short) drainfrequency, (short) 0);
		// Together with the frequency this sets the sleep between keepalives. calculate_sleep uses
		// 75% of frequency times drains, so 1 s and 80 give 60000 ms.
		m_heartbeat.setNumberOfDrains ((short) 80);
		m_heartbeat.setDrainImmediately (false);
	}

	/**
	 * Initializes data, sets up the Headline Listener, and starts the drains.
	 * 
	 * @see Listener
	 * @see #startDrain
	 */
	protected void init ()
	{
		// if this is a new profile (doesn't exist on the server), we default the value of backfill to false.
		m_backfill = (m_tieredprofile.getIsNew() ? false : m_tieredprofile.getBackfill());
		// The Timer re-applies m_backfill before every keepalive, so this value only holds until
		// the Listener clears it.
		m_heartbeat.setRetrieveOldHistory (m_backfill);
		m_sleep = calculate_sleep ();
		// The Listener is started before the Timer so that it is already receiving when the first
		// keepalive goes out.
		m_listener = new Listener ();
		startDrain ();
	}
	
	/**
	 * Return reference to profile
	 */
	public TieredProfile getProfile() {
	    return(m_tieredprofile);
	}

	/**
	 * Helper function to calculate sleep time.
	 */
	private int calculate_sleep ()
	{
		// getDrainFreq is in milliseconds, and so is the sleep. The product is cast to long before
		// rounding, so any fraction is truncated. For example, 1 ms × 81 × .75 = 60.75 gives 60.
		return (Math.round ((long) (m_heartbeat.getDrainFreq () * m_heartbeat.getNumberOfDrains () * .75)));
	}

	/**
	 * Used to restart Drains after pausing.  
	 */
	public void restartDrain()
	{
		stopDrain();
		m_heartbeat.setRetrieveOldHistory (false);
         // An interrupt during this pause is swallowed, and the restart still goes ahead.
         try { Thread.sleep(1000); } catch(InterruptedException ignore) { }
		startDrain();
	}

	/**
	 * Starts/Restarts drains.
	 * 
	 * @see #stopDrain
	 */
	public void startDrain ()
	{
		// This keeps at most one Timer thread per manager. Stopping interrupts the old thread
		// before a new one replaces it.
		if (m_timer != null)
		{
			m_timer.stop ();
			m_timer = null;
		}
		// Start drains
		m_timer = new Timer ();
	}

	/**
	 * Stops drains.
	 */
	public void stopDrain ()
	{
		if (m_tieredprofile != null)
			logger.debug ("Stopping profile drain for profile " + m_tieredprofile.getName () + " (" 
				+ m_tieredprofile.getNumber () + ")");

		// The closing keepalive uses a freshly built Heartbeat rather than m_heartbeat, so none of
		// the configured drain settings go with it.
		Heartbeat heartbeat = new Heartbeat();

		if (m_timer != null)
		{
			m_timer.stop ();
			m_timer = null;
		}
		// After deleteProfile the profile is null, so no closing keepalive is sent.
		if (m_tieredprofile != null)
			try
			{
				m_tieredprofile.doProfileKeepAlive (heartbeat, m_channel);
			} catch (IOException e)
			{
				logger.error ("Failed during STOP profile \"keepalive\": \n" + m_tieredprofile + "\n" + e);
			}
	}

	/**
	 * Deletes the profile and notifies the peers observing this with PROFILE_EMPTY.
	 */
	public synchronized void deleteProfile ()
	{
		if (m_timer != null)
			m_timer.stop ();

		if (m_listener != null)
			m_listener.stop ();

		try
		{
			m_tieredprofile.doDeleteProfile (m_channel);
		} catch (IOException e)
		{
			// Ignore, discarding profile anyway.
		}

		// A null profile also ends the Timer loop at its next check.
		m_tieredprofile = null;

		notifyObservers (PROFILE_EMPTY);
	}

	/**
	 * Changes the profile being managed to a new one.  The Peers are notified so headlines may be refreshed.
	 */
	public synchronized void changeProfile (TieredProfile profile)
	{
		if (m_timer != null)
			m_timer.stop ();

		if (m_listener != null)
			m_listener.stop ();

		// The new profile takes over the number of the one it replaces, so the same profile number
		// stays in use on the channel.
		profile.setNumber (m_profile_number);
		m_tieredprofile = profile;

		try
		{
			m_tieredprofile.doSetProfile (m_channel);
		} catch (IOException e)
		{
			// Ignored
		}

		// Observers hear about the new profile before init restarts the Listener and Timer for it.
		notifyObservers (m_tieredprofile);
		init ();
	}

	/**
	 * Sets the profile managed by this without notifying peers.
	 * 
	 * @see #changeProfile
	 */
	protected void setProfile (TieredProfile profile)
	{
		m_tieredprofile = profile;
	}

	/**
	 * Adds a peer to this profile.  If this is the first peer, starts drains.
	 * 
	 * @see #init
	 */
	public void addObserver (Observer o)
	{
		super.addObserver (o);
		// Only the first observer starts the Listener and drains. Later observers share them.
		if (countObservers () == 1)
			init ();
	}

	/**
	 * Deletes a peer.  Stops drains if no more peers are left.
	 * 
	 * @see #deleteObservers
	 */
	public void deleteObserver (Observer o)
	{
		super.deleteObserver (o);
		// When the last observer leaves, a closing keepalive is sent and the Listener is stopped.
		if (countObservers () == 0)
		{
			stopDrain ();
			if (m_listener != null)
			{
				m_listener.stop ();
				m_listener = null;
			}
		}
	}

	/**
	 * Deletes all peers of this profile manager and stops drains.
	 * 
	 * @see #deleteObserver
	 */
	public void deleteObservers ()
	{
		super.deleteObservers ();
		// Unlike deleteObserver, this stops the Timer without sending a closing keepalive.
		if (m_timer != null)
		{
			m_timer.stop ();
			m_timer = null;
		}
		if (m_listener != null)
		{
			m_listener.stop ();
			m_listener = null;
		}
	}

	/**
	 * Notifies peers with an object.
	 */
	public void notifyObservers (Object obj)
	{
		// Observable delivers nothing unless the changed flag is set. Setting it on every call
		// makes every notification reach the observers.
		setChanged ();
		super.notifyObservers (obj);
	}

	/**
	 * Sets up quip profile drain frequency.  This method will throw an exception if profile drain frequency violates the ranges
	 * set in the quip protocol.
	 * 
	 * @param sec => The drain frequency in seconds.
	 * @param millisec => The drain frequency in milliseconds.
	 * @exception IllegalArgumentException => Can't accept input data.
	 */
	public void setDrainFreq (int sec, int millisec) throws IllegalArgumentException
	{
		m_heartbeat.setDrainFreq ((short) sec, (short) millisec);
		m_sleep = calculate_sleep ();
	}

	/**
	 * Sets immediate drain feature for quip profiles.
	 * 
	 * @param value => True if immediate drain is wanted, false if not.
	 */
	public void setDrainImmediately (boolean value)
	{
		m_heartbeat.setDrainImmediately (value);
	}

	/**
	 * Keeps the headline message traffic for this manager's profile alive.
	 */
	protected class Timer implements Runnable
	{
		Thread mm_thread;

		public Timer ()
		{
			mm_thread = new Thread (this, "ProfileManager:Timer");
			mm_thread.start ();
		}

		public void start ()
		{
			if (mm_thread == null)
			{
				mm_thread = new Thread (this, "ProfileManager:Timer");
				mm_thread.start ();
			}
		}

		public void run ()
		{
			// The loop ends once stop() clears mm_thread or the profile becomes null.
			while ((mm_thread != null) && (m_tieredprofile != null))
			{
				try
				{
					logger.debug ("Doing profile keep alive");
					// This is re-applied on each pass because the Listener clears m_backfill after
					// the first answer arrives.
					m_heartbeat.setRetrieveOldHistory (m_backfill);
					try
					{
						m_tieredprofile.doProfileKeepAlive (m_heartbeat, m_channel);
					} catch (IOException e)
					{
						// The failure is only logged, and the next keepalive waits its sleep.
						logger.error ("Failed during profile keepalive: \n" + m_tieredprofile + "\n" + e);
					}
					Thread.sleep (m_sleep);
				} catch (InterruptedException e)
				{
					// Only this Timer stops: m_timer may already hold the one that replaces it.
					stop ();
				}
			}
			logger.debug ("end of run " + this);
		}

		public void stop ()
		{
			if (mm_thread != null)
			{
				// The interrupt wakes the thread from its sleep. Clearing the field then makes
				// run() leave its loop.
				mm_thread.interrupt ();
				mm_thread = null;
			}
		}
	}

	/**
	 * Listens for headlines being sent on the NewsChannel m_channel and sends them to the observers.
	 * 
	 * @see #m_channel
	 * @see NewsChannel
	 */
	protected class Listener implements Runnable
	{
		Thread mm_thread;

		public Listener ()
		{
			mm_thread = new Thread (this, "ProfileManager:Listener");
			mm_thread.start ();
		}

		public void start ()
		{
			if (mm_thread == null)
			{
				mm_thread = new Thread (this, "ProfileManager:Listener");
				mm_thread.start ();
			}
		}

		public void run ()
		{
			HeadlineAnswer headlines = null;
			ProfileHeadlines p_headlines = null;
			while (mm_thread != null)
			{
				try
				{
					// A timeout just repeats the loop. That gives it a chance to see that stop()
					// cleared mm_thread.
					headlines = new HeadlineAnswer (m_channel.receive (500));
					p_headlines = new ProfileHeadlines (headlines, m_backfill);
					// Only the first answer after init is flagged with backfill. Later answers are
					// treated as new traffic.
					m_backfill = false;
					if (logger.isDebugEnabled ())
					{
						for (ExtendedEnumeration elements = headlines.getElements (); elements.hasMoreElements ();)
						{
							Headline headline = (Headline) elements.nextElement ();
							logger.debug ("ProfileManager('" + m_tieredprofile.getName () + "'):\t" + headline.getResourceID ().toString ());
						}
						// The debug loop has stepped through the elements. Resetting lets
						// observers read the headlines from the start.
						headlines.getElements ().resetIndex ();
					}
					notifyObservers (p_headlines);
				} catch (TimeoutException e)
				{
					// ignore - we'll just loop
				} catch (java.io.IOException e)
				{
					logger.error (e);
				} catch (NewsException e)
				{
					logger.error (e);
				}
				// Let other threads run between receives
				if (mm_thread != null)
					Thread.yield ();
			}
			logger.debug ("end of run " + this);
		}

		public void stop ()
		{
			if (mm_thread != null)
			{
				mm_thread.interrupt ();
				mm_thread = null;
			}
		}
	}
}
