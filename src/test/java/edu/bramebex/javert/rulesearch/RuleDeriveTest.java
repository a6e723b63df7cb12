/*
 * Checks that the trimmed maximal decomposition of (a(b|c)*d)* composes back to the minimized
 * original. It also checks that the pieces' alphabets are exactly {a, b, d} and {a, c, d}.
 */
package edu.bramebex.javert.rulesearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import dk.brics.automaton.Automaton;
import dk.brics.automaton.RegExp;

import edu.bramebex.bddminer.util.SpecMiningOperations;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

public class RuleDeriveTest {

	@Test
	public void trimmedDecompositionComposesBackToTheOriginal() {
		Automaton original = new RegExp("(a(b|c)*d)*").toAutomaton();
		original.minimize();
		assertTrue(RuleDerive.isDecomposable("(a(b|c)*d)*"));
		// trim receives both the original automaton and its maximal decomposition.
		Set<Automaton> pieces = RuleDerive.trim(original, RuleDerive.getMaximalDecomposition(original));
		assertEquals(original, SpecMiningOperations.composition(pieces));

		Set<Set<Character>> alphabets = new HashSet<>();
		for (Automaton piece : pieces)
			alphabets.add(SpecMiningOperations.getAlphabet(piece));
		assertEquals(new HashSet<>(Arrays.asList(
				new TreeSet<>(Arrays.asList('a', 'b', 'd')),
				new TreeSet<>(Arrays.asList('a', 'c', 'd')))), alphabets);
	}
}
