/*
 * Runs the miner's command-line entry point end to end on a gzip-compressed trace and checks its
 * printed output. The capture helper swaps System.out for a UTF-8 buffer around one call and
 * returns what was printed, and other test classes reuse it.
 */
package edu.bramebex.bddminer;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MinerMainTest {

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    /** Runs a main method and returns what it printed to standard output. */
    public static String capture(ThrowingRunnable main) throws Exception {
        PrintStream original = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Autoflush is on and the charset is UTF-8, matching the decoding in toString below.
        System.setOut(new PrintStream(buffer, true, "UTF-8"));
        try {
            main.run();
        } finally {
            System.setOut(original);
        }
        return buffer.toString("UTF-8");
    }

    public interface ThrowingRunnable {
        void run() throws Exception;
    }

    @Test
    public void minesEveryBindingTheGzippedTraceSatisfies() throws Exception {
        final File trace = folder.newFile("trace.txt.gz");
        try (OutputStream out = new GZIPOutputStream(new FileOutputStream(trace))) {
            // In these thirteen symbols, open and close alternate with reads between them, and
            // lock and unlock occur once each in that order; those are the two (ab)* bindings the
            // assertions expect.
            out.write("open\nread\nclose\nopen\nread\nread\nclose\nlock\nopen\nunlock\nclose\nopen\nclose\n"
                    .getBytes(StandardCharsets.UTF_8));
        }
        String output = capture(() -> MinerMain.main(new String[] {"-silent", "-mine", "(ab)*", trace.getPath()}));
        assertTrue(output, output.contains("a=open b=close\n"));
        assertTrue(output, output.contains("a=lock b=unlock\n"));
        assertTrue(output, output.contains("Found 2 matching assignments."));
    }
}
