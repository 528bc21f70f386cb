package gari.net;

import java.io.IOException;

/**
 * One conversation with the server over a QuipClient. The server answers on the channel number a
 * request came in on; each channel holds one number until it is collected.
 */
public class Channel {
	private QuipClient m_client;
	private short m_port;
	private QueuePair m_queues;
	private short m_channel_no;

	public Channel(QuipClient client, short port) throws QuipException {
		m_client = client;
		m_port = port;
		m_queues = client.getQueuePair();
		m_channel_no = client.popChannelNumber(m_queues);
	}

	public QuipClient getQuipClient() {
		return m_client;
	}

	public short getChannelNumber() {
		return m_channel_no;
	}

	public short getPort() {
		return m_port;
	}

	/**
	 * Queues the buffer for sending with the default header flags.
	 */
	public void send(QuipBuffer buffer) throws IOException {
		push(new QuipMessage(buffer, this));
	}

	public void send(QuipBuffer buffer, byte flags) throws IOException {
		push(new QuipMessage(buffer, this, flags));
	}

	private void push(QuipMessage message) throws IOException {
		try {
			m_queues.m_out_queue.push(message);
		} catch (FullQueueException e) {
			throw new IOException("Send queue is full.");
		}
	}

	/**
	 * Waits up to ms milliseconds for the next answer on this channel; 0 waits without limit.
	 * 
	 * @throws TimeoutException
	 *             when nothing came in time.
	 */
	public QuipBuffer receive(int ms) throws IOException {
		try {
			return new QuipBuffer(m_queues.m_in_queue.pop(ms).getData());
		} catch (EmptyQueueException e) {
			throw new TimeoutException("No answer within " + ms + " ms.");
		}
	}

	/**
	 * Waits without limit for the next answer on this channel.
	 */
	public QuipBuffer receive() throws IOException {
		return receive(0);
	}

	@Override
	protected void finalize() throws Throwable {
		// The number goes back to the client's pool once nothing holds the channel.
		m_client.pushChannelNumber(this);
		super.finalize();
	}
}
