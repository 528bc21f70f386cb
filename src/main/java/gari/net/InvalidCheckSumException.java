package gari.net;

/**
 * Thrown when a received packet header does not match its checksum.
 */
public class InvalidCheckSumException extends QuipException {
	public InvalidCheckSumException(String what) {
		super(what);
	}
}
