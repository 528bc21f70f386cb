package gari.net;

/**
 * Class used to encapsulate information about events sent by a quip client and
 * directed towards a QuipEventListener
 */
public class QuipEvent {

	/** Client got disconnected, typically due to a networking problem */
	public static final int DISCONNECT = 0;

	/** Client has established a connection to the server */
	public static final int CONNECT = 1;

	/** Client has reconnected to the server */
	public static final int RECONNECT = 2;

	/** Client has failed to reconnect to the server */
	public static final int RECONNECT_FAILED = 3;

	/** Server did not return the ping from the client */
	public static final int PING_FAILED = 4;

	/** Server did return the ping from the client */
	public static final int PING_SUCCESS = 5;

	/**
	 * A login was detected for your account, this one was dropped. Your account
	 * is now suspended.
	 */
	public static final int DUPLICATE_LOGIN = 6;

	/**
	 * A login was detected for your account, but the number of maximum
	 * connections were reached. This login is not acknowledged.
	 */
	public static final int MAX_CONNECTIONS = 7;

	/** The server reported a system error. */
	public static final int SYSTEM_ERROR = 8;

	/** The type of event */
	int m_type;

	/** Message associated with Event */
	String m_msg = null;

	/**
	 * Can be -1 when the event fires before any account is set.
	 */
	short m_acctno;
	String m_identifier = null; // uniquely identifies your
								// user to the provider

	/**
	 * Constructor for event type that does not have message attached
	 * 
	 * @param type
	 *            Type of event being created
	 * @param acctno
	 *            Account number
	 * @param identifier
	 *            Identifier of the client
	 */
	public QuipEvent(int type, short acctno, String identifier) {
		this(type, acctno, identifier, null);
	}

	/**
	 * Constructor for event type that have message attached
	 * 
	 * @param type
	 *            Type of event being created
	 * @param acctno
	 *            The account number for this client
	 * @param identifier
	 *            Identifier of the client
	 * @param msg
	 *            Message associated with the event
	 */
	public QuipEvent(int type, short acctno, String identifier, String msg) {
		m_type = type;
		m_acctno = acctno;
		m_msg = msg;
		m_identifier = identifier;
	}

	/**
	 * Returns the Quip event type.
	 * 
	 * @return The type for this event.
	 */
	public int getType() {
		return m_type;
	}

	/**
	 * Returns the client's Quip account number.
	 * 
	 * @return The client's account number.
	 */
	public short getAccountNumber() {
		return m_acctno;
	}

	/**
	 * Returns an optional message attached to the event.
	 * 
	 * @return The message if there's one, null otherwise.
	 */
	public String getMessage() {
		return m_msg;
	}

	public String getIdentifier() {
		return m_identifier;
	}

	/**
	 * The account number and identifier are left out of this text.
	 */
	public String toString() {
		return "QuipEvent: Type = " + m_type
				+ (m_msg != null ? " Msg = " + m_msg : "");
	}

}
