/*
 * Tests the fixed-capacity containers, the ordered list driven by Comparison, the prime helpers,
 * and removal of marked codes from text. Each container is filled past or up to its limit and then
 * read back in order.
 */
package gari.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.NoSuchElementException;

import org.junit.Test;

public class ContainersTest {
	private static List<Object> list(Enumeration e) {
		List<Object> l = new ArrayList<Object>();
		while (e.hasMoreElements())
			l.add(e.nextElement());
		return l;
	}

	@Test
	public void circularArrayOverwritesTheOldest() {
		CircularArray a = new CircularArray(3);
		a.addElement("a");
		a.addElement("b");
		assertEquals(2, a.size());
		// An index within capacity that has not been filled yet reads as null.
		assertNull(a.elementAt(2));
		a.addElement("c");
		// The fourth add overwrites "a", so index 0 is now the oldest kept element and index 2 the
		// newest.
		a.addElement("d");
		assertEquals(3, a.size());
		assertEquals("b", a.elementAt(0));
		assertEquals("d", a.elementAt(2));
		a.setElementAt("x", 1);
		assertEquals("x", a.elementAt(1));
		try {
			// Index 3 is past a capacity of 3, so the read throws.
			a.elementAt(3);
			fail("read past the capacity");
		} catch (NoSuchElementException e) {
		}
	}

	@Test
	public void fixedSizeListReusesFreedSlotsAndOverflows() throws Exception {
		FixedSizeList l = new FixedSizeList(3);
		l.add("a");
		l.add("b");
		l.add("c");
		l.remove("a");
		l.remove("c");
		l.add("d");
		// The removals free two places, so d and e fit without exceeding the length of 3.
		l.add("e");
		assertEquals(3, l.size());
		assertEquals(List.of("b", "d", "e"), list(l.getEnumerator()));
		try {
			l.add("f");
			fail("added past the length");
		} catch (OverFlowException e) {
		}
		try {
			l.remove("z");
			fail("removed a missing element");
		} catch (NoSuchElementException e) {
		}
		l.flush();
		assertFalse(l.getEnumerator().hasMoreElements());
	}

	static class Num implements Comparison {
		final int n;

		Num(int n) {
			this.n = n;
		}

		public boolean lessthan(Object s) {
			return n < ((Num) s).n;
		}

		public boolean greaterthan(Object s) {
			return n > ((Num) s).n;
		}
	}

	@Test
	public void orderedFixedListKeepsTheComparisonOrder() throws Exception {
		OrderedFixedList l = new OrderedFixedList(5);
		Num first3 = new Num(3);
		for (Num n : new Num[] { new Num(5), first3, new Num(9), new Num(1), new Num(3) })
			l.add(n);
		// The cast picks the Object overload. The list stays at its five elements, and 0 does not
		// appear in the result.
		l.add((Object) new Num(0));
		List<Object> nums = list(l.getEnumerator());
		int[] order = new int[nums.size()];
		for (int i = 0; i < order.length; i++)
			order[i] = ((Num) nums.get(i)).n;
		assertEquals("[1, 3, 3, 5, 9]", java.util.Arrays.toString(order));
		// an equal element goes before the ones already listed
		assertTrue(nums.get(2) == first3);
	}

	@Test
	public void primes() {
		// 8 gives 11, the first prime at or above it, while a prime such as 13 comes back
		// unchanged.
		assertEquals(11, Util.getPrime(8));
		assertEquals(13, Util.getPrime(13));
		// 91 is 7 times 13.
		assertFalse(Util.isPrime(91));
		// A negative odd number counts as odd.
		assertTrue(Util.isOdd(-3));
	}

	@Test
	public void removeMetaCodesDropsTheMarkedCodes() {
		assertEquals("ab", RemoveMetaCodes.RemoveCodes("a\u00c2\u0080code\u00c2\u0080b"));
		assertEquals("xy", RemoveMetaCodes.RemoveCodes("x!~hidden~!y"));
		// A lone "!" or "~" without the full delimiter pair is left in place.
		assertEquals("a!b~", RemoveMetaCodes.RemoveCodes("a!b~"));
	}
}
