/*
 * Checks that CmdLineGenerator keeps assignment values inside shell quotes and its header lines
 * inside comments, and that rebasePaths prefixes only tokens naming existing files.
 */
package edu.bramebex.simpleminer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.bramebex.bddminer.presets.Assignment;
import edu.bramebex.bddminer.presets.Preset;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;

public class CmdLineGeneratorTest {

  /**
   * A fixed shell-variable base makes any rebased path easy to spot in the expected string.
   */
  private static final JavaCmdGenerator BASED = new JavaCmdGenerator("") {
    @Override
    public String getPathBase() {
      return "$SCRIPT_HOME/";
    }
  };

  @Test
  public void valuesStayInsideTheirQuotesAndComments() throws Exception {
    Assignment assignment = new Assignment(Arrays.asList(
        new Assignment.Entry('a', "Doc.it's"), new Assignment.Entry('b', "x\nrm -rf y")));
    CmdLineGenerator generator = new CmdLineGenerator(Preset.SEQUENCES, new File("t.jar"), "run", new JavaCmdGenerator(""));
    String line = generator.cmdLineFor(assignment);
    // A single quote in a value closes the quote, adds an escaped quote and reopens it: Doc.it's
    // becomes 'a=Doc.it'\''s'.
    assertTrue(line, line.contains("'a=Doc.it'\\''s'"));
    String header = generator.headerFor(assignment);
    for (String headerLine : header.trim().split("\n")) {
      assertTrue(headerLine, headerLine.startsWith("#"));
    }
    // The newline is written as the two characters \n, so the text after it stays on the comment
    // line instead of running as a command.
    assertTrue(header, header.contains("#   b='x\\nrm -rf y'"));
  }

  /**
   * Each classpath entry is checked on its own: pom.xml gets the base, missing.jar does not, and
   * the double space is kept.
   */
  @Test
  public void rebasePathsPrefixesOnlyTokensThatNameFiles() {
    // the tests run in the project's root, where pom.xml exists
    assertEquals("java -cp $SCRIPT_HOME/pom.xml:missing.jar  Main -x",
        CmdLineGenerator.rebasePaths("java -cp pom.xml:missing.jar  Main -x", BASED));
  }
}
