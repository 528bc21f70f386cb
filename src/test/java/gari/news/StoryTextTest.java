/*
 * Checks how StoryLine splits a line into its type and text, how StoryTag splits a resource id,
 * and how StoryTag formats its date.
 */
package gari.news;

import static org.junit.Assert.assertEquals;

import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;

public class StoryTextTest {
	@Test
	public void storyLineSplitsTheTypeFromTheText() {
		StoryLine line = new StoryLine(">A paragraph.".getBytes());
		assertEquals(StoryLine.PARAGRAPH_CHAR, line.getType());
		assertEquals("A paragraph.", line.getText());
		// The length of 7 counts the type byte, so only six characters of text remain.
		assertEquals("A para", new StoryLine(">A paragraph.".getBytes(), 7).getText());
	}

	@Test
	public void storyTagReadsTheResourceIdAndFormatsItsDate() {
		// The id splits into an eight-digit date, a four-digit time, an eight-character provider,
		// an eight-character service and a six-digit id.
		StoryTag tag = new StoryTag("202612170930DJ______DJNEWS__000042");
		assertEquals("20261217", tag.getResDate());
		assertEquals("0930", tag.getTime());
		assertEquals("DJ______", tag.getProvider());
		assertEquals("DJNEWS__", tag.getService());
		assertEquals("000042", tag.getID());
		// 2026-03-05 14:30 UTC
		StoryTag dated = new StoryTag("DJ", new Date(1772721000000L), "7");
		// The format is month/day followed by hour and minute with no separator. Without a zone
		// the hour differs from UTC's.
		assertEquals("03/0509:30", dated.getDateAsString());
		assertEquals("03/0514:30", dated.getDateAsString(TimeZone.getTimeZone("UTC")));
		// Repeated to show that formatting in UTC leaves the default formatting unchanged.
		assertEquals("03/0509:30", dated.getDateAsString());
	}
}
