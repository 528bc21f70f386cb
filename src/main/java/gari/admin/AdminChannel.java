package gari.admin;

import gari.net.MessageChannel;
import gari.net.QuipClient;
import gari.net.QuipException;

/**
 * The channel for account requests: login, password changes and data storage.
 */
public class AdminChannel extends MessageChannel
{
	public AdminChannel (QuipClient quip_client) throws QuipException
	{
		super (quip_client, (short) 6973);
	}
}
