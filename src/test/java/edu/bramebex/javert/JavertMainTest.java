/*
 * Runs JavertMain end to end on a generated trace of interleaved instances and checks that it
 * prints exactly one specification. That specification nests open, repeated reads and close inside
 * an outer repetition.
 */
package edu.bramebex.javert;

import static org.junit.Assert.assertTrue;

import edu.bramebex.bddminer.MinerMainTest;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JavertMainTest {

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void composesOpenReadCloseFromInterleavedInstances() throws Exception {
        // 20 instances each run open, read x2 or x3, close five times; their events interleave
        Random random = new Random(1);
        List<List<String>> pending = new ArrayList<>();
        for (int instance = 1; instance <= 20; instance++) {
            List<String> events = new ArrayList<>();
            for (int round = 0; round < 5; round++) {
                events.add(instance + " main File.open");
                for (int read = 2 + random.nextInt(2); read > 0; read--)
                    events.add(instance + " main File.read");
                events.add(instance + " main File.close");
            }
            pending.add(events);
        }
        StringBuilder trace = new StringBuilder();
        // Each step picks an instance that still has events and emits its next one, so every
        // instance keeps its own order while instances interleave.
        while (!pending.isEmpty()) {
            List<String> events = pending.get(random.nextInt(pending.size()));
            trace.append(events.remove(0)).append('\n');
            // An instance is dropped once it is empty, so the loop ends after all 20 instances
            // have emitted their five rounds.
            if (events.isEmpty())
                pending.remove(events);
        }
        final File file = folder.newFile("ocd.txt");
        Files.write(file.toPath(), trace.toString().getBytes(StandardCharsets.UTF_8));

        // The trace path comes last, after the options.
        String output = MinerMainTest.capture(
                () -> JavertMain.main(new String[] {"-silent", "-iprob", "1.0", file.getPath()}));
        assertTrue(output, output.contains("Mined 1 Specifications:"));
        // In the expected text, each nesting level is indented and each repeated group closes with
        // )*.
        assertTrue(output, output.contains(
                "(\n  File.open\n  (\n     File.read\n  )*\n  File.close\n)*\n"));
    }
}
