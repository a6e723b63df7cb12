/*
 * Checks three fixed arguments and at least one trace, mines the chosen pattern over the remaining
 * arguments, and writes one shell script per assignment plus a master script that holds every
 * command line. CmdLineGenerator builds each header and command line, and ScriptFileGenerator
 * names and opens the files. Both share one JavaCmdGenerator. The master writer stays open across
 * the loop and is closed only after every assignment is written.
 */
package edu.bramebex.simpleminer;

import com.google.common.base.Strings;

import edu.bramebex.bddminer.presets.Assignment;
import edu.bramebex.bddminer.presets.Preset;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Set;

public class Main {
  
  /**
   * A relative path, so the scripts land under the current working directory.
   */
  public static final File SCRIPTS_DIR = new File("testscripts");
  
  public static void main(String[] args) throws Exception {
    System.out.printf("========================================%n");
    System.out.printf("WE ARE IN MINE.MAIN%n");
    System.out.printf("========================================%n");
    // Three fixed arguments are needed here; at least one trace is checked further down.
    if (args.length < 3) {
      printUsageAndExit();
    }
    
    // Copied into a LinkedList so that removeFirst can take the fixed arguments in order, leaving
    // only the traces and flags.
    LinkedList<String> argsList = new LinkedList<String>(Arrays.asList(args));
    // Upper-casing makes the pattern name case-insensitive. An unknown name makes valueOf throw
    // IllegalArgumentException.
    Preset pattern = Preset.valueOf(argsList.removeFirst().toUpperCase());
    File ruleJar = new File(argsList.removeFirst());
    System.out.printf("RULEJAR: %s%n", ruleJar);
    // isFile is already false for a missing path or a directory.
    if (!ruleJar.isFile() || !ruleJar.exists()) {
      System.out.printf("Error: Could not resolve testing jar: %s%n", ruleJar);
      printUsageAndExit();
    }
    
    String command = argsList.removeFirst();
    System.out.printf("COMMAND: %s%n", command);

    if(argsList.isEmpty()) {
      System.out.printf("Error: No trace files found%n");
      printUsageAndExit();
    }

    System.out.println("");
    System.out.printf("TRACESDIR: %s%n", argsList.getFirst());

    // An existing directory is reused, and scripts with the same names are truncated when they are
    // reopened.
    if (!SCRIPTS_DIR.exists() && !SCRIPTS_DIR.mkdir()) {
      throw new IOException("Error creating script output directory");
    }

    // A single instance is passed to both generators, so the command lines and the script headers
    // use the same java command and path base.
    JavaCmdGenerator javaCmd = new JavaCmdGenerator("");
    CmdLineGenerator cmdGen = new CmdLineGenerator(pattern, ruleJar, command, javaCmd);
    ScriptFileGenerator fileGen = new ScriptFileGenerator(pattern, command, SCRIPTS_DIR, javaCmd);
    
    System.out.printf(
        "Mining pattern \"%s\" and writing verification scripts to \"%s\"%n",
        pattern.pattern,
        SCRIPTS_DIR);
    // Everything left in the list, including an optional -debug, goes to mine.
    Set<Assignment> assignments = pattern.mine(argsList);
    System.out.printf("Found %d assignments.%n", assignments.size());
    Writer masterFile = fileGen.openMasterFile();
    int count = 0;
    for (Assignment assignment : assignments) {
      // Incrementing before use makes the ids start at 00001. This matches ScriptFileGenerator's
      // file numbering, so master id N corresponds to individual file N.
      ++count;
      String header = cmdGen.headerFor(assignment);
      // The numbered form goes into the master script. The other form identifies itself by its own
      // script name through "$0".
      String cmd_master = cmdGen.cmdLineFor(assignment, count);
      String cmd = cmdGen.cmdLineFor(assignment);
      
      masterFile.append(header);
      masterFile.append(cmd_master);
      
      Writer indivFile = fileGen.openIndividualFile();
      indivFile.append(header);
      indivFile.append(cmd);
      // Closing right after writing means the master file is the only writer left open during the
      // loop.
      indivFile.close();
      
      for (Assignment.Entry entry : assignment) {
        System.out.printf("%c=%s%n", entry.getSymbolic(), entry.getConcrete());
      }
      System.out.println();
    }
    masterFile.close();
  }
  
  private static void printUsageAndExit() {
    System.out.println(Strings.repeat("-", 80));
    System.out.println("mine.jar");
    System.out.println(Strings.repeat("-", 80));
    System.out.println("Mines simple patterns from traces and outputs them to standard out.");
    System.out.printf("Emits testing scripts to the \"%s\" directory.%n%n", SCRIPTS_DIR);
    System.out.println("Usage: java -jar mine.jar PATTERN VERIFY_JAR RUN_CMD [-debug] TRACE [TRACE...]");
    System.out.println("where PATTERN is one of:");
    for (Preset preset : Preset.values()) {
      System.err.print("  ");
      System.err.println(preset.toString());
    }
    // Exit status 1 stops the run here, so no code after a failed check runs with missing
    // arguments.
    System.exit(1);
  }
  
}
