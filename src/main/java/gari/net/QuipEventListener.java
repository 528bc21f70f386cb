package gari.net;

import java.util.EventListener;

/**
 * Interface to implement if you want to receive QuipEvents from a QuipClient
 */
public interface QuipEventListener extends EventListener {
	/**
	 * Runs on the thread that fired the event, often the client's watchdog or receiver, so
	 * blocking here stalls that thread.
	 */
	public void QuipEventNotification(QuipEvent event);
}
