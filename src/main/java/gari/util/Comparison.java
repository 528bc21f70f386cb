/*
 * Ordering tests that OrderedFixedList uses to place each added element.
 */
package gari.util;

public interface Comparison {
	public boolean lessthan(Object s);

	public boolean greaterthan(Object s);
}
