package gari.net;

/**
 * The queue of QuipMessages between the channels and the sequencer.
 */
class MessageQueue extends BoundedQueue<QuipMessage> {
	MessageQueue(int capacity) {
		super(capacity);
	}
}
