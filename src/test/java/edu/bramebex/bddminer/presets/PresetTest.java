/*
 * Tests the presets package: ResourceUsages run on a small multi-instance trace, PresetMiner's
 * rules on necessary and sufficient patterns, and how the ASSOCIATED_FIELDS assignment factory
 * rejects or reorders four-symbol bindings. The fields helper builds a PatternInstance by
 * reflection through its declared constructor, passing the preset's pattern, the letters r R w W
 * and the four given symbols in that order.
 */
package edu.bramebex.bddminer.presets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import edu.bramebex.bddminer.MinerMainTest;
import edu.bramebex.bddminer.PatternInstance;

import java.io.File;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PresetTest {

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void resourceUsagesMainPrintsTheAcquireUseReleaseAssignment() throws Exception {
        final File trace = folder.newFile("res.txt");
        // Each line holds an instance number, c and a method name; instances 1 and 3 run acquire,
        // use, release, and instance 2 uses twice, with the instances interleaved.
        Files.write(trace.toPath(), ("1 c Res.acquire\n2 c Res.acquire\n1 c Res.use\n2 c Res.use\n"
                + "1 c Res.release\n2 c Res.use\n3 c Res.acquire\n2 c Res.release\n3 c Res.use\n"
                + "3 c Res.release\n").getBytes(StandardCharsets.UTF_8));
        String output = MinerMainTest.capture(() -> ResourceUsages.main(new String[] {trace.getPath()}));
        // The expected text fixes the count, the pattern (ab*c)? and the single
        // acquire/use/release binding in this exact layout.
        assertTrue(output, output.contains("Found 1 assignments.\nPattern = \"(ab*c)?\"\n1. Methods:\n"
                + "a=\"Res.acquire\"\nb=\"Res.use\"\nc=\"Res.release\"\n"));
    }

    @Test
    public void presetMinerRefusesASecondNecessaryPatternAndAWiderSufficientOne() throws Exception {
        PresetMiner miner = new PresetMiner();
        miner.setNecessaryPattern("(ab)*");
        try {
            // A second setNecessaryPattern must throw IllegalStateException even though the first
            // call succeeded.
            miner.setNecessaryPattern("(ab)+");
            fail("a second necessary pattern was taken");
        } catch (IllegalStateException expected) {
        }
        // (ab|ba)+ accepts ba, which (ab)* rejects; adding it does not throw, and the refusal only
        // comes from mineSatisfyingAssignments.
        miner.addSufficientPattern("(ab|ba)+");
        try {
            miner.mineSatisfyingAssignments();
            fail("a sufficient pattern outside the necessary one was taken");
        } catch (IllegalStateException expected) {
            assertTrue(expected.getMessage().startsWith("Each sufficient property"));
        }
    }

    private static PatternInstance fields(String r, String R, String w, String W) throws Exception {
        Constructor<PatternInstance> constructor = PatternInstance.class.getDeclaredConstructor(
                String.class, char[].class, String[].class);
        constructor.setAccessible(true);
        return constructor.newInstance(Preset.ASSOCIATED_FIELDS.pattern, new char[] {'r', 'R', 'w', 'W'},
                new String[] {r, R, w, W});
    }

    @Test
    public void fieldPairsMustBeReadWritePairsOfTwoFieldsAndComeOrdered() throws Exception {
        Assignment.Factory factory = Preset.ASSOCIATED_FIELDS.assignmentFactory;
        // The first binding puts x(W) in the r slot, and the second pairs the reads x, y with the
        // writes y, x; the factory returns null for both.
        assertNull(factory.buildAssignment(fields("x(W)", "y(R)", "x(W)", "y(W)")));
        assertNull(factory.buildAssignment(fields("x(R)", "y(R)", "y(W)", "x(W)")));
        // A consistent binding given with y first comes back with x in r and w and y in R and W,
        // equal to the binding already given in that order.
        Assignment ordered = factory.buildAssignment(fields("y(R)", "x(R)", "y(W)", "x(W)"));
        assertEquals("x(R)", ordered.get('r'));
        assertEquals("y(R)", ordered.get('R'));
        assertEquals("x(W)", ordered.get('w'));
        assertEquals("y(W)", ordered.get('W'));
        assertEquals(ordered, factory.buildAssignment(fields("x(R)", "y(R)", "x(W)", "y(W)")));
    }
}
