/*
 * Checks how Rule scores, rejects and classifies rules built from regular expressions over single
 * letters. Fitness is compared within 1e-9, and each isBogus case carries a message naming the
 * shape it rejects.
 */
package edu.bramebex.javert.rulesearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RuleTest {

	@Test
	public void fitnessIsTwiceTheAlphabetOverTransitionsAndStates() {
		// For the ratio in the test name, two letters give a numerator of 4, so 1.0 means
		// transitions plus states also come to 4.
		assertEquals(1.0, new Rule("(ab)*").fitness(), 1e-9);
		// (ab)* with (bc)* lets a come before c: 3 letters, 5 transitions, 4 states
		assertEquals(6.0 / 9, new Rule("(ab)*", "(bc)*").fitness(), 1e-9);
	}

	@Test
	public void degenerateCombinationsAreBogus() {
		// The two-rule chain is the only shape here that isBogus accepts, so it serves as the
		// baseline for the rejected cases below.
		assertFalse(new Rule("(ab)*", "(bc)*").isBogus());
		assertTrue("single antecedent", new Rule("(ab)*").isBogus());
		assertTrue("no shared letter", new Rule("(ab)*", "(cd)*").isBogus());
		assertTrue("one antecedent holds every letter", new Rule("(ab*c)*", "(ab)*").isBogus());
		assertTrue("letters lost from the consequent", new Rule("(ab)*", "(ba)*").isBogus());
		assertTrue("one antecedent within another", new Rule("(ab)*", "(a+b)*", "(bc)*").isBogus());
	}

	@Test
	public void onlyASingleCycleIsASimpleSequence() {
		Rule cycle = new Rule("(ab)*", "(bc)*", "(ac)*");
		assertTrue(cycle.isSimpleSeq());
		assertFalse(cycle.isBogus());
		// The chain that isBogus accepts is still not a simple sequence, and its toString then
		// carries the *Branch* tag before the rule list.
		assertFalse(new Rule("(ab)*", "(bc)*").isSimpleSeq());
		assertEquals("*Branch*[(ab)*, (bc)*]", new Rule("(ab)*", "(bc)*").toString());
	}

	@Test(timeout = 10000)
	public void anAnyStringConsequentCountsEveryChar() {
		// With no antecedents every char is allowed, so 2 × 65536 / 65537 leaves transitions plus
		// states at 65537; the timeout bounds that pass over the whole char range.
		assertEquals(2.0 * (Character.MAX_VALUE + 1) / (Character.MAX_VALUE + 2), new Rule().fitness(), 1e-9);
	}
}
