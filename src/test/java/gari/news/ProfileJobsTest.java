package gari.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import gari.StandIn;
import gari.clientcredential.news.CredentialsData;
import gari.clientcredential.news.TieredProfile;
import gari.clientcredential.news.TieredProfileManager;
import gari.clientcredential.news.TieredProfileRequest;
import gari.inap.InapClient;
import gari.util.ExtendedEnumeration;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Profiles kept on the stand-in server, and their drains of new stories. */
public class ProfileJobsTest {
	static InapClient client;

	@BeforeClass
	public static void login() throws Exception {
		client = StandIn.login("dave", "date");
	}

	@AfterClass
	public static void close() {
		client.close();
	}

	static Profile[] group(NewsChannel channel) throws Exception {
		ProfileGroupRequest.doReadProfileGroup(channel);
		ProfileGroup group = new ProfileGroup(channel.receive(NewsJobsTest.WAIT));
		ExtendedEnumeration elements = group.getElements();
		Profile[] profiles = new Profile[elements.count()];
		for (int i = 0; i < profiles.length; i++)
			profiles[i] = (Profile) elements.nextElement();
		return profiles;
	}

	static Profile numbered(Profile[] profiles, int number) {
		for (Profile p : profiles)
			if (p.getNumber() == number)
				return p;
		return null;
	}

	@Test
	public void setsAProfileAndReadsItBack() throws Exception {
		NewsChannel channel = new NewsChannel(client);
		Profile profile = new Profile("Tech \"watch\"", "N/TEC");
		profile.setNumber(1);
		profile.setReturnOk(true);
		profile.setBackfill(false);
		profile.setWires("DJ RT");
		profile.doSetProfile(channel);
		assertEquals(7, new HeadlineAnswer(channel.receive(NewsJobsTest.WAIT)).getTotalHits());
		ProfileGroupRequest.doReadProfileGroup(channel);
		ProfileGroup group = new ProfileGroup(channel.receive(NewsJobsTest.WAIT));
		assertEquals(10, group.getMaxProfiles());
		Profile read = numbered(group(channel), 1);
		assertEquals("Tech 'watch'", read.getName());
		assertEquals("N/TEC", read.getQueryText());
		assertEquals("DJ RT", read.getWires());
		assertEquals(MetaQuery.MT_SYMBOLS_AND_CODES, read.getMetaDataType());
		assertEquals(Profile.ACTIVE_PROFILE, read.getProfileStatus());
	}

	@Test
	public void drainsNewStoriesToTheObservers() throws Exception {
		StandIn.drop("zephyr1", "0 0001 ZP______ ZPNEWS__ 910001 DJ 0 - - N/AIR\nZephyr airline adds routes\nText.\n");
		NewsChannel channel = new NewsChannel(client);
		NewsJobsTest.awaitHits(channel, "zephyr", 1);
		Profile profile = new Profile("Zephyr", "zephyr");
		profile.setNumber(2);
		profile.doSetProfile(channel);
		assertEquals(1, new HeadlineAnswer(channel.receive(NewsJobsTest.WAIT)).getElements().count());
		ProfileRequest.doReadProfile(channel, 2);
		assertEquals(1, new HeadlineAnswer(channel.receive(NewsJobsTest.WAIT)).getElements().count());
		// one read from the server, set with backfill: not new, so it asks for the history first
		ProfileManager manager = new ProfileManager(numbered(group(channel), 2), new NewsChannel(client), 1);
		NewsJobsTest.Notes notes = new NewsJobsTest.Notes();
		manager.addObserver(notes);
		ProfileHeadlines backfill = (ProfileHeadlines) notes.next();
		assertTrue(backfill.isBackfill());
		assertEquals(List.of("Zephyr airline adds routes"), NewsJobsTest.texts(backfill.getHeadlines()));
		StandIn.drop("zephyr2", "0 0002 ZP______ ZPNEWS__ 910002 DJ 0 - - N/AIR\nZephyr airline orders jets\nText.\n");
		ProfileHeadlines drained = (ProfileHeadlines) notes.next();
		assertFalse(drained.isBackfill());
		Headline jets = (Headline) drained.getHeadlines().getElements().nextElement();
		assertEquals("Zephyr airline orders jets", jets.getText());
		assertEquals(Headline.PROFILE_MATCH, jets.getType());
		manager.deleteProfile();
		assertEquals(ProfileManager.PROFILE_EMPTY, notes.next());
		assertNull(numbered(group(channel), 2));
	}

