package gari.inap;

/**
 * Structured information for INAP "U" request or class "Login" login.
 *
 */
public class LoginData
{

	private String m_user = null;
	private String m_password = null;
	/**
	 * A null or empty value both mean no new password. change_password then sends only the
	 * username and password.
	 */
	private String m_new_password = null;
	/**
	 * All fields start as null until set by a constructor or setter.
	 */
	private String m_version = null;

	/**
	 * Default constructor which will setup for a U message.
	 */
	public LoginData ()
	{
	}

	/**
	 * Constructor for setting initial values for doing login
	 * @param username username to use
	 * @param password password to use
	 * @param version version string to use
	 */
	public LoginData (String username, String password, String version)
	{
		// Passing null as the new password means no password change is requested.
		this (username, password, version, null);
	}

	/**
	 * Constructor for setting initial values for doing login or password change
	 * @param username username to use
	 * @param password password to use
	 * @param version version string to use
	 * @param new_password new password if one is to be set immediately (can be null)
	 */

	public LoginData (String username, String password, String version, String new_password)
	{
		m_user = username;
		m_password = password;
		m_new_password = new_password;
		m_version = version;
	}

	/**
	 * Set username
	 * @param username username to use
	 */
	public void setUsername (String username)
	{
		m_user = username;
	}

	/**
	 * Set password
	 * @param password password to use
	 */
	public void setPassword (String password)
	{
		m_password = password;
	}

	/**
	 * Set new password
	 * @param new_password new password
	 */
	public void setNewPassword (String new_password)
	{
		m_new_password = new_password;
	}

	/**
	 * Set version
	 * @param version version string
	 */
	public void setVersionString (String version)
	{
		m_version = version;
	}

	/**
	 * @return Username
	 */
	public String getUsername ()
	{
		return (m_user);
	}

	/**
	 * @return Password
	 */
	public String getPassword ()
	{
		return (m_password);
	}

	/**
	 * @return New password
	 */
	public String getNewPassword ()
	{
		return (m_new_password);
	}

	/**
	 * @return Version string
	 */
	public String getVersion ()
	{
		return (m_version);
	}
}
