/*
 * Runs the news request and answer classes against the server reached through StandIn, with one
 * login shared by every test and closed after the last one. Each test opens its own channel, sends
 * requests through static or instance calls, and parses each reply with the matching answer class.
 * Several tests drive a manager instead and read its results from a Notes observer. The helpers
 * resid, texts, awaitHits, Notes and Answering are static so that the profile test classes can
 * reuse them.
 */
package gari.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import gari.StandIn;
import gari.admin.AdminChannel;
import gari.clientcredential.news.CredentialsData;
import gari.clientcredential.news.TieredStoryRequest;
import gari.inap.InapClient;
import gari.net.QuipBuffer;
import gari.net.QuipClient;
import gari.net.QuipException;
import gari.util.DataStorageCommand;
import gari.util.ExtendedEnumeration;
import gari.util.ServerCommand;
import gari.util.ServerFileAnswer;

import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Observer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The news jobs, run against the stand-in server's data (stubs/data). */
public class NewsJobsTest {
	/**
	 * Timeout in milliseconds for every receive and for each wait in Notes; the profile tests use
	 * it too.
	 */
	static final int WAIT = 10000;
	static InapClient client;

	@BeforeClass
	public static void login() throws Exception {
		client = StandIn.login("alice", "apple");
	}

	@AfterClass
	public static void close() {
		client.close();
	}

	/** A resource id of the data, whose dates count back from today. */
	public static ResourceID resid(int days_back, String rest) {
		// For example, resid(4, "1030DJ______DJNEWS__100002") is the date four days back in
		// yyyyMMdd form followed by that text. A negative days_back gives a future date.
		return new ResourceID(LocalDate.now().minusDays(days_back).format(DateTimeFormatter.BASIC_ISO_DATE) + rest);
	}

	static List<String> texts(HeadlineAnswer answer) {
		List<String> texts = new ArrayList<String>();
		// Keeps the server's order, so a test can compare whole pages with a list.
		for (ExtendedEnumeration e = answer.getElements(); e.hasMoreElements();)
			texts.add(((Headline) e.nextElement()).getText());
		return texts;
	}

	/** Waits until the dropped stories can be found; returns the search. */
	static HistorySearch awaitHits(NewsChannel channel, String query, int hits) throws Exception {
		HistorySearch search = new HistorySearch(query);
		// A page of one headline keeps each poll small, while the exact hit count still reports
		// every match.
		search.setMaxHits(1);
		search.setGetExactHitCount(true);
		// Polls at most 50 times, with 100 ms sleeps between them. If the count is never reached,
		// the search is returned anyway and the caller's own assertions fail.
		for (int tries = 0; tries < 50; tries++) {
			search.doReadHeadlines(channel);
			if (new HeadlineAnswer(channel.receive(WAIT)).getTotalHits() == hits)
				break;
			Thread.sleep(100);
		}
		return search;
	}

	/** Observes a manager: each notification in turn. */
	static class Notes implements Observer {
		/**
		 * A blocking queue hands notifications from the manager's thread to the test thread.
		 */
		final BlockingQueue<Object> notes = new LinkedBlockingQueue<Object>();

		public void update(java.util.Observable o, Object arg) {
			notes.add(arg);
		}

		Object next() throws InterruptedException {
			// Returns null after WAIT ms with no notification. A notification that is an exception
			// becomes an assertion failure, so tests that expect an error poll notes directly.
			Object note = notes.poll(WAIT, TimeUnit.MILLISECONDS);
			if (note instanceof Exception)
				throw new AssertionError(note);
			return note;
		}
	}

	/** Answers every request with the reply; with none, each send fails as a dropped link does. */
	static class Answering extends NewsChannel {
		final String reply;
		/**
		 * Read by ProfileRulesTest to count keep-alive attempts.
		 */
		final AtomicInteger sends = new AtomicInteger();

		Answering(QuipClient client, String reply) throws Exception {
			super(client);
			this.reply = reply;
		}

		public void send(QuipBuffer buffer) throws IOException {
			// Counted before the throw, so failed sends are included.
			sends.incrementAndGet();
			if (reply == null)
				throw new IOException("link down");
		}

