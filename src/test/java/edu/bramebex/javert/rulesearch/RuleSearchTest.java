/*
 * Tests RuleSearch: allAssignments enumerates the ways the letters of several patterns can be
 * shared, and subst rewrites a pattern by replacing each letter with the letter in the same slot.
 */
package edu.bramebex.javert.rulesearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.junit.Test;

public class RuleSearchTest {

	@Test
	public void allAssignmentsEnumeratesEveryLetterSharingOfTwoPatterns() {
		List<SpecPattern> patterns = Arrays.asList(new SpecPattern("(ab)*"), new SpecPattern("(ab*c)*"));
		Iterator<List<List<Character>>> assignments = RuleSearch.allAssignments(patterns);
		List<List<Character>> first = assignments.next();
		// The first assignment gives every slot a fresh letter: a and b for the first pattern,
		// then c, d and e for the second.
		assertEquals(Arrays.asList(Arrays.asList('a', 'b'), Arrays.asList('c', 'd', 'e')), first);
		Set<List<List<Character>>> distinct = new HashSet<>();
		distinct.add(first);
		int count = 1;
		while (assignments.hasNext()) {
			distinct.add(assignments.next());
			count++;
		}
		// 5 slots: slot i is fresh or copies one of the i before it
		assertEquals(2 * 3 * 4 * 5, count);
		// copying slot 0 everywhere binds every slot to a
		assertTrue(distinct.contains(Arrays.asList(Arrays.asList('a', 'a'), Arrays.asList('a', 'a', 'a'))));
	}

	@Test
	public void substReplacesEachLetterBySlot() {
		SpecPattern pattern = new SpecPattern("(ab*c)*");
		// The alphabet list is in ascending order, so slots 0, 1 and 2 are a, b and c.
		assertEquals(Arrays.asList('a', 'b', 'c'), pattern.getAlphAsList());
		// Letters are replaced all at once: a becomes c and c becomes a, and neither change undoes
		// the other.
		assertEquals("(cb*a)*", RuleSearch.subst(pattern.pat, pattern.getAlphAsList(), Arrays.asList('c', 'b', 'a')));
		assertEquals("(ba)*", RuleSearch.subst("(ab)*", Arrays.asList('a', 'b'), Arrays.asList('b', 'a')));
		// Two letters may map to the same target, merging them, here a and b both becoming d.
		assertEquals("(dd*e)*", RuleSearch.subst(pattern.pat, pattern.getAlphAsList(), Arrays.asList('d', 'd', 'e')));
	}
}
