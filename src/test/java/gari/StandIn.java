package gari;

import gari.inap.InapClient;
import gari.inap.LoginData;
import gari.net.QuipEvent;
import gari.net.QuipEventListener;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import quipstub.QuipServer;

/**
 * The stand-in server the tests run against, started once per test run on loopback, with its own
 * storage and drop folders.
 */
public final class StandIn {
	private static QuipServer server;

	public static synchronized QuipServer server() throws IOException {
		if (server == null) {
			System.setProperty("quip.port", System.getProperty("quip.test.port", "17973"));
			System.setProperty("quip.http.port", System.getProperty("quip.test.http.port", "17980"));
			System.setProperty("quip.storage", Files.createTempDirectory("quip-storage").toString());
			System.setProperty("quip.drop", Files.createTempDirectory("quip-drop").toString());
			server = QuipServer.start();
		}
		return server;
	}

	/** Drops stories, in the form of stubs/data/stories.txt, into the server's drop folder. */
	public static void drop(String name, String stories) throws IOException {
		Path dir = Paths.get(System.getProperty("quip.drop"));
		Path file = Files.write(dir.resolve(name + ".tmp"), stories.getBytes());
		Files.move(file, dir.resolve(name + ".txt"), StandardCopyOption.ATOMIC_MOVE);
	}

	public static short port() throws IOException {
		return (short) server().getPort();
	}

	/** A client logged in to the stand-in as the user (stubs/data/users.txt). */
	public static InapClient login(String user, String password) throws Exception {
		return new InapClient(address(), port(), new LoginData(user, password, "test"));
	}

	public static InetAddress address() {
		return InetAddress.getLoopbackAddress();
	}

	/** Collects a client's events. */
	public static class Events implements QuipEventListener {
		private final BlockingQueue<QuipEvent> m_events = new LinkedBlockingQueue<QuipEvent>();

		public void QuipEventNotification(QuipEvent event) {
			m_events.add(event);
		}

		/** The next event of the type within ms, skipping others; null when none came. */
		public QuipEvent await(int type, long ms) throws InterruptedException {
			long end = System.currentTimeMillis() + ms;
			for (long left = ms; left > 0; left = end - System.currentTimeMillis()) {
				QuipEvent event = m_events.poll(left, TimeUnit.MILLISECONDS);
				if (event != null && event.getType() == type)
					return event;
			}
			return null;
		}
	}
}