		public QuipBuffer receive(int ms) throws IOException {
			// With a reply, every receive returns that same text and reads nothing from the link.
			return reply == null ? super.receive(ms) : new QuipBuffer(reply);
		}
	}

	@Test
	public void readsAStoryWithItsChain() throws Exception {
		NewsChannel channel = new NewsChannel(client);
		new StoryRequest(resid(4, "1030DJ______DJNEWS__100002"), "TEXT").doReadStory(channel);
		String text = new StoryAnswer(channel.receive(WAIT)).getText();
		assertTrue(text, text.startsWith("Oil rises as supply talks stall\n\nCrude oil rose two percent"));
		// The story text ends with a chain section that names a related story by its id and
		// headline.
		assertTrue(text, text.contains("Chain:\n" + resid(4, "1550DJ______DJNEWS__100003") + " Oil ends higher"));
		new StoryRequest(resid(4, "1030DJ______DJNEWS__999999")).doReadStory(channel);
		try {
			// The answer's constructor throws for an unknown id and carries the requested id.
			new StoryAnswer(channel.receive(WAIT));
			fail("read an unknown story");
		} catch (InvalidResourceIDException e) {
			assertEquals(resid(4, "1030DJ______DJNEWS__999999").toString(), e.getResourceID());
		}
	}

	@Test
	public void tieredCredentialsReadAProtectedStory() throws Exception {
		NewsChannel channel = new NewsChannel(client);
		ResourceID note = resid(3, "1005PX______PXNEWS__400001");
		// The same story is asked for twice, first with good credentials and then with bad ones.
		// Only the first gets the text.
		new TieredStoryRequest(note, new CredentialsData("tier1", "gold")).doReadStory(channel);
		assertTrue(new StoryAnswer(channel.receive(WAIT)).getText().contains("<headline>Analyst raises Apple target"));
		new TieredStoryRequest(note, new CredentialsData("tier1", "lead")).doReadStory(channel);
		try {
			new StoryAnswer(channel.receive(WAIT));
			fail("read a protected story with bad credentials");
		} catch (NewsException e) {
			assertEquals("Error: Not entitled to read " + note, e.getMessage());
		}
	}

	@Test
	public void historySearchFindsTheMatchingHeadlines() throws Exception {
		NewsChannel channel = new NewsChannel(client);
		HistorySearch search = new HistorySearch("apple");
		search.setMaxHits(3);
		search.setGetExactHitCount(true);
		search.setWires("DJ RT");
		search.doReadHeadlines(channel);
		HeadlineAnswer answer = new HeadlineAnswer(channel.receive(WAIT));
		// The total counts all five matches, even though the page holds only three, newest first.
		assertEquals(5, answer.getTotalHits());
		assertEquals(List.of("Apple and IBM extend partnership", "Apple supplier expands in India",
				"Apple shares hit a record high"), texts(answer));
		Headline first = (Headline) answer.getElements().nextElement();
		assertEquals("AAPL;IBM", first.getSymbols());
		assertEquals(resid(0, "0910DJ______DJNEWS__100013").toString(), first.getResourceID().toString());

		search = new HistorySearch("apple");
		// Counts only today's matches. The data has one, which is the first headline above.
		search.setTodaysHits(true);
		search.doReadHeadlines(channel);
		assertEquals(1, new HeadlineAnswer(channel.receive(WAIT)).getTodaysHits());

		search = new HistorySearch("apple");
		search.setMetaDataType(MetaQuery.MT_NONE);
		// The range takes the form "> yyyyMMdd HH:mm". With no hit limit set, all five matching
		// stories come back.
		search.setDateRange("> " + LocalDate.now().minusDays(5).format(DateTimeFormatter.BASIC_ISO_DATE) + " 00:00");
		search.setWires("DJ RT");
		search.doReadHeadlines(channel);
		assertEquals(5, new HeadlineAnswer(channel.receive(WAIT)).getElements().count());

		new HistorySearch("zeppelin").doReadHeadlines(channel);
		// No match gives an empty answer, not an exception.
		assertEquals(0, new HeadlineAnswer(channel.receive(WAIT)).getElements().count());
		// A query matching everything with no hit limit is refused, and HeadlineAnswer throws.
		new HistorySearch("*").doReadHeadlines(channel);
		try {
			new HeadlineAnswer(channel.receive(WAIT));
			fail("no hit limit");
		} catch (HitRatioException e) {
		}
	}

