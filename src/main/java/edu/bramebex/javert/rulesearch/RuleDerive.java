/*
 * Splits a minimized automaton into smaller automata whose composition gives back the original,
 * then trims that set. getMaximalDecomposition recurses until no piece decomposes further; trim
 * then drops pieces whose removal keeps the composition, drops pieces whose alphabet another
 * covers, and projects the rest onto smaller alphabets where possible, throwing if the result no
 * longer composes to the original. main runs this on the listed patterns, prints a summary row and
 * opens a viewer thread per piece.
 */
package edu.bramebex.javert.rulesearch;

import dk.brics.automaton.Automaton;
import dk.brics.automaton.RegExp;

import edu.bramebex.bddminer.util.CrossProduct;
import edu.bramebex.bddminer.util.Sets;
import edu.bramebex.bddminer.util.SpecMiningOperations;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;

public class RuleDerive {
	static String[] patterns = {
			"(a(b|c)*d)*",
	};
	public static void main(String[] args) {
		System.out.printf("%16s: Is decomposable | Size MaxDecomp | Dimension needed to mine%n", "Pattern");
		for (final String pattern : patterns) {
			Automaton spec = new RegExp(pattern).toAutomaton();
			spec.minimize();
			Set<Automaton> pieces = getMaximalDecomposition(spec);
			pieces = trim(spec, pieces);
			int maxalph = 0;
			for (Automaton at : pieces) {
				maxalph = Math.max(SpecMiningOperations.getAlphabet(at).size(), maxalph);
			}
			System.out.println("----------------------------------------------------------");
			boolean isDecomposable = isDecomposable(pattern);
			System.out.printf("%16s: %7b  |%3d  |%3d%n", pattern, isDecomposable, pieces.size(), maxalph);
			if (isDecomposable)
				for (final Automaton piece : pieces) {
					System.out.println(piece);
					// Each piece is shown on its own thread, so several viewers can be open at
					// once and main does not wait for them.
					Thread rv = new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								RuleView.viewRule(piece);
							} catch (Exception e) {
								System.err.println(e.getMessage());
								e.printStackTrace(System.err);
							}
						}
					});
					rv.start();
				}
		}

	}
	public static boolean isDecomposable(String regex) {
		return isDecomposable(new RegExp(regex).toAutomaton());
	}
	/**
	 * Minimizes the argument in place before comparing; brics Automaton.equals compares accepted
	 * languages.
	 */
	public static boolean isDecomposable(Automaton at) {
		at.minimize();
		return at.equals(SpecMiningOperations.composition(SpecMiningOperations.decomposition(at)));
	}
	/** Devolves the given regex into a set of component decompositions. */
	public static Set<Automaton> getMaximalDecomposition(String regex) {
		Automaton at = new RegExp(regex).toAutomaton();
		at.minimize();
		return getMaximalDecomposition(at);
	}
	public static Set<Automaton> getMaximalDecomposition(Automaton at) {
		if (!isDecomposable(at)) {
			return Collections.singleton(at);
		} else {
			// A HashSet, so pieces reached along different branches with the same language are
			// kept once.
			Set<Automaton> decomps = new HashSet<>();
			for (Automaton decomp : SpecMiningOperations.decomposition(at)) {
				decomps.addAll(getMaximalDecomposition(decomp));
			}
			return decomps;
		}
	}
	/**
	 * Removes redundant decompositions as well as decompositions with subsumed
	 * alphabets.
	 *
	 * @param decomposition
	 *            decomposition of original
	 */
	public static Set<Automaton> trim(Automaton original, Set<Automaton> decomposition) {
		Set<Automaton> pruned = removeRedundant(original, decomposition);
		Set<Automaton> trimmed = removeSubsumed(pruned);
		Set<Automaton> reduced = reduceAlphabets(original, trimmed);
		if (!SpecMiningOperations.composition(reduced).equals(original))
			throw new RuntimeException("Unsafe trim operation");
		return reduced;
	}
	private static Set<Automaton> removeRedundant(Automaton original,
			Set<Automaton> decomposition) {
		Set<Automaton> redundant = new HashSet<>();
		for (Automaton current : decomposition) {
			if (SpecMiningOperations.composition(
					Sets.viewWithout(decomposition, current))
					.equals(original))
				redundant.add(current);
		}
		// Pieces removable one at a time may not be removable together, so subsets are tried from
		// largest down and the first whose removal still composes to the original is taken; e.g.
		// if A and B each go alone but not both, {A, B} fails and one of them is removed.
		for (Set<Automaton> tryPrune : Sets.subsetsDecrSize(redundant)) {
			if (SpecMiningOperations
					.composition(Sets.viewWithout(decomposition, tryPrune))
					.equals(original)) {
				redundant = tryPrune;
				break;
			}
		}
		Set<Automaton> pruned = new HashSet<>(decomposition);
		pruned.removeAll(redundant);
		return pruned;
	}
	private static Set<Automaton> removeSubsumed(Set<Automaton> decomposition) {
		// A piece is dropped only when a piece still queued has a superset alphabet, so of two
		// pieces with equal alphabets the one dequeued first goes and the later one stays.
		Queue<Automaton> toProcess = new LinkedList<>(decomposition);
		Set<Automaton> trimmed = new HashSet<>();
		while (!toProcess.isEmpty()) {
			Automaton current = toProcess.remove();
			Set<Character> currentAlph = SpecMiningOperations.getAlphabet(current);
			boolean subsumed = false;
			for (Automaton other : toProcess) {
				if (SpecMiningOperations.getAlphabet(other).containsAll(currentAlph)) {
					subsumed = true;
					break;
				}
			}
			if (!subsumed) {
				trimmed.add(current);
			}
		}
		return trimmed;
	}
	private static Set<Automaton> reduceAlphabets(Automaton original, Set<Automaton> decomposition) {
		List<List<Automaton>> potentials = new ArrayList<>(decomposition.size());
		for (Automaton decomp : decomposition) {
			List<Automaton> projections = new ArrayList<>();
			Set<Character> alph = SpecMiningOperations.getAlphabet(decomp);
			// Projections onto every sub-alphabet of at least two letters, with subsets listed by
			// increasing size.
			for (Set<Character> subAlph : Sets.subsetsIncrSize(alph)) {
				if (subAlph.size() >= 2) {
					projections.add(SpecMiningOperations.projection(decomp, subAlph));
				}
			}
			potentials.add(projections);
		}
		// The first combination of projections, one per piece, whose composition equals the
		// original is returned; if none does, the pieces are kept as they were.
		for (List<Automaton> potential : CrossProduct.lexicoIncr(potentials)) {
			Set<Automaton> setview = new HashSet<>(potential);
			if (SpecMiningOperations.composition(setview).equals(original)) {
				return setview;
			}
		}
		return decomposition;
	}
}
