package gari.net;

/**
 * Thrown when a Quip protocol operation fails.
 */
public class QuipException extends Exception {

	public QuipException() {
		super();
	}

	/**
	 * what becomes the message returned by getMessage().
	 */
	public QuipException(String what) {
		super(what);
	}
}
