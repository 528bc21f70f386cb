package gari.clientcredential.news;

import gari.news.NewsChannel;
import gari.news.Profile;

import java.io.IOException;

/**
 * A profile whose matches are checked against tiered credentials. The credentials travel with the
 * set request, after the wires and behind "[ " as in TieredProfileRequest.
 */
public class TieredProfile extends Profile
{
	private CredentialsData m_credentialsData;

	public TieredProfile (String name, String query, CredentialsData credentialsData)
	{
		super (name, query);
		m_credentialsData = credentialsData;
	}

	public void doSetProfile (NewsChannel channel) throws IOException
	{
		String wires = m_wires;
		m_wires = wires + " [ " + m_credentialsData.serialize ();
		try
		{
			super.doSetProfile (channel);
		} finally
		{
			// Restored so the credentials never pile up on the wires.
			m_wires = wires;
		}
	}
}
