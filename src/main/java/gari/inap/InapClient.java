package gari.inap;

import gari.admin.AdminChannel;
import gari.admin.Login;
import gari.net.ProxyData;
import gari.net.QuipBuffer;
import gari.net.QuipClient;
import gari.net.QuipException;
import gari.net.TimeoutException;

import java.io.IOException;
import java.net.InetAddress;

import org.apache.log4j.Logger;

/**
 * A QuiP client for an INAP server. Constructors that take an account number only set the server
 * and identifier. Constructors that take LoginData log in as part of construction.
 */
public class InapClient extends QuipClient
{
	/**
	 * This is also used as the receive timeout for the change_password reply.
	 */
	public static final int LOGIN_TIME_OUT = 20000;
	private static final Logger logger = Logger.getLogger (InapClient.class);

	protected InapClient (InetAddress server_address, short account_no) throws java.io.IOException, QuipException
	{
		// Constructors that omit them use product code 5 and port 6973.
		this ((short) 5, server_address, account_no);
	}

	protected InapClient (short product_code, InetAddress server_address, short account_no) throws java.io.IOException, QuipException
	{
		this (product_code, server_address, (short) 6973, account_no);
	}

	protected InapClient (InetAddress server_address, short port, short account_no) throws java.io.IOException, QuipException
	{
		this ((short) 5, server_address, port, account_no);
	}

	protected InapClient (InetAddress server_address, short port, short account_no, ProxyData proxyData) throws java.io.IOException,
			QuipException
	{
		this ((short) 5, server_address, port, account_no, proxyData);
	}

	protected InapClient (short product_code, InetAddress server_address, short port, short account_no) throws java.io.IOException, QuipException
	{
		super (product_code, server_address, port, (short) -1);
		// A failed connection surfaces as IOException, before the server or identifier is set.
		if (!super.isConnected ())
		{
			throw (new java.io.IOException ("Unable to connect to server"));
		}
		setServer (server_address, account_no);
		// The identifier is the account number as decimal text, so 42 becomes "42".
		setIdentifier (Short.toString (account_no));
	}

	protected InapClient (InetAddress server_address, short account_no, ProxyData proxyData) throws java.io.IOException, QuipException
	{
		this ((short) 5, server_address, (short) 6973, account_no, proxyData);
	}

	protected InapClient (short product_code, InetAddress server_address, short port, short account_no, ProxyData proxyData)
			throws java.io.IOException, QuipException
	{
		super (product_code, server_address, port, (short) -1, proxyData);
		if (!super.isConnected ())
		{
			throw (new java.io.IOException ("Unable to connect to server"));
		}
		setServer (server_address, account_no);
		setIdentifier (Short.toString (account_no));
	}

	/**
	 * INAP Client Class constructor, User Name and Password initiated
	 *
	 * @param server_address The IP address of the INAP server.
	 * @param login_data User login data items.
	 * @param proxyData The ProxyData object that contains proxy information, if any.
	 * @exception IOException Failed during busy wait/IO
	 * @exception QuipException Failed during QuiP messaging (auth or profile error).
	 */
	public InapClient (InetAddress server_address, LoginData login_data, ProxyData proxyData) throws java.io.IOException, QuipException
	{
		this ((short) 5, server_address, (short) 6973, login_data, proxyData);
	}

	/**
	 * INAP Client Class constructor, User Name and Password initiated
	 *
	 * @param server_address The IP address of the INAP server.
	 * @param port The port the INAP server is listening on.
	 * @param login_data User login data items.
	 * @param proxyData The ProxyData object that contains proxy information, if any.
	 * @exception IOException Failed during busy wait/IO
	 * @exception QuipException Failed during QuiP messaging (auth or profile error).
	 */
	public InapClient (InetAddress server_address, short port, LoginData login_data, ProxyData proxyData) throws java.io.IOException,
			QuipException
	{
		this ((short) 5, server_address, port, login_data, proxyData);
	}

	/**
	 * INAP Client Class constructor
	 *
	 * @param server_address The IP address of the INAP server.
	 * @param port The port the INAP server is listening on.
	 * @param login_data User login data items.
	 * @exception IOException Failed during busy wait/IO
	 * @exception QuipException Failed during QuiP messaging (auth or profile error).
	 */
	public InapClient (InetAddress server_address, short port, LoginData login_data) throws java.io.IOException, QuipException
	{
		this ((short) 5, server_address, port, login_data);
	}

	/**
	 * INAP Client Class constructor, User Name and Password initiated
	 *
	 * @param product_code Specified explicitly if other than 5
	 * @param server_address The IP address of the INAP server.
	 * @param port The port the INAP server is listening on.
	 * @param login_data User login data items.
	 * @param proxyData The ProxyData object that contains proxy information, if any.
	 * @exception IOException Failed during busy wait/IO
	 * @exception QuipException Failed during QuiP messaging (auth or profile error).
	 */
	protected InapClient (short product_code, InetAddress server_address, short port, LoginData login_data, ProxyData proxyData)
			throws java.io.IOException, QuipException
	{
		super (product_code, server_address, port, (short) -1, proxyData);
		if (!super.isConnected ())
		{
			throw (new java.io.IOException ("Unable to connect to server"));
		}
		// Only constructing the Login matters here; the reference is discarded. Exceptions from it
		// propagate out of this constructor.
		new Login (this, login_data.getUsername (), login_data.getPassword (), login_data.getVersion (), login_data
				.getNewPassword ());
	}

	public InapClient (InetAddress server_address, LoginData login_data) throws java.io.IOException, QuipException
	{
		this ((short) 5, server_address, (short) 6973, login_data);
	}

	protected InapClient (short product_code, InetAddress server_address, short port, LoginData login_data) throws java.io.IOException,
			QuipException
	{
		super (product_code, server_address, port, (short) -1);
		if (!super.isConnected ())
		{
			throw (new java.io.IOException ("Unable to connect to server"));
		}
		logger.debug ("InapClient created for " + login_data.getUsername ());
		new Login (this, login_data.getUsername (), login_data.getPassword (), login_data.getVersion (), login_data
				.getNewPassword ());
	}

	/**
	 * Change User Password
	 *
	 * @param data Password change data.
	 * @return short Return code from server.
	 * @exception TimeoutException Socket receive read timed out.
	 * @exception QuipException Failed during QuiP messaging (auth or profile error).
	 * @exception IOException Failed during busy wait/IO
	 */
	public short change_password (LoginData data) throws TimeoutException, QuipException, java.io.IOException
	{

		StringBuffer buffer = new StringBuffer (50);
		// For example, user "u1", password "p1" and new password "p2" give "U u1,p1,p2". Without a
		// new password it is "U u1,p1".
		buffer.append ("U ").append (data.getUsername ()).append (",").append (data.getPassword ());
		// When changing password you can set new password as an entry or as
		// "null"
		if ((data.getNewPassword () != null) && (data.getNewPassword ().equals ("")) == false)
		{
			buffer.append (",").append (data.getNewPassword ());
		}

		AdminChannel channel = new AdminChannel (this);
		try
		{
			channel.send (new QuipBuffer (buffer.toString ()));
			// Waits up to LOGIN_TIME_OUT for the server's reply.
			QuipBuffer qb = channel.receive (LOGIN_TIME_OUT);
			// The reply body is parsed as a decimal integer and narrowed to short. A non-numeric
			// reply becomes QuipException "Invalid login".
			return ((short) Integer.parseInt (new String (qb.getBytes (), 0, qb.getSize ())));
		} catch (NumberFormatException e)
		{
			throw new QuipException ("Invalid login");
		}
	}
}
