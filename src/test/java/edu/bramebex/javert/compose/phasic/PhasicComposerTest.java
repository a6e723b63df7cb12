/*
 * Tests PhasicComposer by mining all of its micro-patterns strictly, as CONCATENATE, over traces
 * built by the compose helper. It then composes the mined results and compares each
 * specification's regex text.
 */
package edu.bramebex.javert.compose.phasic;

import static org.junit.Assert.assertEquals;

import edu.bramebex.bddminer.PatternMiner;
import edu.bramebex.bddminer.engine.MinerEngine.AggregateMode;
import edu.bramebex.bddminer.trace.StringTrace;
import edu.bramebex.javert.compose.Specification;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class PhasicComposerTest {

    /**
     * Mines the composer's micro-patterns strictly from traces that each repeat one cycle of
     * space-separated symbols three times, then composes them.
     */
    private static List<String> compose(String... cycles) throws Exception {
        PatternMiner.Options options = new PatternMiner.Options();
        options.SILENT = true;
        options.STRICT = true;
        PatternMiner miner = new PatternMiner(options);
        PhasicComposer composer = new PhasicComposer();
        for (String pattern : composer.getMicroPatterns())
            miner.addPattern(pattern, AggregateMode.CONCATENATE);
        for (String cycle : cycles) {
            // Spaces become line breaks, giving one symbol per line, and the cycle is written
            // three times, so each trace holds three full rounds.
            String lines = cycle.replace(' ', '\n') + '\n';
            miner.addTrace(new StringTrace(lines + lines + lines));
        }
        List<String> specs = new ArrayList<>();
        for (Specification spec : composer.compose(miner.minePatterns()))
            specs.add(spec.asRegex());
        miner.dispose();
        return specs;
    }

    @Test
    public void loopsWithTheSameEntryAndExitMergeTheirBodies() throws Exception {
        // read and write both sit between the same open and close, so the expected single spec
        // merges them into one repeated body, read | write.
        List<String> specs = compose("open read read write write close");
        assertEquals(1, specs.size());
        assertEquals("(\n  open\n  (\n     read\n   | write\n  )*\n  close\n)*\n", specs.get(0));
    }

    @Test
    public void sequencesChainEndToStartAndSpecsSharingEventsAreDropped() throws Exception {
        // The two cycles share no symbol, giving two specs in this order: init, run, stop chained
        // in sequence, then lock and unlock.
        List<String> specs = compose("init run stop", "lock unlock");
        assertEquals(2, specs.size());
        assertEquals("(\n  init\n  run\n  stop\n)*\n", specs.get(0));
        assertEquals("(\n  lock\n  unlock\n)*\n", specs.get(1));
    }
}
