package gari.net;

import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.util.Random;

import javax.swing.event.EventListenerList;

import org.apache.log4j.Logger;

/**
 * The QuipClient class starts the network communication with the server to
 * insure a valid connection using the appropriate protocol. This class accepts
 * parameters to identify the server, the virtual account, the port number, and
 * proxy configuration information if necessary.
 * <p>
 * There can be only a max of 512 channels open at any one time. Channel 0 is
 * reserved for the server admin channel.
 */
public class QuipClient {
	private static final Logger logger = Logger.getLogger(QuipClient.class);

	/**
	 * Valid product codes are 0 to 8, both ends included.
	 */
	static final int MAX_CLIENT_APP_CODE = 8; // inclusive
	static final int MESSAGE_QUEUE_SIZE = 5000;
	static final int PACKET_QUEUE_SIZE = 5000;
	/**
	 * Valid slots run 1 to 511, because slot 0 is the admin channel and popChannelNumber never
	 * hands it out.
	 */
	static final int MAX_CHANNELS = 512; // exclusive
	static final int PING_RESPONSE_THRESHOLD = 10000; // 10 secnds
	/**
	 * Four failed pings in a row make the watchdog reconnect. At one ping per 15 s cycle, plus up
	 * to 10 s waiting for each reply, that is about 100 s.
	 */
	static final int NO_PING_THRESHOLD = 4; // 4 unsuccessful
	static final int WATCHDOG_FREQUENCY = 15000; // Frequency at which the
													// watchdog is activated.
													// Time in milliseconds[15
													// secnds]
	static final int SLEEP_TIME = 100; // time in milliseconds[0.1 secnds]
	static final short QUIP_SVR_ADMIN_CHANNEL = 0;
	static final String QUIP_ADM_ERROR_SUSPEND_ACCT = "ERROR 100:";
	static final String QUIP_ADM_ERROR_MAX_CONN = "ERROR 101:";
	static final String QUIP_ADM_ERROR_SYSTEM = "ERROR 102:";

	/**
	 * Narrowed to short, 0xFFFF is -1. That is the initial m_account_no, and the watchdog does not
	 * ping for it.
	 */
	protected static final int LOGIN_ACCOUNT_NUMBER = 0xFFFF; // default
																// account
																// number
																// when
																// initially
																// logging
																// in
	protected static final short CUSTAPI_QUIP_HANDLE = 5;

	private InetAddress m_server_address;

	/**
	 * -1 means no account set yet. The watchdog skips pinging while the number is -1 or 0.
	 */
	private short m_account_no = -1;

	private short m_port;

	private short m_product_code;

	private QuipSocket m_quipsocket = null;

	private boolean m_connected = false;
	/*
	 * proxy data used for connecting to the server, null if not using a proxy
	 */
	private ProxyData m_proxy = null;
	/*
	 * use for closing the streams and device drivers silently and not
	 * generating useless error message.
	 */
	private boolean m_shuttingDown = false;

	private String m_identifier = null; // uniquely identifies
										// your user to the provider
	protected ClientSequencer m_sequencer;

	/**
	 * Indexed by channel number. A null slot means the channel is free, and packets arriving for
	 * it are dropped.
	 */
	private QueuePair m_channels[] = new QueuePair[MAX_CHANNELS];

	private int noPing = 0;

	// The registered event listeners
	private EventListenerList listenerList = new EventListenerList();

	/**
	 * Flag telling the transmitter that the next packet sent must ask the
	 * server to resync.
	 */
	boolean m_resync_needed;

	private WatchDog m_watchdog_thread = null;

	private SendDequeuer m_s_dequeuer_thread = null;

	private ReceiveDequeuer m_r_dequeuer_thread = null;

	private Transmitter m_transmit_thread = null;

	private Receiver m_receive_thread = null;

	/**
	 * Creates a connection to the server without using a proxy.
	 * 
	 * @param product_code
	 *            the remote code for the client product.
	 * @param server_address
	 *            the QUIP[gari[Protocol]] server address.
	 * @param port
	 *            the port number for the quip protocol.
	 * @param account_no
	 *            user account number.
	 * @throws QuipException
	 *             quip protocol exception.
	 */
	protected QuipClient(short product_code, InetAddress server_address,
			short port, short account_no) throws QuipException {
		this(product_code, server_address, port, account_no, null);
	}

