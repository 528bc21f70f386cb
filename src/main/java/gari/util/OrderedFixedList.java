package gari.util;

import org.apache.log4j.Logger;

/**
 * The OrderedFixedList class is the equivalent class to FixedSizeList, except
 * that it's an ordered list using Comparison interface
 * 
 */

public class OrderedFixedList extends FixedSizeList {
	private static final Logger logger = Logger.getLogger(OrderedFixedList.class);

	/**
	 * The implicit super() gives FixedSizeList's default capacity of 50.
	 */
	public OrderedFixedList() {
	}

	public OrderedFixedList(int size) {
		super(size);
	}

	/**
	 * add an object to the list, before the first element it is not greater
	 * than.
	 * 
	 * @param obj
	 *            the element to add
	 */
	public synchronized void add(Comparison obj) throws OverFlowException {
		int current, prev;
		prev = head;

		// The walk stops at the first element obj is not greater than, so a new element goes
		// before equal ones.
		for (current = head; current != -1 && bucket[current] != null
				&& obj.greaterthan(bucket[current]); prev = current, current = link[current])
			;

		// get a free position
		int pos = nextFree(tail);

		bucket[pos] = obj;
		link[pos] = -1;

		if (current == head) {
			// If pos reuses the head slot, the chain ends there; otherwise the new head links to
			// the old one.
			link[pos] = (pos == head ? -1 : head);
			head = pos;
		} else if (current == -1) {
			link[prev] = pos;
			link[pos] = current;
			tail = pos;
		} else {
			link[prev] = pos;
			link[pos] = current;
		}
		size++;
	}

	/**
	 * Objects reaching this overload are logged and dropped. The overload is chosen by declared
	 * type, so a Comparison typed as Object lands here.
	 */
	public synchronized void add(Object obj) throws OverFlowException {
		logger.info("Object not Comparison added");
		return;
	}
}
