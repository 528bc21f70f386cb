import gari.inap.InapClient;
import gari.inap.LoginData;

import java.net.InetAddress;

/**
 * Logs in to the stand-in server (stubs/) on this machine, prints the account number and the
 * connection events, and closes.
 */
public class Example {
	public static void main(String[] args) throws Exception {
		short port = Short.parseShort(System.getProperty("quip.port", "16973"));
		InapClient client = new InapClient(InetAddress.getLoopbackAddress(), port,
				new LoginData("alice", "apple", "example 1.0"));
		client.addQuipEventListener(event -> System.out.println("event: " + event));
		System.out.println("account number: " + client.getAccountNumber());
		client.close();
	}
}