	/**
	 * Creates a new client connection to the quip server.
	 * 
	 * @param product_code
	 *            the remote code for the client product
	 * @param server_address
	 *            the QUIP[gari[Protocol]] server address
	 * @param port
	 *            the port number for the quip protocol.
	 * @param account_no
	 *            user account number.
	 * @param proxyData
	 *            ProxyData for initiating the connection through a proxy
	 *            server.
	 * @throws QuipException
	 *             quip protocol exception.
	 */
	protected QuipClient(short product_code, InetAddress server_address,
			short port, short account_no, ProxyData proxyData)
			throws QuipException {
		// Checked before any socket is opened, so a reserved account never reaches the network.
		if (account_no == 0)
			throw new QuipException("Reserved account number.");

		logger.info("Connecting to " + server_address.toString());
		// An out-of-range code throws IllegalArgumentException here, also before connecting.
		setProductCode(product_code);

		// Establish the connection with the server
		try {
			if (proxyData == null) {
				m_quipsocket = QuipSocket.getQuipSocket(server_address, port);
			} else {
				m_quipsocket = QuipSocket.getQuipSocket(server_address, port,
						proxyData);
			}
		} catch (IOException e) {
			// failed to connect, no exception is thrown to the caller
			logger.error(e.getMessage());
			// The object is still returned. isConnected() reports false, no threads or watchdog
			// run, and m_sequencer stays null, so nothing retries the connection.
			m_quipsocket = null;
			return;
		}

		// The sequencer must exist before setServer, which resets it.
		m_sequencer = new ClientSequencer();
		// Also sets m_resync_needed, so the first packet sent carries the resync flag.
		setServer(server_address, account_no);

		m_port = port;

		m_proxy = proxyData; // if null not using proxy server.

		// Start threads
		m_receive_thread = new Receiver();
		m_receive_thread.start();
		m_receive_thread.setPriority(Thread.NORM_PRIORITY + 1);

		m_transmit_thread = new Transmitter();
		m_transmit_thread.start();
		m_transmit_thread.setPriority(Thread.NORM_PRIORITY + 1);

		m_r_dequeuer_thread = new ReceiveDequeuer();
		m_r_dequeuer_thread.start();
		m_r_dequeuer_thread.setPriority(Thread.NORM_PRIORITY + 1);

		m_s_dequeuer_thread = new SendDequeuer();
		m_s_dequeuer_thread.start();
		m_s_dequeuer_thread.setPriority(Thread.NORM_PRIORITY + 1);
		Thread.yield();

		// Start the watchdog thread last. The nature of thread scheduling makes
		// it probable that
		// the sequencer threads actually start first anyway:
		m_watchdog_thread = new WatchDog();
		// The watchdog sleeps one full WATCHDOG_FREQUENCY before its first check.
		m_watchdog_thread.start();
		m_watchdog_thread.setPriority(Thread.NORM_PRIORITY);

		// CONNECT fires before m_connected is set, so a listener calling isConnected() during this
		// event sees false. The identifier is null unless setIdentifier has already run.
		fireQuipEvent(new QuipEvent(QuipEvent.CONNECT, m_account_no,
				getIdentifier()));
		m_connected = true;
	}

	private void setProductCode(short product_code) {
		if (product_code < 0 || product_code > MAX_CLIENT_APP_CODE) {
			throw new IllegalArgumentException(
					"Client application ID must be in the range of 0 to "
							+ MAX_CLIENT_APP_CODE + ".");
		}
		m_product_code = product_code;
	}

	/**
	 * A null socket reports false whatever m_connected says. Both close() and a failed constructor
	 * leave it null.
	 */
	synchronized public boolean isConnected() {
		if (m_quipsocket == null)
			return false;
		else
			return m_connected;
	}

