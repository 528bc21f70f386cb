import gari.inap.InapClient;
import gari.inap.LoginData;
import gari.news.Headline;
import gari.news.HeadlineAnswer;
import gari.news.HistorySearch;
import gari.news.NewsChannel;
import gari.news.StoryAnswer;
import gari.news.StoryRequest;
import gari.util.ExtendedEnumeration;

import java.net.InetAddress;

/**
 * Logs in to the stand-in server (stubs/) on this machine, prints the account number, runs a
 * history search and reads the first story found, prints the connection events, and closes.
 */
public class Example {
	public static void main(String[] args) throws Exception {
		short port = Short.parseShort(System.getProperty("quip.port", "16973"));
		InapClient client = new InapClient(InetAddress.getLoopbackAddress(), port,
				new LoginData("alice", "apple", "example 1.0"));
		client.addQuipEventListener(event -> System.out.println("event: " + event));
		System.out.println("account number: " + client.getAccountNumber());

		NewsChannel channel = new NewsChannel(client);
		HistorySearch search = new HistorySearch(args.length > 0 ? args[0] : "apple");
		search.setMaxHits(5);
		search.doReadHeadlines(channel);
		Headline first = null;
		for (ExtendedEnumeration e = new HeadlineAnswer(channel.receive(10000)).getElements(); e.hasMoreElements();) {
			Headline headline = (Headline) e.nextElement();
			if (first == null)
				first = headline;
			System.out.println(headline.getResourceID() + "  " + headline.getText());
		}
		if (first != null) {
			new StoryRequest(first, "TEXT").doReadStory(channel);
			System.out.println("\n" + new StoryAnswer(channel.receive(10000)).getText());
		}
		client.close();
	}
}
