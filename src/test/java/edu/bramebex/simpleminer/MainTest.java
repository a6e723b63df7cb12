/*
 * Runs Main in a child JVM inside a temporary folder and checks what it prints and the shell
 * scripts it writes under testscripts. One test feeds a trace file where two resource instances
 * interleave, then compares the single-assignment script and the master script. The other leaves
 * out the trace file and expects exit code 1 with an error and the usage text.
 */
package edu.bramebex.simpleminer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MainTest {

  @Rule
  public final TemporaryFolder folder = new TemporaryFolder();

  /** Main writes into ./testscripts, so it runs in its own process inside the test's folder. */
  private Process run(String... args) throws Exception {
    String java = new File(System.getProperty("java.home"), "bin/java").getPath();
    // Four fixed words come first: java, -cp, the class path and Main's class name. The arguments
    // follow them.
    String[] command = new String[4 + args.length];
    command[0] = java;
    command[1] = "-cp";
    // Reusing the test's own class path lets the child find Main and its libraries.
    command[2] = System.getProperty("java.class.path");
    command[3] = Main.class.getName();
    System.arraycopy(args, 0, command, 4, args.length);
    // The working directory is the temporary folder, so testscripts is created there. Merging
    // stderr lets a single read capture every message.
    return new ProcessBuilder(command).directory(folder.getRoot()).redirectErrorStream(true).start();
  }

  private String read(String name) throws Exception {
    return new String(Files.readAllBytes(new File(folder.getRoot(), name).toPath()), StandardCharsets.UTF_8);
  }

  @Test
  public void writesAMasterScriptAndOneScriptPerAssignment() throws Exception {
    // Instances 1 and 2 each acquire, use and release, interleaved, so both match (ab*c)? and
    // yield one assignment.
    Files.write(folder.newFile("res.txt").toPath(), ("1 c Res.acquire\n1 c Res.use\n2 c Res.acquire\n"
        + "1 c Res.release\n2 c Res.use\n2 c Res.use\n2 c Res.release\n").getBytes(StandardCharsets.UTF_8));
    // The jar only has to exist; it stays empty.
    folder.newFile("verify.jar");
    Process main = run("resource_usages", "verify.jar", "java Run", "res.txt");
    // All output is read before waitFor, so the child cannot block on a full pipe.
    String output = new String(main.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    assertEquals(output, 0, main.waitFor());
    assertTrue(output, output.contains("Found 1 assignments.\na=Res.acquire\nb=Res.use\nc=Res.release\n"));

    // Script names join the pattern name with a five-digit index; the master script uses --all
    // instead.
    String single = read("testscripts/resource_usages-00001.sh");
    String master = read("testscripts/resource_usages--all.sh");
    assertTrue(new File(folder.getRoot(), "testscripts/resource_usages-00001.sh").canExecute());
    for (String script : Arrays.asList(single, master)) {
      assertTrue(script, script.startsWith("#!/bin/sh\n"));
      assertTrue(script, script.contains("#  RESOURCE_USAGES ((ab*c)?)\n#   a='Res.acquire'\n"));
      assertTrue(script, script.contains("-jar verify.jar \"java Run\" '(ab*c)?' \\\n   'a=Res.acquire' \\\n"
          + "   'b=Res.use' \\\n   'c=Res.release' \"$@\""));
    }
    // The single script passes "$0" alone, while the master script adds the assignment's index,
    // 00001.
    assertTrue(single, single.endsWith("\"$@\" \"$0\"\n"));
    assertTrue(master, master.endsWith("\"$@\" \"$0 00001\"\n"));
  }

  @Test
  public void missingTracesPrintTheErrorAndUsage() throws Exception {
    folder.newFile("verify.jar");
    // The trace file argument is left out, which triggers the error path.
    Process main = run("resource_usages", "verify.jar", "java Run");
    String output = new String(main.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    assertEquals(1, main.waitFor());
    assertTrue(output, output.contains("Error: No trace files found\n---"));
    assertTrue(output, output.contains("Usage: java -jar mine.jar PATTERN VERIFY_JAR RUN_CMD"));
  }
}