	/**
	 * Sets the server and the account number to be used by the client.
	 * 
	 * @param server_address
	 * @param account_no
	 * @throws QuipException
	 */
	public void setServer(InetAddress server_address, short account_no)
			throws QuipException {

		if (account_no == 0) {
			throw new QuipException("Reserved account number.");
		}

		logger.debug("setServer() " + server_address.getHostAddress() + " : "
				+ account_no + "\n");

		m_server_address = server_address;
		m_account_no = account_no;

		// Changing the account flags the next transmitted packet for resync and resets the
		// sequencer together.
		m_resync_needed = true;
		m_sequencer.reset();

	}

	public InetAddress getServerAddress() {
		return m_server_address;
	}

	public short getAccountNumber() {
		return m_account_no;
	}

	/**
	 * Sets the identifier that identifies your client to the provider. The
	 * identifier is a non-negative number derived from a hash of the seed and
	 * the current time, so it is not guaranteed to be unique.
	 * 
	 * @param seed
	 *            String that serves as the seed to generate the identifier.
	 */
	public void setIdentifier(String seed) {
		long hash = 0L; // long gives a little more room because then you don't
						// have to worry
						// as much about the sign bit.
		if (seed != null) {
			for (char c : seed.toCharArray()) {
				// This is the String.hashCode formula kept in a long. It wraps silently for long
				// seeds. Example: "ab" gives 31*97+98 = 3105. A null or empty seed gives 0.
				hash = 31 * hash + c; // turn the string into a hash
			}
		}
		Random rnd = new Random(hash); // seeded generator, different for
										// each possible string input
		long burn = System.currentTimeMillis() % 10; // time dependent number
														// of values to skip
		for (int x = 0; x < burn; x++)
			rnd.nextInt(); // burn a few "random" numbers.
		int i = rnd.nextInt();
		if (i < 0)
			i *= -1;
		m_identifier = Integer.toString(i); // store as a String
	}

	/**
	 * Gets the identifier generated by setIdentifier, or null if none was set.
	 */
	public String getIdentifier() {
		return m_identifier;
	}

	protected short getClientProductID() {
		return m_product_code;
	}

	public ProxyData getProxyData() {
		return m_proxy;
	}

	public boolean isUsingProxy() {
		if (m_proxy != null)
			return true;
		return false;
	}

	/**
	 * Shutting down QuipClient.
	 */
	public void close() {
		// Set first so that threads failing on the closing socket do not log errors.
		m_shuttingDown = true;
		logger.info("Starting Shutdown.");

		/*
		 * Each thread is signaled to finish and then interrupted in case it is
		 * sleeping.
		 */
		if (m_watchdog_thread != null) {
			// The watchdog is stopped first so it cannot reconnect while shutdown is in progress.
			m_watchdog_thread.safeStop();
			m_watchdog_thread.interrupt();
			m_watchdog_thread = null;
		}

		try {
			if (isConnected()) {
				// The kill message is queued before the dequeuer and transmitter threads are
				// stopped, because those threads are what deliver it. yield() only gives them a
				// chance, so delivery is not certain.
				Channel channel = new Channel(this, (short) 6973);
				logger.debug("Sending Kill");
				try {
					channel.send(new QuipBuffer("K"), (byte) 32);
				} catch (IOException e) {
					logger.error("QuipClient.close(): " + e.toString());
				}
				Thread.yield(); // so that threads get a chance to die
			}
		} catch (QuipException e) {
			logger.error("QuipClient.close(): " + e.toString());
		}
		if (m_r_dequeuer_thread != null) {
			m_r_dequeuer_thread.safeStop();
			m_r_dequeuer_thread.interrupt();
			m_r_dequeuer_thread = null;
		}
		if (m_s_dequeuer_thread != null) {
			m_s_dequeuer_thread.safeStop();
			m_s_dequeuer_thread.interrupt();
			m_s_dequeuer_thread = null;
		}
		// When close() runs on the Receiver thread itself (admin error), this only sets that
		// thread's own done flag, and its loop then exits.
		if (m_receive_thread != null) {
			m_receive_thread.safeStop();
			m_receive_thread.interrupt();
			m_receive_thread = null;
		}

		if (m_transmit_thread != null) {
			m_transmit_thread.safeStop();
			m_transmit_thread.interrupt();
			m_transmit_thread = null;
		}
		if (m_quipsocket != null) {
			try {
				logger.debug("Closing QuipSocket");
				m_quipsocket.shutdown();
				m_quipsocket = null;
				logger.debug("QuipSocket has been closed.");
			} catch (IOException e) {
				logger.error("QuipClient.close(): " + e.toString());
			}
		}
		m_connected = false;
		// DISCONNECT fires on every call, including repeated calls and the call from finalize().
		fireQuipEvent(new QuipEvent(QuipEvent.DISCONNECT, m_account_no,
				getIdentifier()));
		logger.debug("end of run " + this);
	}