	@Test
	public void pagesASearchOnTheServer() throws Exception {
		NewsChannel channel = new NewsChannel(client);
		HistorySearch search = new HistorySearch("N/TEC");
		search.setMaxHits(4);
		HistoricalSearchManager manager = new HistoricalSearchManager(search, channel);
		Notes notes = new Notes();
		manager.addObserver(notes);
		// No page is asked for, yet the first page still reaches the observer added after
		// construction.
		assertEquals("Apple and IBM extend partnership", texts((HeadlineAnswer) notes.next()).get(0));
		manager.nextHeadlines();
		assertEquals("IBM wins government computing contract", texts((HeadlineAnswer) notes.next()).get(0));
		// With four per page, page 3 holds the 9th to 12th matches.
		manager.requestHeadlinePage(3);
		assertEquals(List.of("Tech shares lead early gains", "IBM announces quarterly dividend",
				"Microsoft signs cloud deal with a European carrier", "Apple to open a second campus in Austin"),
				texts((HeadlineAnswer) notes.next()));
		// The server keeps the search's position per channel, so these static calls need only the
		// channel. Going back from page 3 gives page 2, and current then repeats page 2.
		HeadlineContext.prevHeadlines(channel);
		assertEquals("IBM wins government computing contract", texts(new HeadlineAnswer(channel.receive(WAIT))).get(0));
		HeadlineContext.currentHeadlines(channel);
		assertEquals("IBM wins government computing contract", texts(new HeadlineAnswer(channel.receive(WAIT))).get(0));
	}

	@Test
	public void searchErrorsReachTheObservers() throws Exception {
		HistoricalSearchManager manager = new HistoricalSearchManager(new HistorySearch("zeppelin"), new NewsChannel(client));
		Notes notes = new Notes();
		manager.addObserver(notes);
		assertEquals(0, ((HeadlineAnswer) notes.next()).getElements().count());
		manager.nextHeadlines();
		// The zeppelin search found nothing, and the server then has no search to page. Notes.next
		// would throw on this exception, so the queue is polled directly.
		assertEquals("Error: No search on this channel.", ((NewsException) notes.notes.poll(WAIT, TimeUnit.MILLISECONDS)).getMessage());
		for (String reply : new String[] { "Error: x", null }) {
			// "Error: x" comes back as an error reply, while null makes every send fail. Either
			// way the exception's message reaches the observer.
			manager = new HistoricalSearchManager(new HistorySearch("apple"), new Answering(client, reply));
			Notes failed = new Notes();
			manager.addObserver(failed);
			Exception e = (Exception) failed.notes.poll(WAIT, TimeUnit.MILLISECONDS);
			assertEquals(reply == null ? "link down" : reply, e.getMessage());
		}
	}

