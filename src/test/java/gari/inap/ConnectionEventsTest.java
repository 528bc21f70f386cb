package gari.inap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import gari.StandIn;
import gari.net.QuipBuffer;
import gari.net.QuipEvent;
import gari.news.NewsChannel;

import org.junit.Test;

/**
 * The events a listener added after the constructor gets: from the watchdog and from the
 * server's admin errors.
 */
public class ConnectionEventsTest {
	/** Reaches the server with an account number, without Login. */
	static class AccountClient extends InapClient {
		AccountClient(short account_no) throws Exception {
			super(StandIn.address(), StandIn.port(), account_no);
		}
	}

	private static InapClient login(String user, String password, StandIn.Events events) throws Exception {
		InapClient client = StandIn.login(user, password);
		client.addQuipEventListener(events);
		return client;
	}

	@Test
	public void watchdogPingsAndReconnectsADroppedLink() throws Exception {
		StandIn.Events pinged = new StandIn.Events(), dropped = new StandIn.Events();
		InapClient steady = login("dave", "date", pinged);
		InapClient broken = login("erin", "elder", dropped);
		try {
			StandIn.server().dropLinks((short) 105);
			// requests made while the link is down wait for the new one, more of them than the
			// transmit queue holds
			for (int i = 0; i < 100 && broken.isConnected(); i++)
				Thread.sleep(20);
			// past the transmitter's last wait on the old link
			Thread.sleep(200);
			NewsChannel[] held = { new NewsChannel(broken), new NewsChannel(broken) };
			for (int i = 0; i < 5001; i++) {
				held[i % 2].send(new QuipBuffer("0P"));
				if (i == 2500)
					Thread.sleep(200);
			}
			// one watchdog cycle of 15 s
			assertNotNull(pinged.await(QuipEvent.PING_SUCCESS, 20000));
			assertNotNull(dropped.await(QuipEvent.DISCONNECT, 5000));
			assertNotNull(dropped.await(QuipEvent.RECONNECT, 5000));
			for (int i = 0; i < 5001; i++)
				assertEquals("OK", held[i % 2].receive(5000).toString());
			// the new link carries the account and is served
			NewsChannel channel = new NewsChannel(broken);
			channel.send(new QuipBuffer("0P"));
			assertEquals("OK", channel.receive(5000).toString());
		} finally {
			steady.close();
			broken.close();
		}
	}

	@Test
	public void loggingInAgainDropsTheOlderSession() throws Exception {
		StandIn.Events events = new StandIn.Events();
		InapClient older = login("frank", "fig", events);
		InapClient newer = login("frank", "fig", new StandIn.Events());
		try {
			assertNotNull(events.await(QuipEvent.DUPLICATE_LOGIN, 5000));
			assertFalse(older.isConnected());
			assertTrue(newer.isConnected());
		} finally {
			newer.close();
		}
	}

	@Test
	public void aSessionPastTheMaximumIsRefused() throws Exception {
		InapClient first = login("carol", "cherry", new StandIn.Events());
		AccountClient second = new AccountClient((short) 103);
		StandIn.Events events = new StandIn.Events();
		second.addQuipEventListener(events);
		try {
			new NewsChannel(second).send(new QuipBuffer("0P"));
			assertNotNull(events.await(QuipEvent.MAX_CONNECTIONS, 5000));
			assertFalse(second.isConnected());
			assertTrue(first.isConnected());
		} finally {
			first.close();
		}
	}

	@Test
	public void aRequestFailingInTheServerIsASystemError() throws Exception {
		StandIn.Events events = new StandIn.Events();
		InapClient client = login("grace", "grape", events);
		try {
			// a length that is no number
			new NewsChannel(client).send(new QuipBuffer("F -w notes x data"));
			QuipEvent event = events.await(QuipEvent.SYSTEM_ERROR, 5000);
			assertTrue(event.getMessage().contains("NumberFormatException"));
			assertTrue(client.isConnected());
		} finally {
			client.close();
		}
	}
}
