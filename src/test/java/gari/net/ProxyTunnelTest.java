/*
 * Runs the client through HTTP proxies. A real proxy process is started once for the class, with
 * settings copied from src/test/resources/proxy into a temporary folder. It serves an open port
 * and a port that asks for Basic credentials, and a bare ServerSocket acts as a proxy that sends
 * the server's first packet in the same write as its answer. The tests cover a login, a story read
 * and a cache read through the tunnel, the proxy's refusal text for bad credentials, and that no
 * server bytes are lost behind the tunnel answer.
 */
package gari.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import gari.StandIn;
import gari.inap.InapClient;
import gari.inap.LoginData;
import gari.news.HistoryCacheSearch;
import gari.news.NewsChannel;
import gari.news.NewsJobsTest;
import gari.news.StoryAnswer;
import gari.news.StoryRequest;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Connecting through a real HTTP proxy (squid, settings in src/test/resources/proxy). */
public class ProxyTunnelTest {
	/**
	 * Going by the tests that use them, OPEN_PORT takes no credentials and AUTH_PORT asks for
	 * them; EAGER_PORT serves only the ServerSocket in the last test.
	 */
	static final String OPEN_PORT = "18890", AUTH_PORT = "18891", EAGER_PORT = "18892";
	static Process squid;

	@BeforeClass
	public static void startProxy() throws Exception {
		Path settings = Paths.get("src/test/resources/proxy"), dir = Files.createTempDirectory("squid");
		Files.createDirectories(dir.resolve("errors"));
		for (String file : new String[] { "passwd", "errors/ERR_CACHE_ACCESS_DENIED" })
			Files.copy(settings.resolve(file), dir.resolve(file));
		// The @DIR@ and @PORT@ placeholders are filled with the temporary folder and the port of
		// the server that StandIn starts, starting it first if needed.
		Files.writeString(dir.resolve("squid.conf"), Files.readString(settings.resolve("squid.conf"))
				.replace("@DIR@", dir.toString()).replace("@PORT@", Short.toString(StandIn.port())));
		// squid runs as its own user, which writes its log and pid there
		new ProcessBuilder("chmod", "-R", "a+rwX", dir.toString()).start().waitFor();
		squid = new ProcessBuilder("squid", "-N", "-f", dir.resolve("squid.conf").toString()).redirectErrorStream(true)
				.redirectOutput(dir.resolve("squid.out").toFile()).start();
		// Up to 100 tries, 100 ms apart, for AUTH_PORT to accept a connection, taken as the sign
		// that the proxy is up; when none succeeds, the failure carries the proxy's own output.
		for (int tries = 0; tries < 100; tries++) {
			try (Socket probe = new Socket(StandIn.address(), Integer.parseInt(AUTH_PORT))) {
				return;
			} catch (IOException e) {
				Thread.sleep(100);
			}
		}
		fail("squid did not start: " + Files.readString(dir.resolve("squid.out")));
	}

	@AfterClass
	public static void stopProxy() throws Exception {
		squid.destroy();
		squid.waitFor(10, TimeUnit.SECONDS);
	}

	private static InapClient login(ProxyData proxy) throws Exception {
		return new InapClient(StandIn.address(), StandIn.port(), new LoginData("bob", "banana", "test"), proxy);
	}

	@Test
	public void logsInAndReadsThroughTheProxy() throws Exception {
		InapClient client = login(new ProxyData("127.0.0.1", OPEN_PORT, null, null));
		try {
			assertEquals(102, client.getAccountNumber());
			NewsChannel channel = new NewsChannel(client);
			new StoryRequest(NewsJobsTest.resid(0, "0705DJ______DJNEWS__100012"), "TEXT").doReadStory(channel);
			assertTrue(new StoryAnswer(channel.receive(10000)).getText().startsWith("Stock futures edge higher"));
			// The cache search is given the server's HTTP port, a route beside the QuiP link.
			String cache = new HistoryCacheSearch(client, "jpm", 1, StandIn.server().getHttpPort()).doReadHeadlines();
			assertTrue(cache, cache.contains("JPMorgan raises savings rates"));
		} finally {
			client.close();
		}
	}

	@Test
	public void logsInWithBasicCredentialsWhenTheProxyAsks() throws Exception {
		InapClient client = login(new ProxyData("127.0.0.1", AUTH_PORT, "user", "secret"));
		assertEquals(102, client.getAccountNumber());
		client.close();
	}

	@Test
	public void aWrongProxyPasswordGivesTheProxysAnswer() throws Exception {
		try {
			// QuipSocket is called directly, so the IOException comes from setting up the tunnel,
			// and its message carries the proxy's status line.
			QuipSocket.getQuipSocket(StandIn.address(), StandIn.port(), new ProxyData("127.0.0.1", AUTH_PORT, "user", "guess"));
			fail("tunnelled with a wrong password");
		} catch (IOException e) {
			assertEquals("Could not connect to proxy. (HTTP/1.1 407 Proxy Authentication Required)", e.getMessage());
		}
	}

	@Test
	public void keepsTheServersBytesThatCameWithTheProxysAnswer() throws Exception {
		try (ServerSocket proxy = new ServerSocket(Integer.parseInt(EAGER_PORT), 1, StandIn.address())) {
			new Thread(() -> {
				try (Socket s = proxy.accept()) {
					BufferedReader request = new BufferedReader(new InputStreamReader(s.getInputStream()));
					// Reads the proxy request up to its blank line before answering it.
					while (!request.readLine().isEmpty())
						;
					// the tunnel's answer and the server's first packet, a plain header and "OK", in one write
					ByteBuffer header = ByteBuffer.allocate(25).putInt(0).putShort((short) 1).putShort((short) 0)
							.putShort((short) 102).putShort((short) 0).put((byte) 24).putInt(200).putInt(2);
					// The checksum is the sum of the first 21 header bytes taken unsigned, which
					// is what the Header constructor checks; the length field 2 matches the two
					// payload bytes.
					int sum = 0;
					for (int i = 0; i < 21; i++)
						sum += header.get(i) & 0xff;
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					out.write("HTTP/1.0 200 Connection established\r\n\r\n".getBytes());
					out.write(header.putInt(sum).array());
					out.write("OK".getBytes());
					s.getOutputStream().write(out.toByteArray());
					// Blocks until the client writes or closes, keeping this end open while the
					// client reads.
					s.getInputStream().read();
				} catch (IOException e) {
				}
			}).start();
			QuipSocket socket = QuipSocket.getQuipSocket(StandIn.address(), StandIn.port(), new ProxyData("127.0.0.1", EAGER_PORT, null, null));
			// Turns a packet lost behind the proxy's answer into a failure after 5 s rather than a
			// hang.
			socket.setSoTimeout(5000);
			QuipPacket packet = new QuipPacket();
			try {
				socket.receive(packet);
			} finally {
				socket.close();
			}
			// The payload must be the bytes that came in the same write as the proxy's answer, so
			// reading that answer must not consume them.
			assertEquals("OK", new String(packet.getData()));
		}
	}
}
