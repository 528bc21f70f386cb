package gari.net;

/**
 * Thrown when all of a client's channels are in use.
 */
public class NoChannelException extends QuipException {
	public NoChannelException(String what) {
		super(what);
	}
}
