/*
 * Tests InapClient against the server that StandIn starts. A login yields the account number the
 * server assigns. A wrong password surfaces the server's refusal text as a QuipException, and an
 * unreachable port fails with an IOException. A password change takes effect for the next login,
 * and close ends the session both in the client and on the server.
 */
package gari.inap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import gari.StandIn;
import gari.net.QuipEvent;
import gari.net.QuipException;

import java.io.IOException;

import org.junit.Test;

public class InapClientTest {
	@Test
	public void logsInWithTheServersAccountNumber() throws Exception {
		InapClient client = StandIn.login("alice", "apple");
		try {
			assertEquals(101, client.getAccountNumber());
			assertTrue(client.isConnected());
		} finally {
			client.close();
		}
	}

	@Test
	public void aWrongPasswordIsRefused() throws Exception {
		try {
			StandIn.login("alice", "pear");
			fail("logged in with a wrong password");
		} catch (QuipException e) {
			assertEquals("Error: Invalid login.", e.getMessage());
		}
	}

	@Test
	public void noServerRaisesIOException() throws Exception {
		try {
			new InapClient(StandIn.address(), (short) 1, new LoginData("alice", "apple", "test"));
			fail("connected to no server");
		} catch (IOException e) {
			assertEquals("Unable to connect to server", e.getMessage());
		}
	}

	@Test
	public void changedPasswordLogsIn() throws Exception {
		InapClient client = StandIn.login("henry", "hazel");
		try {
			// The second change still gives the old password, which the first change replaced, and
			// is answered with -1.
			assertEquals(0, client.change_password(new LoginData("henry", "hazel", "test", "kiwi")));
			assertEquals(-1, client.change_password(new LoginData("henry", "hazel", "test", "lime")));
		} finally {
			client.close();
		}
		StandIn.login("henry", "kiwi").close();
	}

	@Test
	public void closeEndsTheSessionOnTheServer() throws Exception {
		InapClient client = StandIn.login("alice", "apple");
		StandIn.Events events = new StandIn.Events();
		client.addQuipEventListener(events);
		client.close();
		assertNotNull(events.await(QuipEvent.DISCONNECT, 1000));
		assertFalse(client.isConnected());
		// The server can drop the link after close returns, so its link count for the account is
		// polled, up to 50 times 20 ms, before asserting none is left.
		for (int i = 0; i < 50 && StandIn.server().links((short) 101) > 0; i++)
			Thread.sleep(20);
		assertTrue(StandIn.server().links((short) 101) == 0);
	}
}
