package gari.admin;

import gari.inap.InapClient;
import gari.net.QuipBuffer;
import gari.net.QuipException;

import java.io.IOException;

/**
 * Logs an InapClient in: sends "L user,password,version[,newpassword]" on an AdminChannel and
 * waits up to InapClient.LOGIN_TIME_OUT for the account number. On success the client takes that
 * account number, as the account-number constructors set it; when the login fails the client is
 * closed.
 */
public class Login
{
	public Login (InapClient client, String username, String password, String version, String new_password)
			throws IOException, QuipException
	{
		StringBuffer request = new StringBuffer ("L ");
		request.append (username).append (",").append (password).append (",").append (version);
		if (new_password != null && !new_password.equals (""))
		{
			request.append (",").append (new_password);
		}
		boolean logged_in = false;
		try
		{
			AdminChannel channel = new AdminChannel (client);
			channel.send (new QuipBuffer (request.toString ()));
			String reply = channel.receive (InapClient.LOGIN_TIME_OUT).toString ();
			short account_no;
			try
			{
				account_no = Short.parseShort (reply);
			} catch (NumberFormatException e)
			{
				// The server refused the login; its reply says why.
				throw new QuipException (reply);
			}
			client.setServer (client.getServerAddress (), account_no);
			client.setIdentifier (Short.toString (account_no));
			logged_in = true;
		} finally
		{
			if (!logged_in)
				client.close ();
		}
	}
}
