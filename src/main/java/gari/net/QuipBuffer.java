package gari.net;

/**
 * The payload of one QuiP message: the request text a client sends, or the bytes of an answer.
 */
public class QuipBuffer {
	private byte[] m_bytes;

	public QuipBuffer(String text) {
		this(text.getBytes());
	}

	public QuipBuffer(byte[] bytes) {
		m_bytes = bytes;
	}

	/**
	 * Holds exactly getSize() bytes.
	 */
	public byte[] getBytes() {
		return m_bytes;
	}

	public int getSize() {
		return m_bytes.length;
	}

	/**
	 * Requests built from text carry command 0; -1 is reserved for the server's error text.
	 */
	public short getCommand() {
		return 0;
	}

	public String toString() {
		return new String(m_bytes);
	}
}
