/*
 * Tests PatternMiner through the mine helper. The helper builds a silent, strict miner, adds one
 * pattern with an aggregation mode and then the given traces, and collects each assignment's
 * string form into a sorted set, so results compare regardless of order. The tests compare the two
 * engines, the three aggregation modes on two traces, and small alphabets.
 */
package edu.bramebex.bddminer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import edu.bramebex.bddminer.engine.MinerEngine.AggregateMode;
import edu.bramebex.bddminer.trace.StringTrace;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

public class PatternMinerTest {

    /** Mines one pattern from the given traces and returns the assignments as sorted strings. */
    static Set<String> mine(boolean nonSymbolic, AggregateMode mode, String pattern, String... traces)
            throws Exception {
        PatternMiner.Options options = new PatternMiner.Options();
        options.SILENT = true;
        options.STRICT = true;
        options.NON_SYMBOLIC = nonSymbolic;
        PatternMiner miner = new PatternMiner(options);
        miner.addPattern(pattern, mode);
        for (String trace : traces)
            miner.addTrace(new StringTrace(trace));
        Set<String> found = new TreeSet<>();
        // minePatterns yields one iterator per added pattern, and each is drained fully before
        // dispose is called.
        for (Iterator<PatternInstance> instances : miner.minePatterns())
            while (instances.hasNext())
                found.add(instances.next().getAssignments().toString());
        miner.dispose();
        return found;
    }

    private static Set<String> set(String... assignments) {
        return new TreeSet<>(Arrays.asList(assignments));
    }

    @Test
    public void bddAndPerracottaEnginesAgreeForTwoToFiveLetters() throws Exception {
        String[][] chunks = {{"p", "q", "r", "s", "t"}, {"x", "y"}, {"u", "v", "w"}, {"u", "w"},
                {"p", "q", "q", "r", "s", "t"}};
        // The fixed seed 5 makes the generated trace, and so the mined sets, the same on every
        // run.
        Random random = new Random(5);
        StringBuilder trace = new StringBuilder();
        // Sixty chunks are picked at random and written one symbol per line, so each chunk's
        // symbols stay in their order within the trace.
        for (int i = 0; i < 60; i++)
            for (String symbol : chunks[random.nextInt(chunks.length)])
                trace.append(symbol).append('\n');
        for (String pattern : Arrays.asList("(ab)*", "(ab*c)*", "(ab*cd)*", "(ab*cde)*")) {
            Set<String> symbolic = mine(false, AggregateMode.CONCATENATE, pattern, trace.toString());
            // Each pattern must find at least one assignment, so the equality below compares
            // non-empty results.
            assertFalse(pattern, symbolic.isEmpty());
            // NON_SYMBOLIC false and true must give the same assignments for every pattern from
            // two to five letters.
            assertEquals(pattern, symbolic, mine(true, AggregateMode.CONCATENATE, pattern, trace.toString()));
        }
    }

    @Test
    public void aggregationModesCombineTwoTracesAsTheirNamesSay() throws Exception {
        String first = "open\nclose\nlock\nunlock\n";
        String second = "open\nclose\nlock\nlock\n";
        // concatenated, lock unlock lock lock breaks every pair but open/close
        assertEquals(set("{a=open, b=close}"), mine(false, AggregateMode.CONCATENATE, "(ab)*", first, second));
        // Under INTERSECTION, lock lock in the second trace fails any binding using lock, and
        // unlock never occurs there, so only open/close is accepted by both traces.
        assertEquals(set("{a=open, b=close}"), mine(false, AggregateMode.INTERSECTION, "(ab)*", first, second));
        assertEquals(set("{a=open, b=close}"), mine(false, AggregateMode.INTERSECTION, "(ab)+", first, second));
        // Each symbol occurs once in the first trace, so every pair taken in trace order passes
        // there, 4 choose 2 = 6; the expected union equals exactly those six.
        Set<String> acceptedByFirst = set("{a=open, b=close}", "{a=open, b=lock}", "{a=open, b=unlock}",
                "{a=close, b=lock}", "{a=close, b=unlock}", "{a=lock, b=unlock}");
        assertEquals(acceptedByFirst, mine(false, AggregateMode.UNION, "(ab)*", first, second));
        assertEquals(acceptedByFirst, mine(false, AggregateMode.UNION, "(ab)+", first, second));
    }

    @Test
    public void aPowerOfTwoOfDistinctSymbolsMines() throws Exception {
        assertEquals(set("{a=open, b=close}"),
                mine(false, AggregateMode.CONCATENATE, "(ab)*", "open\nclose\nopen\nclose\n"));
        // In s0 s1 s2 s3 s0 s1 s3, only s0, s1, s3 project to two full rounds; any binding using
        // s2 sees it once, so the projection breaks off.
        assertEquals(Collections.singleton("{a=s0, b=s1, c=s3}"),
                mine(false, AggregateMode.CONCATENATE, "(abc)*", "s0\ns1\ns2\ns3\ns0\ns1\ns3\n"));
    }
}
