/*
 * Builds phase-automaton specifications from mined instances of two micro-patterns, (ab)+ and
 * (abb+c)+. Each instance becomes one or two seed PhasicSpecs, which are deduplicated in one set
 * and indexed by entry and by exit event. A first worklist pass merges two-phase specs that share
 * both endpoints. A second pass chains specs end to start when a spec spanning the combined
 * endpoints already exists. The result is sorted largest-first and filtered so that no event
 * appears in two returned specs.
 */
package edu.bramebex.javert.compose.phasic;

import edu.bramebex.bddminer.PatternInstance;
import edu.bramebex.javert.compose.Composer;
import edu.bramebex.javert.compose.Specification;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PhasicComposer implements Composer {
    /**
     * Shared across calls; both loops in compose drain it, so it is empty whenever compose returns
     * normally.
     */
    private final Worklist<PhasicSpec> worklist = new Worklist<PhasicSpec>();

    @Override
    public List<String> getMicroPatterns() {
        return Arrays.asList(SEQ.PATTERN, LOOP.PATTERN);
    }

    @Override
    public List<? extends Specification> compose(
            List<Iterator<PatternInstance>> microPatternInstances) {
        Map<String,Set<PhasicSpec>> specsByEntry
            = new HashMap<String,Set<PhasicSpec>>();
        Map<String,Set<PhasicSpec>> specsByExit
            = new HashMap<String, Set<PhasicSpec>>();
        Set<PhasicSpec> allspecs = new HashSet<PhasicSpec>();

        // allspecs.add rejects an equal spec, so duplicates across instances and traces are queued
        // and indexed only once.
        for (Iterator<PatternInstance> instanceIter : microPatternInstances) {
            while (instanceIter.hasNext()) {
                for (PhasicSpec spec : initialSpecs(instanceIter.next())) {
                    if (allspecs.add(spec)) {
                        worklist.add(spec);
                        mapSetPut(specsByEntry, spec.leftmost, spec);
                        mapSetPut(specsByExit, spec.rightmost, spec);
                    }
                }
            }
        }

        while (!worklist.isEmpty()) { // Join micro-patterns until fixed point
            PhasicSpec currentSpec = worklist.remove();
            List<PhaseNode> phases = currentSpec.getPhases();
            // Only two-phase specs take part, and merge results also have two phases, so they
            // re-enter here until no new merge appears. Example: open-read-close and
            // open-write-close share endpoints and have disjoint internal events, giving open
            // (read|write)* close.
            if (phases.size() == 2) {
                Set<PhasicSpec> entryMatches = specsByEntry.get(currentSpec.leftmost);
                Set<PhasicSpec> exitMatches = specsByExit.get(currentSpec.rightmost);
                if (entryMatches != null && exitMatches != null) {
                    Set<PhasicSpec> applicableSpecs =
                            new HashSet<PhasicSpec>(entryMatches);
                    applicableSpecs.retainAll(exitMatches);
                    for (PhasicSpec applicableSpec : applicableSpecs) {
                        if (applicableSpec.areAlphabetsCompatible(currentSpec)) {
                            PhasicSpec newSpec = new PhasicSpec(currentSpec,
                                    applicableSpec);
                            if (allspecs.add(newSpec)) {
                                worklist.add(newSpec);
                                mapSetPut(specsByEntry, newSpec.leftmost, newSpec);
                                mapSetPut(specsByExit, newSpec.rightmost, newSpec);
                            }
                        }
                    }
                }
            }
        }

        // The second pass revisits every known spec and tries to extend it on either side, queuing
        // each new chain so it can extend further.
        worklist.addAll(allspecs);
        while (!worklist.isEmpty()) {
            PhasicSpec currentSpec = worklist.remove();
            // Specs starting where this one ends are appended. For example, a→b followed by b→c
            // gives a→b→c, kept only if c differs from a, the internal alphabets are disjoint and
            // some spec from a to c already exists.
            Set<PhasicSpec> leftMatches = specsByEntry.get(currentSpec.rightmost);
            if (leftMatches != null) {
                for (PhasicSpec leftMatch : leftMatches) {
                    //no extensible overlap
                    if (leftMatch.rightmost.equals(currentSpec.leftmost)) continue;
                    // compatible alphabets
                    if (!currentSpec.areAlphabetsCompatible(leftMatch)) continue;
                    // ensure that extension preserves entry/exit relationship
                    if (!containsAny(specsByEntry.get(currentSpec.leftmost),
                            specsByExit.get(leftMatch.rightmost))) continue;
                    PhasicSpec newSpec = new PhasicSpec(currentSpec, leftMatch);
                    if (allspecs.add(newSpec)) {
                        worklist.add(newSpec);
                        mapSetPut(specsByEntry, newSpec.leftmost, newSpec);
                        mapSetPut(specsByExit, newSpec.rightmost, newSpec);
                    }
                }
            }
            // Mirror case: specs ending where this one starts are placed in front of it, under the
            // same three conditions.
            Set<PhasicSpec> rightMatches = specsByExit.get(currentSpec.leftmost);
            if (rightMatches != null) {
                for (PhasicSpec rightMatch : rightMatches) {
                    //no extensible overlap
                    if (currentSpec.rightmost.equals(rightMatch.leftmost)) continue;
                    // compatible alphabets
                    if (!rightMatch.areAlphabetsCompatible(currentSpec)) continue;
                    // ensure that extension preserves entry/exit relationship
                    if (!containsAny(specsByEntry.get(rightMatch.leftmost),
                            specsByExit.get(currentSpec.rightmost))) continue;
                    PhasicSpec newSpec = new PhasicSpec(rightMatch, currentSpec);
                    if (allspecs.add(newSpec)) {
                        worklist.add(newSpec);
                        mapSetPut(specsByEntry, newSpec.leftmost, newSpec);
                        mapSetPut(specsByExit, newSpec.rightmost, newSpec);
                    }
                }
            }
        }

        //sort
        List<PhasicSpec> specList = new LinkedList<PhasicSpec>(allspecs);
        // Descending alphabet size, then loop count; Collections.sort is stable, so ties keep the
        // order drawn from the HashSet.
        Collections.sort(specList, PhasicSpec.COMPARATOR);

        //filter
        Set<String> inSpec = new HashSet<String>();
        // A spec is dropped if it shares any event with an earlier spec in sorted order. The
        // events of dropped specs are still added to inSpec, so they block later specs too.
        Iterator<PhasicSpec> specIter = specList.iterator();
        while (specIter.hasNext()) {
            PhasicSpec spec = specIter.next();
            if (containsAny(spec.getAlphabet(), inSpec)) specIter.remove();
            inSpec.addAll(spec.getAlphabet());
        }

        return specList;
    }

    /**
     * Returns false if either side is null, which covers index lookups with no entry; otherwise it
     * scans the smaller collection and probes the other with contains.
     */
    private static <T> boolean containsAny(Collection<T> c1, Collection<T> c2) {
        if (c1 == null || c2 == null) return false;
        if (c1.size() < c2.size()) {
            for (T t1 : c1) {
                if (c2.contains(t1)) return true;
            }
            return false;
        }
        else {
            for (T t2 : c2) {
                if (c1.contains(t2)) return true;
            }
            return false;
        }
    }

    /**
     * Adds value to the set under key, creating the set on first use.
     */
    private static <K,V> void mapSetPut(Map<K,Set<V>> mapSet, K key, V value) {
        Set<V> set = mapSet.get(key);
        if (set == null) {
            set = new HashSet<V>();
            mapSet.put(key, set);
        }
        set.add(value);
    }

    /**
     * Reads the a, b and c bindings of a (abb+c)+ instance; the constructor throws
     * IllegalArgumentException for any other pattern.
     */
    static final class LOOP {
        static final String PATTERN = "(abb+c)+";

        final String a; // non-loop start event
        final String b; // loop body event
        final String c; // non-loop finish event

        LOOP(PatternInstance inst) {
            if (!inst.pattern.equals(LOOP.PATTERN))
                throw new IllegalArgumentException(
                        String.format("Pattern mismatch: %s / %s",
                                inst.pattern, LOOP.PATTERN)
                    );
            a = inst.getAssignment('a');
            b = inst.getAssignment('b');
            c = inst.getAssignment('c');
        }
    }

    /**
     * Reads the a and b bindings of an (ab)+ instance, rejecting any other pattern with
     * IllegalArgumentException.
     */
    static final class SEQ {
        static final String PATTERN = "(ab)+";

        final String a; // start event
        final String b; // finish event

        SEQ(PatternInstance inst) {
            if (!inst.pattern.equals(SEQ.PATTERN))
                throw new IllegalArgumentException(
                        String.format("Pattern mismatch: %s / %s",
                                inst.pattern, SEQ.PATTERN)
                );
            a = inst.getAssignment('a');
            b = inst.getAssignment('b');
        }
    }

    /**
     * An (ab)+ instance yields the plain spec a then b. Any other instance is read as (abb+c)+ and
     * yields both the plain a-to-b spec and the a-to-c spec whose first phase repeats b.
     */
    private List<PhasicSpec> initialSpecs(PatternInstance instance) {
        if (instance.pattern.equals(SEQ.PATTERN)) {
            SEQ seq = new SEQ(instance);
            return Collections.singletonList(new PhasicSpec(seq.a, seq.b));
        } else {
            LOOP loop = new LOOP(instance);
            return Arrays.asList(new PhasicSpec(loop.a, loop.b),
                    new PhasicSpec(loop.a, loop.b, loop.c));
        }
    }
}
