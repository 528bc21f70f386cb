/*
 * Checked exception thrown when a fixed-size list has no free slot.
 */
package gari.util;

public class OverFlowException extends Exception {
	public OverFlowException() {
		super();
	}

	public OverFlowException(String msg) {
		super(msg);
	}
}
