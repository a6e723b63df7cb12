/*
 * Wraps a PatternMiner to find symbol assignments over a set of trace files. The assignments must
 * satisfy one necessary regular expression and any sufficient ones added. Callers set the
 * necessary pattern once, add sufficient patterns and traces, then call mineSatisfyingAssignments.
 * That call checks that the patterns are compatible, mines the instances of each pattern, converts
 * them with a factory, and keeps only the assignments found for every pattern. It disposes the
 * underlying miner at the end.
 */
package edu.bramebex.bddminer.presets;

import dk.brics.automaton.Automaton;
import dk.brics.automaton.RegExp;

import edu.bramebex.bddminer.PatternInstance;
import edu.bramebex.bddminer.PatternMiner;
import edu.bramebex.bddminer.engine.MinerEngine;
import edu.bramebex.bddminer.util.SpecMiningOperations;
import edu.bramebex.javert.trace.sortedocd.OcdTrace;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class PresetMiner {

    private final PatternMiner miner;
    private String necessaryPattern;
    /**
     * Automaton form of the necessary pattern, used only to check sufficient patterns against it.
     */
    private Automaton necessaryProperty;

    private final List<String> sufficientPatterns;
    private final List<Automaton> sufficientProperties;

    public PresetMiner() {
        PatternMiner.Options miningOptions = new PatternMiner.Options();
        miningOptions.STRICT = true;
        miner = new PatternMiner(miningOptions);
        necessaryPattern = null;
        necessaryProperty = null;
        sufficientPatterns = new ArrayList<>(1);
        sufficientProperties = new ArrayList<>(1);
    }

    public void setNecessaryPattern(String pattern) {
        // Only one necessary pattern is allowed; a second call throws instead of replacing it.
        if (necessaryPattern != null) {
            throw new IllegalStateException("Necessary pattern already set.");
        }
        necessaryPattern = pattern;
        necessaryProperty = new RegExp(pattern).toAutomaton();
        // Registered with INTERSECTION aggregation, whereas sufficient patterns use UNION.
        miner.addPattern(pattern, MinerEngine.AggregateMode.INTERSECTION);
    }

    public String getNecessaryPattern() {
        return necessaryPattern;
    }

    public void addSufficientPattern(String pattern) {
        sufficientPatterns.add(pattern);
        sufficientProperties.add(new RegExp(pattern).toAutomaton());
        miner.addPattern(pattern, MinerEngine.AggregateMode.UNION);
    }

    public List<String> getSufficientPatterns() {
        // Returns the live list, not a copy.
        return sufficientPatterns;
    }

    public void addTrace(String traceFile) throws IOException {
        // Each path is read as an OcdTrace and becomes one trace collection in the miner.
        miner.addTraceCollection(new OcdTrace(new File(traceFile)));
    }

    private void verifyPreconditions() {
        if (necessaryPattern == null) {
            throw new IllegalStateException("Main (necessary) pattern not set.");
        }
        Set<Character> alphabet = SpecMiningOperations.getAlphabet(necessaryProperty);
        for (Automaton sufficientProperty : sufficientProperties) {
            // An alphabet mismatch, or a sufficient language outside the necessary one, fails here
            // before any mining happens.
            if (!alphabet.equals(SpecMiningOperations.getAlphabet(sufficientProperty))) {
                throw new IllegalStateException("All property alphabets must be identical (for now)");
            }
            if (!sufficientProperty.subsetOf(necessaryProperty)) {
                throw new IllegalStateException("Each sufficient property must be no weaker than the necessary property, " +
                        "or the result set will be empty.");
            }
        }
    }

    public Set<Assignment> mineSatisfyingAssignments() throws IOException {
        return mineSatisfyingAssignments(Assignment.DEFAULT_FACTORY);
    }

    public Set<Assignment> mineSatisfyingAssignments(Assignment.Factory factory) throws IOException {
        try {
            verifyPreconditions();
            List<Iterator<PatternInstance>> patterns = miner.minePatterns();
            // The first pattern's assignments seed the result, and each later pattern's set is
            // intersected in with retainAll, so an assignment survives only if every pattern
            // produced it.
            Set<Assignment> assignments = reifyAssignments(patterns.get(0), factory);
            for (int i = 1; i < patterns.size(); i++) {
                assignments.retainAll(reifyAssignments(patterns.get(i), factory));
            }
            return assignments;
        } finally {
            // Reached after reifyAssignments has drained every iterator, or after a failure.
            miner.dispose();
        }
    }

    private static Set<Assignment> reifyAssignments(Iterator<PatternInstance> instances, Assignment.Factory factory) {
        // The set collapses instances that map to equal Assignments, e.g. the same field pair
        // found in both orders by FieldPairFactory.
        Set<Assignment> assignments = new HashSet<>();
        while (instances.hasNext()) {
            Assignment assignment = factory.buildAssignment(instances.next());
            // Null means the factory rejected this instance.
            if (assignment != null) {
                assignments.add(assignment);
            }
        }
        return assignments;
    }
}