	/*
	 * This class takes the outgoing QuipMessages, assigns them sequence
	 * numbers, converts them to packets 1 at a time and places them on the
	 * transmit queue. The transmitter then sends the packets.
	 */
	class SendDequeuer extends Thread {
		private boolean done = false;

		public SendDequeuer() {
			super("SendDequeuer Thread");
		}

		synchronized void safeStop() {
			done = true;
		}

		synchronized boolean ok() {
			return !done;
		}

		/**
		 * Start the thread.
		 */
		public void start() {
			logger.debug("SendDequeuer Starting.");
			super.start();
		}

		public void run() {
			QuipMessage msg = null;
			while (ok()) {
				try {
					while ((ok())
							&& (msg = m_sequencer.m_out_queue.pop()) == null) {
						try {
							sleep(SLEEP_TIME);
						} catch (InterruptedException e) {
						}
					}

					if (msg != null) {
						logger.debug("SendDequeuer has a msg. "
								+ msg.getHeader());
						// Assign sequence number
						msg.getHeader().setSequenceNo(
								m_sequencer.m_next_local_sequence++);
						QuipPacket pkt = new QuipPacket(msg.getHeader(),
								msg.getData());
						// A full transmit queue is tried again after a short sleep, so the numbered
						// packet is not lost.
						while (ok())
							try {
								m_sequencer.m_transmit_queue.push(pkt);
								break;
							} catch (FullQueueException e) {
								sleep(SLEEP_TIME);
							}
						msg = null;
					}
				} catch (Exception e) {
				}
				
			}
			logger.debug("end of run " + this);
		}

	}

	/*
	 * This class takes the packets from the ReceiveQueue and extracts the
	 * QuipMessages from the packets and adds them to the Queue of the correct
	 * channel
	 */
	class ReceiveDequeuer extends Thread {
		private boolean done = false;

		public ReceiveDequeuer() {
			super("ReceiveDequeuer Thread");
		}

		synchronized void safeStop() {
			done = true;
		}

		synchronized boolean ok() {
			return !done;
		}

		/**
		 * Start the thread.
		 */
		public void start() {
			logger.debug("ReceiveDequeuer Starting.");
			super.start();
		}

		public void run() {
			QuipPacket pkt = null;
			while (ok()) {
				try {
					while ((ok())
							&& (pkt = m_sequencer.m_receive_queue.pop()) == null) {
						try {
							sleep(SLEEP_TIME);
						} catch (InterruptedException e) {
						}
					}
					if (pkt != null) {
						logger.debug("ReceiveDequeuer has a pkt "
								+ pkt.getHeader());
						// Create a new Message and push it onto the MessageQueue
						// for this program
						try {
							QueuePair queuepair;
							// A packet whose channel is outside 0 to 511 throws
							// IndexOutOfBoundsException and is dropped, as is one for a slot with
							// no QueuePair.
							if ((queuepair = m_channels[pkt.getHeader()
									.getChannel()]) != null) {
								QuipMessage qmessage = new QuipMessage(pkt);
								queuepair.m_in_queue.push(qmessage);
							}
						} catch (IndexOutOfBoundsException e) {
						}
						pkt = null;
					}
				} catch (EmptyQueueException e) {
				}

			}
			logger.debug("end of run " + this);
		}

	}

	/*
	 * This class gets packets due to be sent and sends them to the server.
	 */
	class Transmitter extends Thread {
		private boolean done = false;

		public Transmitter() {
			super("Transmitter Thread");
		}

		synchronized void safeStop() {
			done = true;
		}

