/*
 * Searches for rules by filling small regex templates with concrete letters and keeping the rules
 * that pass the Rule checks. Letter assignments come either at random (generateAssignment, used by
 * randomRule) or exhaustively through allAssignments; subst writes the letters into each template
 * and Rule builds the consequent. main runs the exhaustive search over every unordered choice of
 * three and then two templates, reports progress through a job timer, and prints the banked rules
 * ranked by fitness.
 */
package edu.bramebex.javert.rulesearch;

import edu.bramebex.bddminer.util.JobTimer;
import edu.bramebex.bddminer.util.OnlineStatistics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class RuleSearch {
	public static final List<SpecPattern> MICROPATTERNS = Arrays.asList(
			new SpecPattern("(abc)*"),
			new SpecPattern("(ab+c)*"),
			new SpecPattern("(ab*c)*"),
			new SpecPattern("(ab?c)*"),
			new SpecPattern("(a(b|c))*"),
			new SpecPattern("((a|b)c)*"),
			new SpecPattern("(ab)*"),
			new SpecPattern("(ab+)*"),
			new SpecPattern("(ab*)*"),
			new SpecPattern("(ab?)*"),
			new SpecPattern("(a+b)*"),
			new SpecPattern("(a*b)*"),
			new SpecPattern("(a?b)*"),
			new SpecPattern("(a+b+)*")
			);
	/**
	 * Orders templates by their place in MICROPATTERNS, so a combination gets one fixed order
	 * before letters are assigned.
	 */
	public static final Comparator<SpecPattern> PAT_COMP = new Comparator<SpecPattern>() {
		@Override
		public int compare(SpecPattern o1, SpecPattern o2) {
			return MICROPATTERNS.indexOf(o1) - MICROPATTERNS.indexOf(o2);
		}
	};

	static final Random rnd = new Random();
	public static SpecPattern randomPattern() {
		return MICROPATTERNS.get(rnd.nextInt(MICROPATTERNS.size()));
	}
	/**
	 * Slot i gets a fresh letter with chance 1/(i+1) and otherwise copies an earlier slot, so slot
	 * 0 is always 'a'; e.g. choices 0, 0, 2, 1 for two two-letter templates give a, a, b, a, split
	 * as [a, a] and [b, a]. The sublists are views of one shared list.
	 */
	public static List<List<Character>> generateAssignment(List<SpecPattern> patterns) {
		int totalAlph = 0;
		for (SpecPattern pattern : patterns) {
			totalAlph += pattern.getAlph().size();
		}
		char nextFresh = 'a';
		List<Character> assignment = new ArrayList<>(totalAlph);
		for (int i = 0; i < totalAlph; i++) {
			int choice = rnd.nextInt(i+1);
			if (choice == i) {
				assignment.add(nextFresh);
				nextFresh++;
			} else {
				assignment.add(assignment.get(choice));
			}
		}
		List<List<Character>> alphs = new ArrayList<>();
		int idx = 0;
		for (SpecPattern pattern : patterns) {
			int size = pattern.getAlph().size();
			alphs.add(assignment.subList(idx, idx+size));
			idx += size;
		}
		if (idx != totalAlph)
			throw new RuntimeException(String.format("idx=%d, totalAlph=%d", idx, totalAlph));
		return alphs;
	}
	/**
	 * Enumerates such assignments exhaustively: state is an odometer where slot i runs 0..i, 0
	 * meaning a fresh letter and k a copy of slot k-1. The last slot turns fastest and slot 0
	 * stays 0, so n slots give n! assignments; for n = 3, (0,0,0) gives a, b, c and (0,1,2) gives
	 * a, a, a. Distinct states can give the same letters, e.g. (0,1,1) also gives a, a, a.
	 */
	public static Iterator<List<List<Character>>> allAssignments(final List<SpecPattern> patterns) {
		return new Iterator<List<List<Character>>> () {
			final int[] state;
			boolean done;
			{
				int totalAlph = 0;
				for (SpecPattern pattern : patterns) {
					totalAlph += pattern.getAlph().size();
				}
				state = new int[totalAlph];
				done = false;
			}
			@Override
			public boolean hasNext() {
				return !done;
			}
			private void advance() {
				advance(state.length-1);
			}
			// Carries into index-1 on overflow; a carry reaching index 0 means every combination
			// was produced, which ends the iteration.
			private void advance(int index) {
				if (index > 0) {
					if (++state[index] > index) {
						state[index] = 0;
						advance(index-1);
					}
				} else {
					done = true;
				}
			}
			@Override
			public List<List<Character>> next() {
				if (!hasNext())
					throw new NoSuchElementException();
				char nextfresh = 'a';
				List<Character> assignment = new ArrayList<>(state.length);
				for (int enc : state) {
					if (enc == 0) {
						assignment.add(nextfresh);
						nextfresh++;
					} else {
						assignment.add(assignment.get(enc-1));
					}
				}
				List<List<Character>> alphs = new ArrayList<>();
				int idx = 0;
				for (SpecPattern pattern : patterns) {
					int size = pattern.getAlph().size();
					alphs.add(assignment.subList(idx, idx+size));
					idx += size;
				}
				// Advances after building the result, so the all-zero state is returned first.
				advance();
				return alphs;
			}

			@Override
			public void remove() {
				throw new UnsupportedOperationException();
			}
		};
	}
	public static Rule randomRule() {
		List<SpecPattern> patterns = new ArrayList<>();
		patterns.add(randomPattern());
		patterns.add(randomPattern());
		// Two or three templates, sorted so their order does not depend on the draw order.
		if (rnd.nextBoolean())
			patterns.add(randomPattern());
		Collections.sort(patterns, PAT_COMP);
		List<List<Character>> asgn = generateAssignment(patterns);
		List<String> concretePats = new ArrayList<>(patterns.size());
		for (int i = 0; i < asgn.size(); i++) {
			List<Character> currentAsgn = asgn.get(i);
			SpecPattern currentPattern = patterns.get(i);
			concretePats.add(subst(currentPattern.pat, currentPattern.getAlphAsList(), currentAsgn));
		}
		return new Rule(concretePats);
	}
	/**
	 * Each letter of str found in from is replaced by the letter in the same slot of to, all at
	 * once, so a letter written by one replacement is never replaced again.
	 */
	public static String subst(String str, List<Character> from, List<Character> to) {
		StringBuilder result = new StringBuilder(str.length());
		for (char c : str.toCharArray()) {
			// indexOf finds the first slot, so a letter listed twice in from always takes its
			// first replacement.
			int i = from.indexOf(c);
			result.append(i >= 0 ? to.get(i) : c);
		}
		return result.toString();
	}
	/**
	 * Rules scoring below this fitness are not banked.
	 */
	private static final double FITNESS_MIN = 0.6;

	public static void main(String[] args) {
		Set<Rule> foundRules = new HashSet<>();
		Set<List<String>> seen = new HashSet<>();
		OnlineStatistics fitness = new OnlineStatistics();
		long target = 0, done = 0;
		// This first pass only counts combinations for the timer: templates are sorted so each
		// unordered choice counts once, giving 560 triples and 105 pairs, 665 in all; seen is then
		// cleared so the work loops can reuse it.
		for (SpecPattern pattern1 : MICROPATTERNS)
			for (SpecPattern pattern2 : MICROPATTERNS)
				for (SpecPattern pattern3 : MICROPATTERNS) {
					List <String> exps = Arrays.asList(pattern1.pat, pattern2.pat, pattern3.pat);
					Collections.sort(exps);
					if (!seen.add(exps)) {
						continue;
					}
					target += 1;
				}
		for (SpecPattern pattern1 : MICROPATTERNS)
			for (SpecPattern pattern2 : MICROPATTERNS) {
			List <String> exps = Arrays.asList(pattern1.pat, pattern2.pat);
			Collections.sort(exps);
			if (!seen.add(exps)) {
				continue;
			}
			target += 1;
		}
		seen.clear();
		JobTimer timer = new JobTimer(target, target, 0.0, new JobTimer.Listener() {
			@Override
			public void report(long remainingJobs, double averageTime,
					long remainingTime) {
				// Splits the remaining milliseconds into hours, minutes and seconds; e.g.
				// 3,725,000 ms prints 1h 2m 5s.
				long hours = TimeUnit.MILLISECONDS.toHours(remainingTime);
				remainingTime -= TimeUnit.HOURS.toMillis(hours);
				long minutes = TimeUnit.MILLISECONDS
						.toMinutes(remainingTime);
				remainingTime -= TimeUnit.MINUTES.toMillis(minutes);
				long seconds = TimeUnit.MILLISECONDS
						.toSeconds(remainingTime);
				System.out.printf("Avg. time per job: %.2fms, %d jobs remaining. ",
								averageTime, remainingJobs);
				System.out.printf(" ETA: %dh %dm %ds\n", hours, minutes, seconds);

			}
		});


		for (SpecPattern pattern1 : MICROPATTERNS) {
			for (SpecPattern pattern2 : MICROPATTERNS) {
				for (SpecPattern pattern3 : MICROPATTERNS) {
					List <String> exps = Arrays.asList(pattern1.pat, pattern2.pat, pattern3.pat);
					Collections.sort(exps);
					if (!seen.add(exps)) {
						continue;
					}
					timer.jobStart();
					enumerateRules(foundRules, Arrays.asList(pattern1, pattern2, pattern3), fitness);
					timer.jobComplete();
					System.out.printf("%8d/%d pattern combinations completed. Banked %d rules.%n", ++done, target, foundRules.size());
					System.out.printf("  Fitness stats: %s%n", fitness);
				}
			}
		}
		for (SpecPattern pattern1 : MICROPATTERNS) {
			for (SpecPattern pattern2 : MICROPATTERNS) {
				List <String> exps = Arrays.asList(pattern1.pat, pattern2.pat);
				Collections.sort(exps);
				if (!seen.add(exps)) {
					continue;
				}
				timer.jobStart();
				enumerateRules(foundRules, Arrays.asList(pattern1, pattern2), fitness);
				timer.jobComplete();
				System.out.printf("%8d/%d pattern combinations completed. Banked %d rules.%n", ++done, target, foundRules.size());
				System.out.printf("  Fitness stats: %s%n", fitness);
			}
		}
		List<Rule> allRules = new ArrayList<>(foundRules);
		// Highest fitness first, since o2 is compared with o1.
		Collections.sort(allRules, new Comparator<Rule>() {
			@Override
			public int compare(Rule o1, Rule o2) {
				return Double.compare(o2.fitness(), o1.fitness());
			}
		});
		System.out.printf("%d total rules. Ranked by fitness:%n", allRules.size());
		for (Rule rule : allRules) {
			System.out.printf("rule: %s, fitness = %.2f%n", rule, rule.fitness());
		}
	}
	private static void enumerateRules(Set<Rule> foundRules, List<SpecPattern> patterns, OnlineStatistics fitness) {
		Iterator<List<List<Character>>> assignments = allAssignments(patterns);
		while (assignments.hasNext()) {
			List<List<Character>> asgn = assignments.next();
			List<String> concretePats = new ArrayList<>(patterns.size());
			for (int i = 0; i < asgn.size(); i++) {
				List<Character> currentAsgn = asgn.get(i);
				SpecPattern currentPattern = patterns.get(i);
				concretePats.add(subst(currentPattern.pat, currentPattern.getAlphAsList(), currentAsgn));
			}
			Rule rule = new Rule(concretePats);
			double fit = rule.fitness();
			// foundRules.add runs last, so only rules passing every test are added, and a
			// duplicate (same expressions in the same order) neither prints nor updates the
			// statistics.
			if (!rule.isBogus() && !rule.isSimpleSeq() && fit >= FITNESS_MIN && foundRules.add(rule)) {
				System.out.printf("Found rule: %s, fitness = %.2f%n", rule, fit);
				fitness.update(fit);
			}
		}
	}

}
