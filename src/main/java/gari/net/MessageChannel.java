package gari.net;

/**
 * A channel carrying request and answer messages, the base of the news and admin channels.
 */
public class MessageChannel extends Channel {
	public MessageChannel(QuipClient client, short port) throws QuipException {
		super(client, port);
	}
}
