package gari.net;

/**
 * The HTTP proxy a client connects through. The user name and password are only sent when the
 * proxy asks for them, and may be null.
 */
public class ProxyData {
	private String m_host;
	private String m_port;
	private String m_username;
	private String m_password;

	public ProxyData(String host, String port, String username, String password) {
		m_host = host;
		m_port = port;
		m_username = username;
		m_password = password;
	}

	public String getProxyHost() {
		return m_host;
	}

	public String getProxyPort() {
		return m_port;
	}

	public String getProxyUsername() {
		return m_username;
	}

	public String getProxyPassword() {
		return m_password;
	}
}
