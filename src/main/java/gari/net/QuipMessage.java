package gari.net;

/**
 * A Quip Message is what the internal QuipChannel Queues use to sort the
 * packets that come in.
 */
public class QuipMessage {
	/**
	 * The Channel used to build or extract the data from QuipBuffer
	 */
	private Channel m_channel;

	/**
	 * The port number used to build or extract the data from QuipBuffer
	 */
	private int m_port;

	/**
	 * The Packet header thats stores all of the channel numbers, message id
	 * numbers, and more information
	 */
	private Header m_header = null;

	/**
	 * The Quip buffer storing the data of the packet in a byte array
	 */
	private QuipBuffer m_buffer = null;

	/**
	 * Constructor for the QuipMessage that uses the default header flags.
	 * 
	 * @param buff
	 *            buffer holding the data in the outgoing packet
	 * @param channel
	 *            channel to be used to send the packet
	 */
	protected QuipMessage(QuipBuffer buff, Channel channel) {
		// Outgoing messages use flags 24 unless the caller supplies its own.
		this(buff, channel, (byte) 24);
	}

	/**
	 * Constructor for the QuipMessage
	 * 
	 * @param buff
	 *            buffer holding the data in the outgoing packet
	 * @param channel
	 *            channel to be used to send the packet
	 * @param flags
	 *            flags defining the packet header
	 */
	protected QuipMessage(QuipBuffer buff, Channel channel, byte flags) {
		// The header takes its command and length from buff, so buff must be complete before the
		// message is built.
		m_header = new Header(channel, buff.getCommand(), flags, buff.getSize());
		m_buffer = new QuipBuffer(buff.getBytes());
		m_channel = channel;
		// The port is read from the channel once, at construction.
		m_port = channel.getPort();
	}

	/**
	 * Constructor for the QuipMessage that will get the header from the packet
	 * and the buffer
	 * 
	 * @param message_packet
	 *            the packet from the incoming packets queueu to gain
	 *            information from
	 */
	protected QuipMessage(QuipPacket message_packet) {
		// Inbound messages have no channel, so toString() shows "NO CHANNEL DEFINED" and port 0.
		m_channel = null;
		m_port = 0;
		m_buffer = new QuipBuffer(message_packet.getData());
		// The packet's header object is used directly. Changes through either one are visible to
		// both.
		m_header = message_packet.getHeader();
	}

	/**
	 * Gets the header for this QuipChannel Message.
	 * 
	 * @return The packet header
	 */
	protected Header getHeader() {
		return m_header;
	}

	/**
	 * Gets the data stored in the buffer as a simple array of bytes.
	 * 
	 * @return the array of bytes stored in the quip buffer
	 */
	protected byte[] getData() {
		return m_buffer.getBytes();
	}

	/**
	 * Get a string representation of the quip message.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("\nQuipMessage:channel:"
				+ (m_channel == null ? "NO CHANNEL DEFINED" : m_channel
						.toString()) + "\n");
		sb.append("Packet Header Acctno:" + m_header.getAccountNo() + "\n");
		sb.append("Packet Header Channel:" + m_header.getChannel() + "\n");
		sb.append("QuipMessage:Desination port : " + m_port + "\n");
		return sb.toString();
	}
}
