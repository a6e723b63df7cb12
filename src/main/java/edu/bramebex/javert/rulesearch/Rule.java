/*
 * Builds a rule from several regular expressions: each becomes a minimized automaton, all are
 * expanded to the union of their alphabets, and their intersection is the consequent. The
 * constructor also sets a bogus flag from alphabet and language tests, and the other methods
 * score, classify or print that consequent. Equality and hashing use only the ordered list of
 * source expressions.
 */
package edu.bramebex.javert.rulesearch;

import dk.brics.automaton.Automaton;
import dk.brics.automaton.RegExp;
import dk.brics.automaton.State;
import dk.brics.automaton.Transition;

import edu.bramebex.bddminer.engine.FSA;
import edu.bramebex.bddminer.util.SpecMiningOperations;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class Rule {
	/**
	 * Kept in input order, and equals and hashCode use it, so the same expressions in another
	 * order make a different rule.
	 */
	final List<String> antecedentExpressions;
	final List<Automaton> antecedents;
	final Automaton consequent;
	boolean bogus;

	public Rule(List<String> regexes) {
		antecedentExpressions = new ArrayList<>(regexes);
		antecedents = new ArrayList<>(regexes.size());
		Set<Character> combinedAlphabet = new TreeSet<>();
		List<Set<Character>> alphabets = new ArrayList<>(regexes.size());
		for (String regex : regexes) {
			Automaton fsa = new RegExp(regex).toAutomaton();
			fsa.reduce();
			fsa.minimize();
			Set<Character> alphabet = SpecMiningOperations.getAlphabet(fsa);
			alphabets.add(alphabet);
			combinedAlphabet.addAll(alphabet);
			antecedents.add(fsa);
		}
		List<Automaton> exp = new ArrayList<>();
		// Starts from the automaton accepting every string, so with one antecedent the consequent
		// is just its expansion.
		Automaton cons = Automaton.makeAnyString();
		for (Automaton antecedent : antecedents) {
			Automaton copy = antecedent.clone();
			copy = SpecMiningOperations.expansion(copy, combinedAlphabet);
			exp.add(copy);
			cons = cons.intersection(copy);
		}
		cons.reduce();
		cons.minimize();
		consequent = cons;
		bogus = false;
		// Bogus if any two expanded antecedents are nested in language, whichever way round.
		for (int i = 0; i < exp.size(); i++)
			for (int j = i+1; j < exp.size(); j++) {
				Automaton a1 = exp.get(i), a2 = exp.get(j);
				if (a1.subsetOf(a2) || a2.subsetOf(a1)) {
					bogus = true;
				}
			}
		// Also bogus if one antecedent already uses every letter of the combined alphabet, or if
		// the consequent's alphabet differs from it.
		for (Automaton antecedent : antecedents) {
			if (combinedAlphabet.equals(SpecMiningOperations.getAlphabet(antecedent))) {
				bogus = true;
			}
		}
		if (!combinedAlphabet.equals(SpecMiningOperations.getAlphabet(cons))) {
			bogus = true;
		}

		// Bogus if some antecedent shares no letter with any other; alph1 != alph2 compares
		// identity, so a lone antecedent always counts as having no overlap.
		for (Set<Character> alph1 : alphabets) {
			boolean someOverlap = false;
			for (Set<Character> alph2 : alphabets) {
				if (alph1 != alph2) {
					if (!Collections.disjoint(alph1, alph2)) {
						someOverlap = true;
					}
				}
			}
			if (!someOverlap) {
				bogus = true;
			}
		}
	}
	public Rule(String... regexes) {
		this(Arrays.asList(regexes));
	}
	public boolean isBogus() {
		return bogus;
	}
	public Automaton getConsequent() {
		return consequent;
	}
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		Rule rule = (Rule) o;

		return antecedentExpressions.equals(rule.antecedentExpressions);

	}
	@Override
	public int hashCode() {
		return antecedentExpressions.hashCode();
	}

	public void printStats() {
		System.out.printf("%d antecedents, state counts:", antecedents.size());
		for (Automaton antecedent : antecedents) {
			System.out.printf(" %d", antecedent.getNumberOfStates());
		}
		System.out.println();
		System.out.printf("consequent, state count: %d, transition count: %d%n",
				consequent.getNumberOfStates(), consequent.getNumberOfTransitions());
		FSA fsa = new FSA(consequent);
		System.out.printf("  %d pattern delimiting transition(s)%n",
				fsa.countPatternDelimitingTransitions());
		System.out.println(fsa);
	}
	/**
	 * Twice the alphabet size over character-transition count plus state count; e.g. 2 states, 2
	 * single-letter transitions and 2 letters give 4 / 4 = 1.0, and extra states or transitions
	 * lower it.
	 */
	public double fitness() {
		int tranCount = getTransitionCount(consequent);
		Set<Character> alphabet = SpecMiningOperations.getAlphabet(consequent);

		return ((double)alphabet.size()*2 / (tranCount+consequent.getNumberOfStates()));

	}
	/**
	 * Counts one per character covered, so a transition over the range a..c adds 3.
	 */
	private int getTransitionCount(Automaton at) {
		int tranCount = 0;
		for (State state : at.getStates()) {
			for (Transition trans : state.getTransitions()) {
				for (int c = trans.getMin(); c <= trans.getMax(); c++) {
					tranCount++;
				}
			}
		}
		return tranCount;
	}
	/**
	 * True when some state has a non-loop transition over more than one character, two transitions
	 * to the same other state, or edges to more than one state besides itself.
	 */
	public boolean isPossibleBranchRule() {
		for (State state : consequent.getStates()) {
			Set<State> nextStates = new TreeSet<>();
			for (Transition trans : state.getTransitions()) {
				if (!trans.getDest().equals(state) && (nextStates.contains(trans.getDest()) || (trans.getMin() != trans.getMax())))
					return true;
				nextStates.add(trans.getDest());
			}
			nextStates.remove(state);
			if (nextStates.size() > 1)
				return true;
		}
		return false;
	}
	/**
	 * True when character-transition count, alphabet size and state count are equal and each state
	 * has exactly one transition, e.g. three states, three single-letter transitions and three
	 * letters.
	 */
	public boolean isSimpleSeq() {
		int tranCount = getTransitionCount(consequent);
		Set<Character> alphabet = SpecMiningOperations.getAlphabet(consequent);
		if (tranCount == alphabet.size() && tranCount == consequent.getNumberOfStates()) {
			for (State state : consequent.getStates()) {
				if (state.getTransitions().size() != 1)
					return false;
			}
			return true;
		}
		return false;
	}
	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder();
		if (isPossibleBranchRule())
			buf.append("*Branch*");
		if (isSimpleSeq())
			buf.append("*Seq*");
		buf.append(antecedentExpressions.toString());

		return buf.toString();
	}
}