	@Test
	public void pagesByAnchor() throws Exception {
		HistorySearch search = new HistorySearch("N/TEC");
		search.setMaxHits(3);
		HistoricalPaginationManager manager = new HistoricalPaginationManager(search);
		Notes notes = new Notes();
		manager.addObserver(notes);
		NewsChannel channel = new NewsChannel(client);
		manager.doReadHeadlines(channel);
		HeadlineAnswer first = (HeadlineAnswer) notes.next();
		// Twelve matches in total, shown three per page.
		assertEquals(12, first.getTotalHits());
		assertTrue(manager.IsMoreHeadlinesAvailable());
		ExtendedEnumeration e = first.getElements();
		e.nextElement();
		e.nextElement();
		// The third and last headline of the first page becomes the anchor, so the next page
		// starts just after it.
		ResourceID anchor = ((Headline) e.nextElement()).getResourceID();
		manager.nextHeadlines(anchor, channel);
		assertEquals(List.of("Apple supplier expands in India", "IBM wins government computing contract",
				"Analyst cuts Microsoft rating to hold"), texts((HeadlineAnswer) notes.next()));
		manager.prevHeadlines(resid(1, "1600PRNW____PRWIRE__300004"), channel);
		// Before this anchor there is only the newest match, so there is no further page that way.
		assertEquals(List.of("Apple and IBM extend partnership"), texts((HeadlineAnswer) notes.next()));
		assertFalse(manager.IsMoreHeadlinesAvailable());
		// an anchor the server no longer has: the headlines nearest its time
		manager.prevHeadlines(resid(1, "1601PRNW____PRWIRE__399999"), channel);
		assertEquals(List.of("Apple and IBM extend partnership"), texts((HeadlineAnswer) notes.next()));
		// nothing on the far side of the anchor: an empty page
		manager.nextHeadlines(resid(30, "0000DJ______DJNEWS__000001"), channel);
		assertEquals(0, ((HeadlineAnswer) notes.next()).getElements().count());
		manager.prevHeadlines(resid(-1, "0000DJ______DJNEWS__000001"), channel);
		assertEquals(0, ((HeadlineAnswer) notes.next()).getElements().count());
	}

	@Test
	public void pagesBeforeAnAnchorMissingFromTheFirstSet() throws Exception {
		// 80 stories of today, a minute apart: the first set of 75 after the oldest misses it
		StringBuilder zeta = new StringBuilder();
		for (int i = 0; i < 80; i++)
			zeta.append(String.format("0 %02d%02d ZZ______ ZZNEWS__ %06d DJ 0 - ZZZ N/ZZZ\nZeta story %d\nText.\n\n", i / 60,
					i % 60, 900000 + i, i));
		StandIn.drop("zeta", zeta.toString());
		NewsChannel channel = new NewsChannel(client);
		// Waits until the server has indexed all 80 dropped stories before paging.
		HistorySearch search = awaitHits(channel, "ZZZ", 80);
		search.setMaxHits(5);
		HistoricalPaginationManager manager = new HistoricalPaginationManager(search);
		Notes notes = new Notes();
		manager.addObserver(notes);
		// The anchor is the oldest story. Going back from it gives the five next-newer stories,
		// newest first.
		manager.prevHeadlines(resid(0, "0000ZZ______ZZNEWS__900000"), channel);
		assertEquals(List.of("Zeta story 5", "Zeta story 4", "Zeta story 3", "Zeta story 2", "Zeta story 1"),
				texts((HeadlineAnswer) notes.next()));
		assertTrue(manager.IsMoreHeadlinesAvailable());
	}

	@Test
	public void historyCacheOverHttp() throws Exception {
		HistoryCacheSearch cache = new HistoryCacheSearch(client, "aapl xom", 2, StandIn.server().getHttpPort());
		// Two query items with a count of 2 give four headline lines. Each line parses on its own.
		String[] lines = cache.doReadHeadlines().split("\n");
		assertEquals(4, lines.length);
		assertEquals("Apple and IBM extend partnership", new Headline(lines[0]).getText());
		assertEquals("Exxon to sell North Sea assets", new Headline(lines[3]).getText());
		cache.setQueryItems("");
		try {
			// An empty query makes the read throw NoSuchElementException.
			cache.doReadHeadlines();
			fail("read with no query");
		} catch (NoSuchElementException e) {
		}
		InapClient closed = StandIn.login("ivan", "ivy");
		closed.close();
		try {
			// The client's connection is closed before the read, so the read fails with a
			// QuipException.
			new HistoryCacheSearch(closed, "aapl").doReadHeadlines();
			fail("read with no connection");
		} catch (QuipException e) {
			assertEquals("Not connected to server.", e.getMessage());
		}
	}

