/*
 * Operations on brics automata over character alphabets. expansion adds self-loops for new
 * letters, projection hides letters as epsilon moves, and composition intersects members widened
 * to a joint alphabet. Decomposition projects out one letter at a time, and language-equality
 * checks against the recomposition drive the decomposability tests. interchangeableLetters groups
 * letters whose swap preserves the language.
 */
package edu.bramebex.bddminer.util;

import com.google.common.collect.ImmutableMap;

import dk.brics.automaton.Automaton;
import dk.brics.automaton.SpecialOperations;
import dk.brics.automaton.State;
import dk.brics.automaton.StatePair;
import dk.brics.automaton.Transition;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class SpecMiningOperations {
	/**
	 * Counts each accepted character, so a range transition 'a' to 'c' counts three.
	 */
	public static int trueTransitionCount(Automaton at) {
		int count = 0;
		for (State st : at.getStates())
			for (Transition trans : st.getTransitions())
				for (int c = trans.getMin(); c <= trans.getMax(); c++)
					count++;
		return count;
	}

	public static Set<Character> getAlphabet(Automaton at) {
		Set<Character> alphabet = new TreeSet<>();
		for (State st : at.getStates())
			for (Transition trans : st.getTransitions())
				for (int c = trans.getMin(); c <= trans.getMax(); c++)
					alphabet.add((char) c);
		return alphabet;
	}

	public static Automaton expansion(Automaton at, Set<Character> newAlphabet) {
		// The clone leaves the caller's automaton unchanged, and expandSingleton gives it explicit
		// states to add transitions to.
		at = at.clone();
		at.expandSingleton();
		newAlphabet = new TreeSet<>(newAlphabet);
		newAlphabet.removeAll(getAlphabet(at));
		for (State st : at.getStates())
			for (Character c : newAlphabet)
				st.addTransition(new Transition(c, st));
		at.restoreInvariant();
		at.reduce();
		at.minimize();
		return at;
	}

	public static Automaton projection(Automaton at, Set<Character> newAlphabet) {
		at = at.clone();
		at.expandSingleton();
		Set<StatePair> epsilons = new HashSet<>();
		for (State st : at.getStates()) {
			// The transitions are copied before the live set is cleared. Each character then
			// either keeps its own transition or, if hidden, becomes an epsilon pair to the same
			// destination.
			Set<Transition> oldTransitions = new HashSet<>(st.getTransitions());
			Set<Transition> newTransitions = st.getTransitions();
			newTransitions.clear();
			for (Transition trans : oldTransitions) {
				for (int c = trans.getMin(); c <= trans.getMax(); c++)
					if (newAlphabet.contains((char) c))
						newTransitions.add(new Transition((char) c, trans.getDest()));
					else
						epsilons.add(new StatePair(st, trans.getDest()));
			}
		}
		// The epsilon pairs become equivalent character transitions. Because states were edited
		// directly, restoreInvariant must run before reduce and minimize.
		at.addEpsilons(epsilons);
		at.removeDeadTransitions();
		at.restoreInvariant();
		at.reduce();
		at.minimize();
		return at;
	}

	public static Automaton composition(Set<Automaton> automata) {
		Set<Character> alph = new TreeSet<>();
		for (Automaton at : automata)
			alph.addAll(getAlphabet(at));
		// Starting from any-string makes intersection the synchronized product. An empty set
		// yields any-string.
		Automaton comp = Automaton.makeAnyString();
		for (Automaton at : automata)
			comp = comp.intersection(expansion(at, alph));
		comp.reduce();
		comp.minimize();
		return comp;
	}

	public static Set<Automaton> decomposition(Automaton at) {
		Set<Character> alph = getAlphabet(at);
		Set<Automaton> decomp = new HashSet<>();
		// With alphabet {a,b,c}, this builds projections over {b,c}, {a,c} and {a,b}.
		for (Character c : alph) {
			Set<Character> projectedAlph = new TreeSet<>(alph);
			projectedAlph.remove(c);
			decomp.add(projection(at, projectedAlph));
		}
		return decomp;
	}

	public static Set<Automaton> maximalDecomposition(Automaton at) {
		Set<Automaton> decomp = decomposition(at);
		// Recurses only while the projections recompose to the same language, otherwise the
		// automaton is a leaf. Each projection has a strictly smaller alphabet, so depth is
		// bounded by the alphabet size.
		if (composition(decomp).equals(at)) {
			Set<Automaton> maximalDecomp = new HashSet<>();
			for (Automaton automaton : decomp) {
				maximalDecomp.addAll(maximalDecomposition(automaton));
			}
			return maximalDecomp;
		}
		return Collections.singleton(at);
	}

	public static boolean isDecomposable(Automaton at) {
		return (composition(decomposition(at)).equals(at));
	}

	public static Set<Set<Character>> interchangeableLetters(Automaton at) {
		at.minimize();
		Set<Character> alphabet = getAlphabet(at);
		if (alphabet.size() <= 1) return Collections.emptySet();

		// produce a representation of all interchangeable pairs
		Set<Set<Character>> interPairs = new HashSet<>();
		for (Set<Character> pair : new CombinatorialIterator<>(2, alphabet)) {
			Iterator<Character> iter = pair.iterator();
			char a = iter.next(), b = iter.next();

			// subst exchanges a and b on every transition, and the pair counts when the swapped
			// language equals the original.
			Automaton swapped = SpecialOperations.subst(at, simpleSwapMap(a, b));
			swapped.minimize();

			if (swapped.equals(at))
				interPairs.add(pair);
		}

		// merge the pairs into equivalence classes
		return equivalenceAsPartitions(interPairs);
	}

	private static Set<Set<Character>> equivalenceAsPartitions(Set<Set<Character>> setOfPairs) {
		// exploit equivalence properties -- if this is truly an equivalence relation, we can represent
		// its pairs as a set of equivalence classes
		UnionFind<Character> equiv = new UnionFind<>();
		for (Set<Character> pair : setOfPairs) {
			Iterator<Character> iter = pair.iterator();
			// Each pair comes from a size-2 combination, so two next calls suffice. Pairs {a,b}
			// and {b,c} merge into one class {a,b,c}.
			equiv.union(iter.next(), iter.next());
		}
		return new HashSet<>(equiv.allEquivalenceClasses());
	}

	private static Map<Character, Set<Character>> simpleSwapMap(char a, char b) {
		return ImmutableMap.of(a, Collections.singleton(b),
				               b, Collections.singleton(a));
	}
}