		synchronized boolean ok() {
			return !done;
		}

		/**
		 * Start the thread.
		 */
		public void start() {
			logger.debug("Transmitter Starting.");
			super.start();
		}

		public void run() {
			QuipPacket pkt;
			while (ok()) {
				try {
					if (!isConnected()) {
						try {
							sleep(SLEEP_TIME);
						} catch (InterruptedException e) {
							continue;
						}
						continue;
					}
					// Moving the packet from the transmit queue to the socket is the point where
					// the resync flag is applied.
					if ((pkt = m_sequencer.m_transmit_queue.pop()) != null) {
						logger.debug("Transmitter has a pkt " + pkt.getHeader());
						if (m_resync_needed) {
							// Bit 0x01 asks the server to resync. It is cleared as soon as one
							// packet carries it, whether or not the send succeeds.
							pkt.getHeader().setFlags(
									(byte) (pkt.getHeader().getFlags() | 0x01));
							m_resync_needed = false;
						}
						try {
							m_quipsocket.send(pkt);
						} catch (IOException e) {
							// The watchdog notices the cleared flag on its next cycle and
							// reconnects.
							m_connected = false;
							if (!m_shuttingDown)
								logger.error("Transmitter: " + e.toString());
						} catch (NullPointerException e) {
							m_connected = false;
							if (!m_shuttingDown)
								logger.error("Transmitter: " + e.toString());
						}
						pkt = null;
					}
				} catch (EmptyQueueException e) {
				}
			}
			logger.debug("end of run " + this);
		}

	}

	/*
	 * This class gets packets from the server and puts them on the receive
	 * queue to be processed by the dequeuer
	 */
	class Receiver extends Thread {
		private boolean done = false;

		public Receiver() {
			super("Receiver Thread");
		}

		synchronized void safeStop() {
			done = true;
		}

		synchronized boolean ok() {
			return !done;
		}

		/**
		 * Start the thread.
		 */
		public void start() {
			logger.debug("Receiver Starting.");
			super.start();
		}

		public void run() {
			QuipPacket pkt = null;
			while (ok()) {
				if (!isConnected()) {
					try {
						sleep(SLEEP_TIME);
					} catch (InterruptedException e) {
						continue;
					}
					continue;
				}
				/*
				 * Reuse the last packet unless it was handed off to the
				 * receive queue.
				 */
				if (pkt == null)
					pkt = new QuipPacket();
				try {
					m_quipsocket.receive(pkt);
					// Admin channel packets with command -1 carry server error text. They are
					// handled here and never queued.
					if (pkt.getHeader().getChannel() == QUIP_SVR_ADMIN_CHANNEL
							&& pkt.getHeader().getCommand() == -1) {
						logger.debug("Receiver() " + new String(pkt.getData()));
						if (new String(pkt.getData())
								.startsWith(QUIP_ADM_ERROR_SUSPEND_ACCT)) {
							close();
							String emsg = new String(pkt.getData())
									.substring(QUIP_ADM_ERROR_SUSPEND_ACCT
											.length());
							fireQuipEvent(new QuipEvent(
									QuipEvent.DUPLICATE_LOGIN, m_account_no,
									getIdentifier(), emsg));
							continue;
						} else if (new String(pkt.getData())
								.startsWith(QUIP_ADM_ERROR_MAX_CONN)) {
							close();
							fireQuipEvent(new QuipEvent(
									QuipEvent.MAX_CONNECTIONS, m_account_no,
									getIdentifier(),
									new String(pkt.getData())
											.substring(QUIP_ADM_ERROR_MAX_CONN
													.length())));
							continue;
						} else if (new String(pkt.getData())
								.startsWith(QUIP_ADM_ERROR_SYSTEM)) {
							fireQuipEvent(new QuipEvent(
									QuipEvent.SYSTEM_ERROR, m_account_no,
									getIdentifier(),
									new String(pkt.getData())
											.substring(QUIP_ADM_ERROR_SYSTEM
													.length())));
							continue;
						}
					} else if (pkt.getLength() > 0) {
						/*
						 * Now stash the received packet for the dequeuer if it
						 * is valid.
						 */
						logger.debug("Receiver has a pkt:");
						m_sequencer.m_receive_queue.push(pkt);
						pkt = null;
					}
				} catch (FullQueueException e) {
					// The packet is pushed again after a short sleep, until the queue has room.
					logger.error("Receiver: Queue full, will retry.");
					while (pkt != null && ok())
						try {
							sleep(SLEEP_TIME);
							m_sequencer.m_receive_queue.push(pkt);
							pkt = null;
						} catch (InterruptedException ex) {
						} catch (FullQueueException ex) {
						}

				} catch (EOFException e) {
					// End of stream is expected on disconnect, so it is not logged. The watchdog
					// reconnects.
					m_connected = false;
				} catch (IOException e) {
					m_connected = false;
					if (!m_shuttingDown)
						logger.error("Receiver: " + e.toString());
				} catch (InvalidCheckSumException e) {
					m_connected = false;
					logger.error("Receiver: " + e.toString());
				}
			}
			logger.debug("end of run " + this);
		}

	}