	@Test
	public void looksUpSymbols() throws Exception {
		NewsChannel channel = new NewsChannel(client);
		// Matches by name with type 0. Symbols come back padded to eight characters.
		SymbolRequest.NameToSymbols("inc", 0, channel);
		Symbol[] found = new SymbolAnswer(channel, WAIT).getSymbols();
		assertEquals(11, found.length);
		assertEquals("AAPL    ", found[0].getSymbol());
		// Type 3 with a leading asterisk finds one category-type entry. Its name is padded, hence
		// the trim.
		SymbolRequest.SymbolToName("*TEC", 3, channel);
		found = new SymbolAnswer(channel, WAIT).getSymbols();
		assertEquals(1, found.length);
		assertEquals("Technology", found[0].getName().trim());
		assertEquals("CT", found[0].getType());
		SymbolRequest.SymbolToName("NONE", 0, channel);
		// No match gives null rather than an empty array.
		assertNull(new SymbolAnswer(channel, WAIT).getSymbols());
	}

	@Test
	public void readsTheUsersNewsInfo() throws Exception {
		NewsChannel channel = new NewsChannel(client);
		UserNewsInfoRequest.doUserNewsInfoRequest(channel);
		UserNewsInfo info = new UserNewsInfo(channel.receive(WAIT));
		// The counts come back as strings, not numbers.
		assertEquals("10", info.getNProfiles());
		assertEquals("1000", info.getSearchesPerDay());
		assertEquals("3", info.getNWires());
		assertEquals("Reuters News", info.getWireList().getWireInfo(1).getDescription());
		// This request, made with good credentials, lists a premium sub-wire.
		gari.clientcredential.news.UserNewsInfoRequest.doUserNewsInfoRequest(channel, new CredentialsData("tier1", "gold"));
		info = new UserNewsInfo(channel.receive(WAIT));
		WireInfo premium = info.getWireList().getWireInfo(3);
		assertTrue(premium.isSubWire());
		assertEquals("PX______PXNEWS__", premium.getProviderSevice());
		gari.clientcredential.news.UserNewsInfoRequest.doUserNewsInfoRequest(channel, new CredentialsData("tier1", "lead"));
		// With bad credentials the reply is read raw, so the error shows as its text instead of an
		// exception.
		assertEquals("Error: Invalid credentials.", channel.receive(WAIT).toString());
	}

	@Test
	public void readsServerFiles() throws Exception {
		NewsChannel channel = new NewsChannel(client);
		RequestAMCTaxonomy.doRequest(channel);
		AMCTaxonomy taxonomy = new AMCTaxonomy(channel.receive(WAIT));
		assertEquals(5, taxonomy.getTopicSize());
		// Each industry entry is a code followed by its name.
		assertEquals("NI/AUT Automobiles", taxonomy.getIndustryCodeAt(0));
		QuantifiedHeadlineRequest.doReadHeadlines(channel);
		QuantifiedHeadline most = (QuantifiedHeadline) new QuantifiedHeadlineAnswer(channel.receive(WAIT)).getElements()
				.nextElement();
		// The first quantified headline carries the count 412.
		assertEquals(412, most.getCount());
		assertEquals("Apple shares hit a record high", most.getText());
		TopInvestingHeadlineRequest.doReadHeadlines(channel);
		assertEquals(3, new HeadlineAnswer(channel.receive(WAIT)).getElements().count());
		ServerCommand.askForFile("client/none", channel);
		// A missing file comes back as error text in the answer rather than as a thrown exception.
		assertEquals("Error: Unable to read client/none", new ServerFileAnswer(channel.receive(WAIT)).getText());
	}

	@Test
	public void keepsDataOnTheServer() throws Exception {
		AdminChannel channel = new AdminChannel(client);
		DataStorageCommand.write("notes", "abc", channel);
		DataStorageCommand.append("notes", "de", channel);
		// Write sets the content, and append and strcat both add to its end: "abc" + "de" + "f".
		DataStorageCommand.strcat("notes", "f", channel);
		DataStorageCommand.read("notes", channel);
		assertEquals("abcdef", channel.receive(WAIT).toString());
		DataStorageCommand.delete("notes", channel);
		try {
			// The failure is thrown by the delete call itself, with the same message a failed read
			// gives.
			DataStorageCommand.delete("notes", channel);
			fail("deleted a missing file");
		} catch (QuipException e) {
			assertEquals("Error: Unable to read notes", e.getMessage());
		}
	}
}
