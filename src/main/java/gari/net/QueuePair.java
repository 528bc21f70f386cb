package gari.net;

/**
 * A channel's own inbound queue and the outbound queue it shares with the other channels.
 */
class QueuePair {
	final MessageQueue m_in_queue;
	final MessageQueue m_out_queue;

	QueuePair(MessageQueue in_queue, MessageQueue out_queue) {
		m_in_queue = in_queue;
		m_out_queue = out_queue;
	}
}