	class WatchDog extends Thread {
		private boolean done = false;
		private Channel pingChannel = null;

		/**
		 * Creates the thread that periodically pings the server and reconnects
		 * when the connection is lost.
		 */
		public WatchDog() {
			super("WatchDog Thread");
			done = false;
		}

		synchronized void safeStop() {
			done = true;
		}

		synchronized boolean ok() {
			return !done;
		}

		/**
		 * Start the thread.
		 */
		public void start() {
			logger.debug("WatchDog Starting.");
			super.start();
		}

		public void run() {
			try {
				sleep(WATCHDOG_FREQUENCY);
			} catch (InterruptedException e) {
			}

			while (ok()) {
				try {
					// While the connection stays down, each cycle fires DISCONNECT and then tries
					// to reconnect.
					if (!isConnected() || noPing >= NO_PING_THRESHOLD) {
						m_connected = false;
						fireQuipEvent(new QuipEvent(QuipEvent.DISCONNECT,
								getAccountNumber(), getIdentifier()));
						reconnect();
					} else if (getAccountNumber() != -1
							&& getAccountNumber() != 0) {

						// Created once and reused across reconnects.
						if (pingChannel == null)
							try {
								pingChannel = new Channel(QuipClient.this,
										(short) 6963);
							} catch (QuipException e) {
								logger.error("QuipClient.WatchDog(): "
										+ e.toString());
								noPing++;
								fireQuipEvent(new QuipEvent(
										QuipEvent.PING_FAILED, m_account_no,
										getIdentifier(), "Try #" + noPing));
								// This skips the sleep, so a failing channel creation is retried
								// at once. After NO_PING_THRESHOLD failures the next pass
								// reconnects.
								continue;
							}
						if (pingServer(pingChannel)) {
							noPing = 0;
							fireQuipEvent(new QuipEvent(QuipEvent.PING_SUCCESS,
									m_account_no, getIdentifier()));
						} else {
							noPing++;
							fireQuipEvent(new QuipEvent(QuipEvent.PING_FAILED,
									m_account_no, getIdentifier(), "Try #"
											+ noPing));
						}

					}
					// An interrupt only cuts the sleep short, and ok() decides whether to
					// continue.
					sleep(WATCHDOG_FREQUENCY);
				} catch (InterruptedException e) {

				}
			}
			logger.debug("end of run " + this);
		}

	}

	/**
	 * Retrieves the next available channel, up to MAX_CHANNELS, to assure an
	 * unique channel assignment used for each client. Throws an exception if
	 * none are available.
	 */
	protected synchronized short popChannelNumber(QueuePair queues)
			throws NoChannelException {
		// The scan starts at 1 because 0 is the admin channel. It hands out the lowest free slot,
		// so at most 511 channels can be open.
		short i = 1;
		for (; i < MAX_CHANNELS && m_channels[i] != null; i++)
			;
		if (i >= MAX_CHANNELS)
			throw new NoChannelException("No Channel Available.");
		else
			m_channels[i] = queues;
		return i;
	}

