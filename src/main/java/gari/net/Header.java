package gari.net;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Random;

/**
 * The 25-byte header in front of every QuiP packet: the random (seconds, 4 bytes), channel,
 * port, account number and command (2 bytes each), flags (1), sequence number and payload length
 * (4 each), and a checksum (4), the sum of the 21 bytes before it.
 * <p>
 * A client's header goes out encoded: every byte after the random is XORed with the key, the
 * random formatted as a date. Headers from the server come plain.
 */
public class Header {
	static final int SIZE = 25;
	private static final int CHECKED_SIZE = 21;
	private static final Random s_random = new Random();

	private short m_channel;
	private short m_port;
	private short m_account_no;
	private short m_command;
	private byte m_flags;
	private int m_sequence_no;
	private int m_length;
	private int m_random;

	/**
	 * The header of a message going out on the channel, for the channel's client account.
	 */
	Header(Channel channel, short command, byte flags, int length) {
		m_channel = channel.getChannelNumber();
		m_port = channel.getPort();
		m_account_no = channel.getQuipClient().getAccountNumber();
		m_command = command;
		m_flags = flags;
		m_length = length;
		m_random = s_random.nextInt(Integer.MAX_VALUE);
	}

	/**
	 * Reads a header received from the server.
	 * 
	 * @throws InvalidCheckSumException
	 *             when the checksum does not match.
	 */
	Header(byte[] bytes) throws IOException, InvalidCheckSumException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
		m_random = in.readInt();
		m_channel = in.readShort();
		m_port = in.readShort();
		m_account_no = in.readShort();
		m_command = in.readShort();
		m_flags = in.readByte();
		m_sequence_no = in.readInt();
		m_length = in.readInt();
		if (in.readInt() != checksum(bytes))
			throw new InvalidCheckSumException("Invalid header checksum: " + this);
	}

	private static int checksum(byte[] bytes) {
		int sum = 0;
		for (int i = 0; i < CHECKED_SIZE; i++)
			sum += bytes[i] & 0xff;
		return sum;
	}

	/**
	 * The header as it goes out, encoded with the key.
	 */
	byte[] transmitHeader(String key) {
		ByteBuffer buffer = ByteBuffer.allocate(SIZE);
		buffer.putInt(m_random).putShort(m_channel).putShort(m_port).putShort(m_account_no)
				.putShort(m_command).put(m_flags).putInt(m_sequence_no).putInt(m_length);
		byte[] bytes = buffer.array();
		buffer.putInt(checksum(bytes));
		for (int i = 4; i < SIZE; i++)
			bytes[i] ^= key.charAt((i - 4) % key.length());
		return bytes;
	}

	public short getChannel() {
		return m_channel;
	}

	public short getAccountNo() {
		return m_account_no;
	}

	public short getCommand() {
		return m_command;
	}

	public byte getFlags() {
		return m_flags;
	}

	void setFlags(byte flags) {
		m_flags = flags;
	}

	void setSequenceNo(int sequence_no) {
		m_sequence_no = sequence_no;
	}

	public int getLength() {
		return m_length;
	}

	public int getRandom() {
		return m_random;
	}

	public String toString() {
		return "Header: channel " + m_channel + " port " + m_port + " account " + m_account_no + " command " + m_command
				+ " flags " + m_flags + " sequence " + m_sequence_no + " length " + m_length + "\n";
	}
}
