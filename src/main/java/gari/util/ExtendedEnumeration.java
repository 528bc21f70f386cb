package gari.util;

import java.util.Enumeration;

/**
 * That interface extends Enumeration to add some capability
 */
public interface ExtendedEnumeration extends Enumeration {
	/**
	 * reset the index of the enumeration.
	 */
	public void resetIndex();

	/**
	 * @return the number of elements in the enumeration.
	 */
	public int count();
}
