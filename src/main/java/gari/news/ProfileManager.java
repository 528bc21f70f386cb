/*
 * Runs two background threads for one server-side profile while it has observers. The Timer thread
 * sends a keep-alive with the shared m_heartbeat every m_sleep milliseconds. The Listener thread
 * receives headline batches from m_channel and passes each batch to observers as a
 * ProfileHeadlines. Both threads read m_profile, m_backfill and m_heartbeat, and each stops once
 * its own thread reference is nulled. deleteProfile and changeProfile stop both threads and tell
 * observers about the change, PROFILE_EMPTY or the new profile, before init restarts them.
 */
package gari.news;

import gari.net.TimeoutException;
import gari.util.ExtendedEnumeration;

import java.io.IOException;
import java.util.Observable;
import java.util.Observer;

import org.apache.log4j.Logger;

/*
SINOPSIS:
Keeps a profile alive while observers are attached: the first observer starts the drain and the
listener, and when no observer is left the drain is stopped.
 */
public class ProfileManager extends Observable {
    private static final Logger logger = Logger.getLogger(ProfileManager.class);
    /**
     * Built with new String, so a reference comparison matches only this object and never the
     * interned literal "EMPTY".
     */
    public static final String PROFILE_EMPTY = new String("EMPTY");
    Profile m_profile;
    /**
     * Kept from the first profile so that changeProfile can give each replacement the same number.
     */
    int m_profile_number;
    NewsChannel m_channel;
    private Heartbeat m_heartbeat;
    /**
     * Milliseconds between keep-alives, recomputed whenever the drain frequency changes.
     */
    int m_sleep;
    /**
     * True until the Listener's first batch: that batch is marked as backfill and keep-alives ask
     * for old history.
     */
    boolean m_backfill;
    Timer m_timer;
    Listener m_listener;
    /**
     * Drain frequency 1 second, and drain immediately turns true again after the three-argument
     * constructor set it false.
     */
    public ProfileManager(Profile profile, NewsChannel channel) {
        this(profile, channel, 1);
        m_heartbeat.setDrainImmediately(true);
    }
    public ProfileManager(Profile profile, NewsChannel channel, int drainfrequency) {
        m_profile = profile;
        m_profile_number = profile.getNumber();
        m_channel = channel;
        m_heartbeat = new Heartbeat();
        // Arguments are cast to short, so values outside the short range wrap.
        m_heartbeat.setDrainFreq((short)drainfrequency, (short)0); 		//seconds, milliseconds
        m_heartbeat.setNumberOfDrains((short)80);
        m_heartbeat.setDrainImmediately(false);
    }
    /**
     * m_backfill and m_sleep are set before the threads start because both threads read them at
     * once. init does not stop running threads, so callers stop them first.
     */
    protected void init() {
        // A new profile never backfills, whatever its own backfill setting says.
        m_backfill = m_profile.getIsNew() ? false : m_profile.getBackfill();
        m_heartbeat.setRetrieveOldHistory(m_backfill);
        m_sleep = calculate_sleep();
        m_listener = new Listener();
        startDrain();
    }
    public Profile getProfile() {
      return m_profile;
    }
    private int calculate_sleep() {
        // In milliseconds, as getDrainFreq is. The cast to long truncates before Math.round, so the
        // fraction is dropped. For example, 1000 * 80 * .75 gives 60000, and 3 * 3 * .75 = 6.75 gives 6.
        return Math.round((long)(m_heartbeat.getDrainFreq()*m_heartbeat.getNumberOfDrains()*.75));
    }
    /**
     * An interrupt during the one-second pause is ignored and the drain restarts anyway.
     */
    public void restartDrain() {
      stopDrain();
      m_heartbeat.setRetrieveOldHistory(false);
      try{Thread.sleep(1000);}catch(InterruptedException ie) {}
      startDrain();
    }
    /**
     * The Timer starts its thread in its constructor, so building it begins the keep-alives.
     */
    public void startDrain() {
        if(m_timer!=null) {m_timer.stop();m_timer=null;}
        m_timer = new Timer();
    }
    /**
     * The timer is stopped before the last keep-alive, which is sent with a newly built Heartbeat
     * rather than m_heartbeat. An IOException is only logged.
     */
    public void stopDrain() {
        if (m_profile != null)
            logger.debug("Stopping profile drain for profile " + m_profile.getName() + " (" + m_profile.getNumber() + ")");
        Heartbeat heartbeat = new Heartbeat();
        if(m_timer!=null) {m_timer.stop(); m_timer=null;}
        if(m_profile!=null) { //Its Possible, see @deleteProfile()
          try {
              m_profile.doProfileKeepAlive(heartbeat, m_channel);
          } catch (IOException ioe) {
              logger.error("Failed during STOP profile \"keepalive\": \n"+ m_profile+"\n"+ioe);
          }
        }
    }
    /**
     * Errors from the server delete are ignored. Nulling m_profile also ends the Timer loop, and
     * observers then get PROFILE_EMPTY.
     */
    public synchronized void deleteProfile() {
        if(m_timer!=null) m_timer.stop();
        if(m_listener!=null) m_listener.stop();
        try {
            m_profile.doDeleteProfile(m_channel); //Delete profile on server
        } catch (IOException exc) {}
        m_profile=null;
        notifyObservers(PROFILE_EMPTY);
    }
    /**
     * The new profile takes the old number so it is sent in the same slot. Observers get it before
     * init starts fresh threads, even if there are no observers.
     */
    public synchronized void changeProfile(Profile profile) {
      if(m_timer!=null) m_timer.stop();
      if(m_listener!=null) m_listener.stop();
      profile.setNumber(m_profile_number);
      m_profile=profile;
      try {
          m_profile.doSetProfile(m_channel);
      } catch (IOException exc) {}
      notifyObservers(m_profile);
      init();

    }
    /**
     * Observable ignores an observer that is already present, so the count stays the same and init
     * runs only for the first observer.
     */
    public void addObserver(Observer o) {
        super.addObserver(o);
        if(countObservers()==1) {
            init();
        }
    }
    /**
     * The last removal sends the final keep-alive through stopDrain and ends the Listener.
     */
    public void deleteObserver(Observer o) {
        super.deleteObserver(o);
        if(countObservers()==0) {
            stopDrain();
            if(m_listener!=null) {m_listener.stop();m_listener=null;}
        }
    }
    /**
     * Unlike removing the last observer one at a time, this sends no final keep-alive.
     */
    public void deleteObservers() {
        super.deleteObservers();
        if(m_timer!=null) {m_timer.stop();m_timer=null;}
        if(m_listener!=null) {m_listener.stop();m_listener=null;}
    }
    public void notifyObservers(Object obj) {
        // Observable notifies only after setChanged, and clears the flag once it has notified.
        setChanged();
        super.notifyObservers(obj);
    }
    public void setDrainFreq(int sec, int millisec) throws IllegalArgumentException {
        m_heartbeat.setDrainFreq((short)sec,(short)millisec);
        // A running Timer reads m_sleep at each sleep, so the new period applies from its next
        // pass.
        m_sleep = calculate_sleep();
    }
    public void setDrainImmediately(boolean value) {
        m_heartbeat.setDrainImmediately(value);
    }
    class Timer implements Runnable {
        /**
         * Created in the field initializer and started by the constructor. start() creates a
         * thread only after stop() has nulled this one.
         */
        Thread mm_thread = new Thread(this,"ProfileManager:Timer");
        public Timer() {
            mm_thread.start();
        }
        public void start() {
            if(mm_thread==null) {
                mm_thread = new Thread(this,"ProfileManager:Timer");
                mm_thread.start();
            }
        }
        public void run() {
            while(mm_thread != null && m_profile != null) {
                try {
                    logger.debug("Doing profile keep alive");
                    // Set again on each pass so the keep-alive follows m_backfill, which the
                    // Listener clears after the first batch.
                    m_heartbeat.setRetrieveOldHistory(m_backfill);
                    try {
                        m_profile.doProfileKeepAlive(m_heartbeat, m_channel);
                    } catch(IOException ioe) {
                        // Logged; the next keep-alive still waits its sleep.
                        logger.error("Failed during profile keepalive: \n"+ m_profile+"\n"+ioe);
                    }
                    Thread.sleep(m_sleep);
                } catch(InterruptedException ite) {
                    // Stops this Timer only: m_timer may already hold its replacement.
                    stop();
                }
     }
     logger.debug("end of run " + this);
      }
      public void stop() {
    // The interrupt breaks a running sleep, and nulling the reference ends the loop.
    if (mm_thread!=null) {mm_thread.interrupt();mm_thread=null;}
      }
    }
    public class Listener implements Runnable {
        Thread mm_thread = new Thread(this,"ProfileManager:Listener");
        public Listener() {
            mm_thread.start();
        }
        public void start() {
            if(mm_thread==null) {
                mm_thread = new Thread(this,"ProfileManager:Listener");
                mm_thread.start();
            }
        }
        public void run() {
            HeadlineAnswer headlines = null;
            ProfileHeadlines p_headlines = null;
            while(mm_thread != null) {
                try {
                    // A receive that times out throws TimeoutException, which only loops again, so
                    // stop() is seen at least once per timeout.
                    headlines = new HeadlineAnswer(m_channel.receive(500));
                    p_headlines = new ProfileHeadlines(headlines,m_backfill);
                    // The Timer reads this flag too, so later keep-alives stop asking for old
                    // history.
                    m_backfill=false; // backfill only once!
                    if (logger.isDebugEnabled()) {
                        ExtendedEnumeration elements = headlines.getElements();
                        while (elements.hasMoreElements()) {
                            Headline headline = (Headline) elements.nextElement();
                            logger.debug("ProfileManager('" + m_profile.getName() + "'):\t" + headline.getResourceID().toString());
                        }
                        headlines.getElements().resetIndex();
                    }
                    notifyObservers(p_headlines);
                } catch(TimeoutException cto) {
                    // nothing received within the receive timeout
                } catch(IOException ioe) {
                    logger.error(ioe);
                } catch(NewsException wbe) {
                    logger.error(wbe);
                }
                // Yields between receives unless stop() was called.
                if(mm_thread!=null) { Thread.yield();}
            }
            logger.debug("end of run " + this);
        }
        public void stop() {
            if(mm_thread!=null) {mm_thread.interrupt();mm_thread=null;}
        }
    }
}
