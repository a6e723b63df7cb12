package edu.bramebex.javert.rulesearch;

import dk.brics.automaton.RegExp;

import edu.bramebex.bddminer.util.SpecMiningOperations;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * A micropattern regex together with its alphabet of letters.
 */
public class SpecPattern {
	final String pat;
	private final Set<Character> alph;

	public SpecPattern(String regex) {
		pat = regex;
		// getAlphabet gives a sorted set, so the list form below is in ascending order.
		alph = SpecMiningOperations.getAlphabet(new RegExp(regex).toAutomaton());
	}
	public Set<Character> getAlph() {
		return alph;
	}
	public List<Character> getAlphAsList() {
		return new ArrayList<>(alph);
	}
}