	@Test
	public void setsAndReadsAnotherAccountsProfile() throws Exception {
		NewsChannel channel = new NewsChannel(client);
		ProxyProfile profile = new ProxyProfile("Bob's oil", "oil", (short) 102);
		profile.setNumber(3);
		profile.setBackfill(false);
		profile.doSetProfile(channel);
		ProxyProfileGroupRequest.doReadProfileGroup(channel, (short) 102);
		ProxyProfileGroup group = new ProxyProfileGroup(channel.receive(NewsJobsTest.WAIT));
		ProxyProfile read = (ProxyProfile) group.getElements().nextElement();
		assertEquals(3, read.getNumber());
		assertEquals("\u0001003ROBob's oil", read.getName());
		assertNull(numbered(group(channel), 3));
		ProxyProfileRequest.doReadProfile(channel, (short) 102, 3);
		assertEquals(List.of("Oil ends higher after stalled supply talks", "Oil rises as supply talks stall"),
				NewsJobsTest.texts(new HeadlineAnswer(channel.receive(NewsJobsTest.WAIT))));
		profile.doDeleteProfile(channel);
		ProxyProfileGroupRequest.doReadProfileGroup(channel, (short) 102);
		assertEquals(0, new ProxyProfileGroup(channel.receive(NewsJobsTest.WAIT)).getElements().count());
	}

	@Test
	public void tieredProfilesNeedGoodCredentials() throws Exception {
		NewsChannel channel = new NewsChannel(client);
		CredentialsData good = new CredentialsData("tier1", "gold"), bad = new CredentialsData("tier1", "lead");
		TieredProfile paid = new TieredProfile("Notes", "N/ANL", good), unpaid = new TieredProfile("Notes", "N/ANL", bad);
		paid.setNumber(4);
		paid.setBackfill(false);
		unpaid.setNumber(5);
		unpaid.setBackfill(false);
		paid.doSetProfile(channel);
		unpaid.doSetProfile(channel);
		assertEquals("Error: Invalid credentials.", channel.receive(NewsJobsTest.WAIT).toString());
		TieredProfileRequest.doReadProfile(channel, 4, good);
		assertEquals(4, new HeadlineAnswer(channel.receive(NewsJobsTest.WAIT)).getElements().count());
		TieredProfileRequest.doReadProfile(channel, 4, bad);
		assertEquals("Error: Invalid credentials.", channel.receive(NewsJobsTest.WAIT).toString());

		TieredProfileManager paidManager = new TieredProfileManager(paid, new NewsChannel(client));
		TieredProfileManager unpaidManager = new TieredProfileManager(unpaid, new NewsChannel(client));
		NewsJobsTest.Notes paidNotes = new NewsJobsTest.Notes(), unpaidNotes = new NewsJobsTest.Notes();
		paidManager.addObserver(paidNotes);
		unpaidManager.addObserver(unpaidNotes);
		StandIn.drop("note", "0 0003 PX______ PXNEWS__ 410001 PX 1 - GM N/AUT;N/ANL\nAnalyst sees GM margin gains\nText.\n");
		ProfileHeadlines drained = (ProfileHeadlines) paidNotes.next();
		assertEquals(List.of("Analyst sees GM margin gains"), NewsJobsTest.texts(drained.getHeadlines()));
		assertNull(unpaidNotes.notes.poll(1, TimeUnit.SECONDS));
		paidManager.deleteProfile();
		unpaidManager.deleteProfile();
	}
}
