/*
 * Checks a list that keeps insertion order but refuses duplicates, a comparator ordering longs as
 * unsigned with null first, and ProxyException.migrate, which carries messages, causes and stack
 * traces into proxies tagged with the original class names.
 */
package tornetix.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

public class UtilTest {
	@Test
	public void setListKeepsOrderAndRefusesDuplicates() {
		// The repeated c is dropped, leaving c, a, b.
		SetList<String> list = new SetList<>(Arrays.asList("c", "a", "c", "b"));
		assertFalse(list.add("a"));
		// b is already present, so only d is inserted at index 1, giving c, d, a, b.
		list.addAll(1, Arrays.asList("b", "d"));
		assertEquals(Arrays.asList("c", "d", "a", "b"), list.stream().collect(Collectors.toList()));
		list.remove(0);
		assertFalse(list.contains("c"));
		list.add(0, "c");
		assertEquals("c", list.get(0));
		// Setting or inserting a value already held elsewhere throws, and the list keeps its
		// previous contents.
		for (Runnable duplicate : new Runnable[] {() -> list.set(0, "a"), () -> list.add(1, "b")}) {
			try {
				duplicate.run();
				fail();
			} catch (UnsupportedOperationException e) {
				assertEquals(Arrays.asList("c", "d", "a", "b"), list);
			}
		}
		// Removing through removeIf also forgets a, so adding it again succeeds and appends it at
		// the end.
		list.removeIf("a"::equals);
		assertFalse(list.contains("a"));
		assertTrue(list.add("a"));
		assertEquals(Arrays.asList("c", "d", "b", "a"), list);
	}

	@Test
	public void unsignedComparatorPutsTopBitValuesLast() {
		List<Long> values = Arrays.asList(-1L, Long.MIN_VALUE, 1L, null, 0x7fffffffffffffffL, 0L);
		values.sort(new UnsignedLongComparator());
		// Negative values carry the top bit, so read as unsigned they sort above Long.MAX_VALUE,
		// with -1 as the largest.
		assertEquals(Arrays.asList(null, 0L, 1L, 0x7fffffffffffffffL, Long.MIN_VALUE, -1L), values);
	}

	@Test
	public void proxyExceptionMigratesMessagesCausesAndStackTraces() {
		IOException cause = new IOException();
		IllegalStateException original = new IllegalStateException("boom", cause);
		ProxyException migrated = ProxyException.migrate(original);
		assertEquals("(original:java.lang.IllegalStateException) boom", migrated.getMessage());
		assertEquals("(original:java.io.IOException)", migrated.getCause().getMessage());
		// The IOException had no cause, so the migrated chain ends after one level.
		assertSame(null, migrated.getCause().getCause());
		assertArrayEquals(original.getStackTrace(), migrated.getStackTrace());
		assertArrayEquals(cause.getStackTrace(), migrated.getCause().getStackTrace());
	}
}
