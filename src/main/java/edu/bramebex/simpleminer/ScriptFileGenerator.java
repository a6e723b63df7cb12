/*
 * Creates executable shell scripts in a given directory, named after the lowercased preset: one
 * master file "<pattern>--all.sh" and numbered individual files. Each writer comes back already
 * holding the sh header and the JDK-finding header, so the caller writes only command lines and
 * must close the writer.
 */
package edu.bramebex.simpleminer;

import com.google.common.base.CharMatcher;
import com.google.common.base.Joiner;
import com.google.common.base.Splitter;

import edu.bramebex.bddminer.presets.Preset;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * Support for the script generation.
 * 
 */
class ScriptFileGenerator {

  final String pattern;
  final String command;
  final File basedir;
  final JavaCmdGenerator javaCmd;
  /**
   * Counts individual files and is incremented before use, so for preset "Foo" the first file is
   * "foo-00001.sh".
   */
  int lastfile = 0;

  static final String EXT = ".sh";
  static final String HEADER =
      "#!/bin/sh\n" +
      "#\n" +
      "# Generated script for testing mined specifications\n" +
      "#\n";
  
  ScriptFileGenerator(Preset pattern, String command, File dir, JavaCmdGenerator javaCmd) {
    this.pattern = pattern.toString().toLowerCase();
    this.command = escapeForFileName(command);
    this.basedir = dir;
    this.javaCmd = javaCmd;
  }
  
  Writer openMasterFile() throws IOException {
    File master = new File(basedir, pattern + "--all" + EXT);
    return openScriptFile(master);
  }
  
  Writer openIndividualFile() throws IOException {
    ++lastfile;
    File indiv = new File(
        basedir,
        pattern + '-' +
        String.format("%05d", lastfile) + EXT);
    return openScriptFile(indiv);
  }
  
  private Writer openScriptFile(File file) throws IOException {
    // The file has to exist before setExecutable can mark it. FileWriter then truncates any
    // earlier contents.
    file.createNewFile();
    file.setExecutable(true);
    FileWriter writer = new FileWriter(file);
    writer.write(HEADER);
    writer.write(javaCmd.getHeader());
    return new BufferedWriter(writer);
  }
  
  private static final CharMatcher NON_FILENAME_CHARS = CharMatcher
      .inRange('a', 'z')
      .or(CharMatcher.inRange('A', 'Z')
      .or(CharMatcher.DIGIT))
      .negate();
  /**
   * Splits on every non-alphanumeric character and drops empty pieces, so "java -cp a.jar" becomes
   * "java_cp_a_jar".
   */
  private static String escapeForFileName(String command) {
    return Joiner.on('_').join(
        Splitter.on(NON_FILENAME_CHARS).omitEmptyStrings().trimResults().split(command));
  }
}
