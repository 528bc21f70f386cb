package gari.net;

/**
 * The client's sequencer: besides the message queues it holds the packets received from the
 * socket and the packets waiting to be transmitted.
 */
class ClientSequencer extends Sequencer {
	BoundedQueue<QuipPacket> m_receive_queue = new BoundedQueue<QuipPacket>(QuipClient.PACKET_QUEUE_SIZE);
	BoundedQueue<QuipPacket> m_transmit_queue = new BoundedQueue<QuipPacket>(QuipClient.PACKET_QUEUE_SIZE);
}