	/**
	 * Returns a channel to the pool for reuse.
	 */
	synchronized void pushChannelNumber(Channel channel) {
		// Once the slot is cleared, later packets for this channel number are dropped by
		// ReceiveDequeuer.
		m_channels[channel.getChannelNumber()] = null;
	}

	synchronized QueuePair getQueuePair() {

		// Each channel gets its own inbound queue of 5000 messages, but all channels share the
		// sequencer's single out queue.
		return new QueuePair(new MessageQueue(MESSAGE_QUEUE_SIZE),
				m_sequencer.m_out_queue);
	}

	/**
	 * Reconnect function is the call back for the watchdog class. This method
	 * is called to attempt to establish a connection to the quip server. This
	 * is in the case that there is a problem with the connection.
	 */
	protected void reconnect() {
		try {
			logger.info("Trying to reconnect...");
			// If shutdown() throws, no new socket is attempted and RECONNECT_FAILED is reported.
			if (m_quipsocket != null) {
				m_quipsocket.shutdown();
				m_quipsocket = null;
			}

			logger.info("Connecting to " + m_server_address.getHostName()
					+ ":" + m_port);
			if (m_proxy == null)
				m_quipsocket = QuipSocket.getQuipSocket(m_server_address,
						m_port);
			else
				m_quipsocket = QuipSocket.getQuipSocket(m_server_address,
						m_port, m_proxy);
			// The threads resume on their own, since they poll isConnected(). The failure count is
			// cleared so the next ping starts fresh.
			m_connected = true;
			noPing = 0;
			fireQuipEvent(new QuipEvent(QuipEvent.RECONNECT, m_account_no,
					getIdentifier()));
			logger.info("Reconnected to server.");

		} catch (IOException e) {
			fireQuipEvent(new QuipEvent(QuipEvent.RECONNECT_FAILED,
					m_account_no, getIdentifier()));

			logger.debug("QuipClient.reconnect(): " + e.toString());
		}
	}

	/**
	 * Pings the server to assure the connection is up.
	 * 
	 * @param channel
	 *            on which to send the ping and receive response.
	 * @return true if successfully pinged server, else false.
	 */
	protected boolean pingServer(Channel channel) {
		try {
			logger.debug("Sending ping for (" + getAccountNumber()
					+ ") using channel #" + channel.getChannelNumber());
			channel.send(new QuipBuffer("0P"));
			// Waits at most 10 s. Any reply not starting with "OK" counts as a failed ping, and so
			// does an IOException.
			QuipBuffer answer = channel.receive(PING_RESPONSE_THRESHOLD); // waiting
																			// period
																			// for
																			// pings.
			String pingResponse = new String(answer.getBytes());
			return pingResponse.startsWith("OK");
		} catch (IOException e) {
			if (!m_shuttingDown)
				logger.warn("QuipClient.pingServer(): " + e.toString());
			return false;
		}

	}

	/**
	 * Add a QuipEvent listener to this client - the listener receives
	 * notifications about connection events
	 * 
	 * @param l
	 *            The QuipEventListener to add
	 */
	public void addQuipEventListener(QuipEventListener l) {
		listenerList.add(QuipEventListener.class, l);
	}

	/**
	 * Remove a specific QuipEvent listener from this client
	 * 
	 * @param l
	 *            The listener to be removed
	 */
	public void removeQuipEventListener(QuipEventListener l) {
		listenerList.remove(QuipEventListener.class, l);
	}

	/**
	 * Return a list of all listeners
	 */
	public QuipEventListener[] getQuipEventListenerListeners() {
		return listenerList.getListeners(QuipEventListener.class);
	}

	/**
	 * Notify all listeners about an event
	 * 
	 * @param event
	 *            From this QuipClient
	 */
	protected void fireQuipEvent(QuipEvent event) {
		// Guaranteed to return a non-null array
		Object[] listeners = listenerList.getListenerList();
		// Process the listeners last to first
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == QuipEventListener.class) {
				((QuipEventListener) listeners[i + 1])
						.QuipEventNotification(event);
			}
		}
	}

	@Override
	protected void finalize() throws Throwable {
		logger.debug("QuipClient finalizing");
		// Calling close() here fires one more DISCONNECT even if the client was already closed.
		close();
		super.finalize();
	}
}
