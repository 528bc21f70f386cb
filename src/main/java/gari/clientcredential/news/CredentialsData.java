package gari.clientcredential.news;

/**
 * The credentials a tiered news server checks before it hands out protected news: a user name
 * and password of the tier, sent in the request text as "user:password".
 */
public class CredentialsData
{
	private String m_username;
	private String m_password;

	public CredentialsData (String username, String password)
	{
		m_username = username;
		m_password = password;
	}

	/**
	 * The credentials as they are written into a request.
	 */
	public String serialize ()
	{
		return m_username + ":" + m_password;
	}
}
