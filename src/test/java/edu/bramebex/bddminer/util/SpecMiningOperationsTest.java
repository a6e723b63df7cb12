/*
 * Tests SpecMiningOperations on minimized automata that the at helper builds from regexes,
 * comparing results with automata for the expected regexes. It covers projection, expansion,
 * composition, decomposability, interchangeable letters, and alphabets reaching the highest char.
 */
package edu.bramebex.bddminer.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import dk.brics.automaton.Automaton;
import dk.brics.automaton.RegExp;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

public class SpecMiningOperationsTest {

	private static Automaton at(String regex) {
		Automaton automaton = new RegExp(regex).toAutomaton();
		automaton.minimize();
		return automaton;
	}

	private static Set<Character> letters(Character... letters) {
		return new TreeSet<>(Arrays.asList(letters));
	}

	@Test
	public void projectionHidesTheDroppedLetters() {
		// Dropping b from (abc)* leaves (ac)*, and the alphabet shrinks to the letters kept.
		Automaton projected = SpecMiningOperations.projection(at("(abc)*"), letters('a', 'c'));
		assertEquals(at("(ac)*"), projected);
		assertEquals(letters('a', 'c'), SpecMiningOperations.getAlphabet(projected));
	}

	@Test
	public void expansionAcceptsNewLettersAnywhereAndLeavesTheInputAlone() {
		Automaton original = at("(ab)*");
		Automaton expanded = SpecMiningOperations.expansion(original, letters('a', 'b', 'c'));
		// c may appear anywhere: cacbc minus its c's is ab, which is accepted, while cba minus c
		// is ba, which is not.
		assertTrue(expanded.run("cacbc"));
		assertFalse(expanded.run("cba"));
		// The original still has the alphabet {a, b}, so expansion leaves its argument unchanged.
		assertEquals(letters('a', 'b'), SpecMiningOperations.getAlphabet(original));
	}

	@Test
	public void compositionIntersectsOverTheUnionAlphabet() {
		Set<Automaton> parts = new HashSet<>(Arrays.asList(at("(ab)*"), at("(bc)*"), at("(ac)*")));
		Automaton composed = SpecMiningOperations.composition(parts);
		// Each pair fixes the order of two of a, b and c, and intersecting the three gives (abc)*;
		// (abc)* counts as decomposable, but (ab|ba)* does not.
		assertEquals(at("(abc)*"), composed);
		assertTrue(SpecMiningOperations.isDecomposable(at("(abc)*")));
		assertFalse(SpecMiningOperations.isDecomposable(at("(ab|ba)*")));
		// Composing no automata gives the automaton that accepts any string.
		assertEquals(Automaton.makeAnyString(),
				SpecMiningOperations.composition(Collections.<Automaton>emptySet()));
	}

	@Test
	public void interchangeableLettersMergesPairsIntoClasses() {
		// b, c and d each fill the same middle position, so they form one class; a and e appear in
		// no class.
		Set<Set<Character>> classes = SpecMiningOperations.interchangeableLetters(at("(a(b|c|d)e)*"));
		assertEquals(Collections.singleton(letters('b', 'c', 'd')), classes);
	}

	@Test(timeout = 10000)
	public void rangesUpToTheHighestCharAreWalkedToTheirEnd() {
		// '.' spans the whole char range, so both the alphabet and the transition count reach
		// 65536.
		assertEquals(Character.MAX_VALUE + 1, SpecMiningOperations.getAlphabet(at(".")).size());
		assertEquals(Character.MAX_VALUE + 1, SpecMiningOperations.trueTransitionCount(at(".")));
		// Projecting a. onto {a} leaves a, followed by a when the any-char was a, or by nothing
		// when it was hidden.
		assertEquals(at("aa?"), SpecMiningOperations.projection(at("a."), letters('a')));
	}
}
