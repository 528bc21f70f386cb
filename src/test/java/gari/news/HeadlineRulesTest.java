/*
 * Checks, without a server, the text formats that the news answers are parsed from. These are the
 * |-separated headline line with its leading type digit, the error texts that HeadlineAnswer and
 * StoryAnswer turn into a NewsException, blank lines in answers and taxonomies, and a wire line
 * with no provider.
 */
package gari.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.List;

import org.junit.Test;

/** The parsing rules the news answers rest on. */
public class HeadlineRulesTest {
	static final String RESID = "202612170930DJ______DJNEWS__000042";

	@Test
	public void headlineLineParts() {
		// A leading 1 makes a profile match. The fields after the resource ID are text, symbols,
		// codes and relevance, and ^^ splits the text from summary lines, which come back joined
		// by newlines. HOT among the codes gives isHot, and #3 gives impact rating 3.
		Headline h = new Headline("1" + RESID + "|| Oil jumps^^Brent up^^WTI up|XOM;CVX|N/HOT;MC/HOT#3|REL:87");
		assertEquals(Headline.PROFILE_MATCH, h.getType());
		assertFalse(h.getIsUpdate());
		assertEquals(RESID, h.getResourceID().toString());
		assertEquals("Oil jumps", h.getText());
		assertEquals("Brent up\nWTI up", h.getSummary());
		assertEquals("XOM;CVX", h.getSymbols());
		assertEquals("N/HOT;MC/HOT#3", h.getCodes());
		assertTrue(h.isHot());
		assertEquals(3, h.getImpactRating());
		assertEquals("87", h.getRelevance());

		// A leading 8 is a profile miss flagged as an update; the PC/dd. code is left out of
		// getCodes, and its digits set the resource ID's date and time.
		Headline update = new Headline("8" + RESID + "|| Oil jumps||N/OIL;PC/dd.202612011545");
		assertEquals(Headline.PROFILE_MISS, update.getType());
		assertTrue(update.getIsUpdate());
		assertFalse(update.isHot());
		assertEquals(0, update.getImpactRating());
		assertEquals("N/OIL", update.getCodes());
		assertEquals("20261201", update.getResourceID().getDate());
		assertEquals("1545", update.getResourceID().getTime());

		// A bare resource ID is a history hit with null text, and a single | is enough to carry
		// text.
		Headline history = new Headline(RESID);
		assertEquals(Headline.HISTORY_HIT, history.getType());
		assertNull(history.getText());
		assertEquals("Oil", new Headline(RESID + "| Oil").getText());
	}

	@Test
	public void errorTextsOfTheAnswers() throws Exception {
		// Both busy texts must raise a NewsException whose message is the text itself, not a
		// HitRatioException or InvalidResourceIDException.
		for (String busy : new String[] { "News server busy. Please try again.", "Error: Server down" }) {
			try {
				new HeadlineAnswer(busy);
				fail(busy);
			} catch (HitRatioException e) {
				fail(busy);
			} catch (NewsException e) {
				assertEquals(busy, e.getMessage());
			}
			try {
				new StoryAnswer(busy);
				fail(busy);
			} catch (InvalidResourceIDException e) {
				fail(busy);
			} catch (NewsException e) {
				assertEquals(busy, e.getMessage());
			}
		}
		// No matching stories is an empty answer rather than an error, and an unreadable story's
		// resource ID is the text after "Unable to read ".
		assertEquals(0, new HeadlineAnswer("Error: No matching stories found for x").getElements().count());
		assertEquals("AB12 today", new InvalidResourceIDException("x Unable to read AB12 today").getResourceID());
	}

	@Test
	public void blankAndUnterminatedLines() throws Exception {
		HeadlineAnswer answer = new HeadlineAnswer("\n" + RESID + "|| Oil jumps\n\n" + RESID + "|| Oil slips");
		assertEquals(2, answer.getElements().count());
		assertEquals(List.of("Oil jumps", "Oil slips"), NewsJobsTest.texts(answer));
		// Whitespace-only lines and a bare C line are skipped, leaving one topic code and one
		// industry code.
		AMCTaxonomy taxonomy = new AMCTaxonomy("C N/ECO Economic news\r\n \r\nC\r\nC NI/AUT Automobiles\r\n");
		assertEquals("N/ECO Economic news", taxonomy.getTopicCodeAt(0));
		assertEquals(1, taxonomy.getTopicSize());
		assertEquals("NI/AUT Automobiles", taxonomy.getIndustryCodeAt(0));
	}

	@Test
	public void wireWithoutProvider() {
		// Three comma-separated numbers, a wire code and a description with no provider part give
		// unchecked, disabled and uneditable, and a null provider.
		WireInfo wire = new WireInfo("3,0,0 DJ Dow Jones");
		assertFalse(wire.isChecked());
		assertFalse(wire.isEnabled());
		assertFalse(wire.isEditable());
		assertEquals("DJ", wire.getDisplayWire());
		assertNull(wire.getProviderSevice());
		assertEquals("Dow Jones", wire.getDescription());
	}
}
