/*
 * Tests Sets.subsetsIncrSize and subsetsDecrSize on small sets. Every subset must appear exactly
 * once, 2^n in all, with sizes never decreasing in the first order and never increasing in the
 * second.
 */
package edu.bramebex.bddminer.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

public class SetsTest {

	@Test
	public void subsetsIncrSizeYieldsEverySubsetOnceSmallestFirst() {
		Set<Character> set = new TreeSet<>(Arrays.asList('a', 'b', 'c', 'd'));
		Set<Set<Character>> seen = new HashSet<>();
		int lastSize = 0;
		for (Set<Character> subset : Sets.subsetsIncrSize(set)) {
			assertTrue("sizes never shrink", subset.size() >= lastSize);
			lastSize = subset.size();
			assertTrue("each subset once: " + subset, seen.add(subset));
			assertTrue(set.containsAll(subset));
		}
		// Four elements give 2^4 = 16 subsets, including the empty set and the full set.
		assertEquals(16, seen.size());
	}

	@Test
	public void subsetsDecrSizeYieldsEverySubsetOnceLargestFirst() {
		Set<Character> set = new TreeSet<>(Arrays.asList('a', 'b', 'c'));
		Set<Set<Character>> seen = new HashSet<>();
		int lastSize = set.size();
		for (Set<Character> subset : Sets.subsetsDecrSize(set)) {
			assertTrue(subset.size() <= lastSize);
			lastSize = subset.size();
			assertTrue(seen.add(subset));
		}
		assertEquals(8, seen.size());
		// Ending at size 0 shows that the empty subset comes last in decreasing order.
		assertEquals(0, lastSize);
	}
}
