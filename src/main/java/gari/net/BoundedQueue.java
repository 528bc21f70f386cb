package gari.net;

import java.util.LinkedList;

/**
 * A first-in first-out queue of fixed capacity, handed between the client's threads.
 */
class BoundedQueue<T> {
	private final LinkedList<T> m_items = new LinkedList<T>();
	private final int m_capacity;

	BoundedQueue(int capacity) {
		m_capacity = capacity;
	}

	synchronized void push(T item) {
		if (m_items.size() >= m_capacity)
			throw new FullQueueException();
		m_items.addLast(item);
		notifyAll();
	}

	/**
	 * Takes the oldest element, waiting SLEEP_TIME for one when the queue is empty, so that the
	 * polling threads do not spin.
	 */
	synchronized T pop() throws EmptyQueueException {
		return pop(QuipClient.SLEEP_TIME);
	}

	/**
	 * Takes the oldest element, waiting up to ms milliseconds for one; 0 waits without limit. An
	 * interrupt ends the wait as if the time had run out.
	 */
	synchronized T pop(long ms) throws EmptyQueueException {
		long deadline = System.currentTimeMillis() + ms;
		try {
			while (m_items.isEmpty()) {
				long left = deadline - System.currentTimeMillis();
				if (ms != 0 && left <= 0)
					throw new EmptyQueueException();
				wait(ms == 0 ? 0 : left);
			}
		} catch (InterruptedException e) {
			throw new EmptyQueueException();
		}
		return m_items.removeFirst();
	}
}
