package gari.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import gari.StandIn;
import gari.clientcredential.news.CredentialsData;
import gari.clientcredential.news.TieredProfile;
import gari.clientcredential.news.TieredProfileManager;
import gari.inap.InapClient;
import gari.net.QuipBuffer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The texts profiles are sent and read in, and the heartbeat's bounds. */
public class ProfileRulesTest {
	static InapClient client;

	/** Keeps the last text instead of sending it. */
	static class Capture extends NewsChannel {
		String sent;

		Capture() throws Exception {
			super(client);
		}

		public void send(QuipBuffer buffer) {
			sent = buffer.toString();
		}
	}

	@BeforeClass
	public static void login() throws Exception {
		client = StandIn.login("grace", "grape");
	}

	@AfterClass
	public static void close() {
		client.close();
	}

	@Test
	public void parseReadsTheProfileLine() throws Exception {
		ProfileGroup group = new ProfileGroup("MAX = 5\n&1 oil gas !!7|I 3 60 (A1 H1 T1 P1 B2 R5 [DJ RT] \"Oil, #1\" #12,I\n"
				+ "&1 ibm !3 \"\" #,A\n&1 ibm !4#,A\n");
		assertEquals(5, group.getMaxProfiles());
		Profile p = (Profile) group.getElements().nextElement();
		assertEquals(7, p.getNumber());
		assertTrue(p.getBackfill() && p.getReturnOk());
		assertEquals("oil gas", p.getQueryText());
		assertEquals("Oil, #1", p.getName());
		assertEquals("DJ RT", p.getWires());
		assertTrue(p.getShowAll() && p.getSuppressHeadlineOnly() && p.getSuppressTemp() && p.getHeadlineResIDOnly());
		assertEquals(MetaQuery.MT_SYMBOLS_ONLY, p.getMetaDataType());
		assertEquals(MetaQuery.RELEVANCE_CUTOFF_5, p.getRelevance());
		assertEquals(Profile.INACTIVE_PROFILE, p.getProfileStatus());
		assertEquals(12, p.m_number_unread_hits);
		{
			gari.util.ExtendedEnumeration e = group.getElements();
			e.nextElement();
			Profile bare = (Profile) e.nextElement();
			assertEquals(3, bare.getNumber());
			assertFalse(bare.getBackfill() || bare.getReturnOk());
			assertEquals("ibm", bare.getQueryText());
			assertEquals(Profile.ACTIVE_PROFILE, bare.getProfileStatus());
			assertEquals(0, bare.m_number_unread_hits);
			assertEquals(4, ((Profile) e.nextElement()).getNumber());
		}
	}

	@Test
	public void setAndKeepAliveTexts() throws Exception {
		Capture channel = new Capture();
		Profile p = new Profile(null, "(ibm)");
		p.setNumber(7);
		p.setReturnOk(true);
		p.setProfileStatus(Profile.INACTIVE_PROFILE);
		p.setShowAll(true);
		p.setRelevance(MetaQuery.RELEVANCE_CUTOFF_3);
		p.setWires("AB ");
		p.doSetProfile(channel);
		assertEquals("&1 |ibm| !!7|I 500 1 (A1 B1 R3  AB \"untitled 7\"", channel.sent);
		p.doProfileKeepAlive(new Heartbeat((short) 3, (short) 5, (short) 250, true), channel);
		assertEquals("!!7 3 5.250", channel.sent);
		Heartbeat now = new Heartbeat((short) 3, (short) 5, false);
		now.setDrainImmediately(true);
		p.doProfileKeepAlive(now, channel);
		assertEquals("!7 3 DI", channel.sent);
		Profile relevant = new Profile("r", "ibm");
		relevant.setNumber(8);
		relevant.setMetaDataType(MetaQuery.MT_NONE);
		relevant.setRelevance(MetaQuery.RELEVANCE_CUTOFF_3);
		relevant.doSetProfile(channel);
		assertEquals("&1 ibm !!8 500 1 (R3   \"r\"", channel.sent);

		ProxyProfile proxy = new ProxyProfile("My \"oil\"", "abc", (short) 5);
		proxy.setNumber(42);
		proxy.setMetaDataType(MetaQuery.MT_NONE);
		proxy.doSetProfile(channel);
		assertEquals("&1 abc !!42:5 700 1  \"\u0001042ROMy 'oil'\"", channel.sent);
		proxy.setReadOnly(false);
		proxy.setBackfill(false);
		proxy.doSetProfile(channel);
		assertEquals("&1 abc !42:5 700 1  \"My 'oil'\"", channel.sent);
		proxy.doDeleteProfile(channel);
		assertEquals("K 42:5", channel.sent);
	}

	@Test
	public void aFailingKeepAliveWaitsItsTurn() throws Exception {
		NewsJobsTest.Answering down = new NewsJobsTest.Answering(client, null);
		ProfileManager manager = new ProfileManager(new Profile("x", "ibm"), down);
		TieredProfileManager tiered = new TieredProfileManager(new TieredProfile("x", "ibm", new CredentialsData("tier1", "gold")), down);
		manager.addObserver(new NewsJobsTest.Notes());
		tiered.addObserver(new NewsJobsTest.Notes());
		Thread.sleep(500);
		manager.deleteObservers();
		tiered.deleteObservers();
		assertEquals(2, down.sends.get());
	}

	@Test
	public void heartbeatBounds() {
		Heartbeat beat = new Heartbeat((short) 3, (short) 5, (short) 250, false);
		assertEquals(5250, beat.getDrainFreq());
		beat.setDrainFreq((short) 999, (short) 0);
		assertEquals("999", beat.getDrainFreqAsString());
		for (short[] bad : new short[][] { { 5, 1000 }, { 5, -1 }, { 1000, 0 }, { -1, 0 } }) {
			try {
				beat.setDrainFreq(bad[0], bad[1]);
				fail(bad[0] + " s " + bad[1] + " ms");
			} catch (IllegalArgumentException e) {
			}
		}
		assertEquals("999", beat.getDrainFreqAsString());
		try {
			beat.setNumberOfDrains((short) -1);
			fail("negative drains");
		} catch (IllegalArgumentException e) {
		}
	}
}
