package gari.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * The FixedSizeList class is the equivalent class to Vector, except without
 * the need of extend capacity.
 * 
 */

public class FixedSizeList {

	/**
	 * default size of list
	 * 
	 */
	protected static final int DEFAULT_SIZE = 50;

	/**
	 * indices to the head and tail of list
	 */
	protected int head;
	protected int tail;

	/**
	 * link[i] is the slot after i, and -1 ends the chain. A null bucket entry marks a free slot.
	 */
	protected int[] link;
	protected Object[] bucket;

	protected int size;

	/**
	 * default constructor
	 * 
	 */
	public FixedSizeList() {
		this(DEFAULT_SIZE);
	}

	/**
	 * constructor
	 * 
	 * @param size
	 */
	public FixedSizeList(int size) {
		// Capacity must be at least 1, because reset() writes link[0].
		reset(size);
	}

	/**
	 * add an object at the end of the list.
	 * 
	 * @param obj
	 *            the element to add
	 */
	public synchronized void add(Object obj) throws OverFlowException {
		// get a free position
		int pos = nextFree(tail);

		// add object to bucket
		bucket[pos] = obj;
		// On an empty list pos equals tail, so link[pos] = -1 must come after this line to end the
		// chain.
		link[tail] = pos;
		link[pos] = -1;
		tail = pos;
		size++;
	}

	/**
	 * remove an object from the list.
	 * 
	 * @param obj
	 *            the element to remove
	 */
	public synchronized void remove(Object obj) {
		int current, prev;
		prev = head;

		// The walk stops at the chain end, at an empty head slot, or at the first equal element.
		// prev trails one slot behind.
		for (current = head; current != -1 && bucket[current] != null
				&& !bucket[current].equals(obj); prev = current, current = link[current]) {
		}
		if (current == -1 || bucket[current] == null) {
			throw new NoSuchElementException("Element not found in list");
		}

		// remove object
		if (current == head) // element at head
		{
			// Removing the only element leaves head in place. Its slot becomes null, which marks
			// the list empty.
			head = (link[current] == -1 ? current : link[current]);
		} else if (current == tail) // element at tail
		{
			tail = prev;
		}

		// When current is head, prev is head too, so this line leaves link[prev] as it was.
		link[prev] = link[current];
		link[current] = -1;
		bucket[current] = null;
		size--;
	}

	/**
	 * flush the list of all elements
	 * 
	 */
	public synchronized void flush() {
		// Capacity stays the same, and all arrays are reallocated.
		reset(length());
	}

	/**
	 * get size of list, i.e. number of elements added.
	 * 
	 * @return number of element in list.
	 */
	public synchronized int size() {
		return size;
	}

	/**
	 * get length of list, i.e. alloted length of bucket
	 * 
	 * @return length of list.
	 */
	public synchronized int length() {
		return bucket.length;
	}

	/**
	 * return an enumerator for that list
	 * 
	 * @return enumerator for list
	 */
	public synchronized Enumeration getEnumerator() {
		return new Enumerator();
	}

	/**
	 * reset list for a new size. added elements are lost.
	 * 
	 * @param size
	 *            new size of list.
	 */
	protected synchronized void reset(int size) {
		head = 0;
		tail = 0;
		link = new int[size];
		bucket = new Object[size];
		this.size = 0;

		// An empty list is a head slot with no successor.
		link[head] = -1;
	}

	/**
	 * get next free position in table, starting at pos and looping back to
	 * the beginning.
	 * 
	 * @param pos
	 * @return next free position.
	 * @exception OverFlowException
	 *                throw if list is full.
	 */
	protected int nextFree(int pos) throws OverFlowException {
		int i;
		// The search runs from pos to the end, then wraps. With length 5 and pos 3 the order is
		// 3,4,0,1,2.
		for (i = pos; i < link.length; i++) {
			if (bucket[i] == null)
				return i;
		}
		for (i = 0; i < pos; i++) {
			if (bucket[i] == null)
				return i;
		}
		throw new OverFlowException("No room in list");
	}

	/**
	 * Inner class to reprensent the enumerator on the list, starting at head.
	 */
	class Enumerator implements Enumeration {
		int current;

		/** default constructor. */
		public Enumerator() {
			current = head;
		}

		/**
		 * return if there is more elements in the list.
		 * 
		 * @return true s list not exhausted
		 */
		public boolean hasMoreElements() {
			// A null bucket at current means the list is empty. These methods are not synchronized
			// and read the live arrays.
			return (current != -1 && bucket[current] != null);
		}

		/**
		 * return next element in list.
		 * 
		 * @return object value of current location
		 */
		public Object nextElement() {
			int prev;

			if (hasMoreElements() == false) {
				throw new NoSuchElementException("No more elements in list");
			}
			prev = current;
			current = link[prev];
			return bucket[prev];
		}
	}

}
