package edu.bramebex.simpleminer;

import com.google.common.base.CharMatcher;

import edu.bramebex.bddminer.presets.Assignment;
import edu.bramebex.bddminer.presets.Preset;

import java.io.File;
import java.io.IOException;
import java.util.Formatter;

/**
 * Support for the command lines that test mined patterns.
 * 
 */
class CmdLineGenerator {
  
  final Preset preset;
  final File testerJar;
  final String command;
  final JavaCmdGenerator javaCmd;

  CmdLineGenerator(Preset preset, File testerJar, String command, JavaCmdGenerator javaCmd) {
    this.preset = preset;
    this.testerJar = testerJar;
    this.javaCmd = javaCmd;
    // The command is rebased once, here, so every line this generator produces embeds the same
    // rebased text.
    this.command = rebasePaths(command, javaCmd);
  }
  
  /**
   * Every line starts with "#", so the header is only a shell comment.
   */
  String headerFor(Assignment assignment) {
    Formatter fmt = new Formatter();
    fmt.format("%n# Testing command line for pattern:%n#  %s (%s)%n", preset, preset.pattern);
    for (Assignment.Entry entry : assignment) {
      // Values go through singleLine so that a newline cannot end the comment and turn the rest of
      // the value into a command.
      fmt.format("#   %c='%s'%n", entry.getSymbolic(), singleLine(String.valueOf(entry.getConcrete())));
    }
    return fmt.toString();
  }
  
  /**
   * The count is zero-padded to five digits, so 7 gives "$0 00007". Counts above 99999 simply get
   * wider.
   */
  String cmdLineFor(Assignment assignment, int count) {
    Formatter fmt = getFormatter(assignment);
   /*
    * This line passes along the script's arguments ("$@"), then adds a
    * parameter ("$0 XXXXX") that acts as a unique identifier
    * for this command line within the master script.
    */
    fmt.format(" \"$@\" \"$0 %05d\"%n", count); 
    return fmt.toString();
  }


  private Formatter getFormatter(Assignment assignment) {
    Formatter fmt = new Formatter();
    // getPathBase is glued directly onto the jar path, and getJavaCmd's trailing space separates
    // the two. The java command is left unquoted so that its shell variables expand when the
    // script runs.
    fmt.format("%s -jar %s%s \"%s\" '%s'",
               javaCmd.getJavaCmd(),
               javaCmd.getPathBase(),
               testerJar,
               command,
               preset.pattern);
    for (Assignment.Entry entry : assignment) {
      // Each entry goes on its own continuation line. The value stays inside single quotes, which
      // is why it passes through quoteForShell.
      fmt.format(" \\%n   '%c=%s'", entry.getSymbolic(),
                 quoteForShell(String.valueOf(entry.getConcrete())));
    }
    return fmt;
  }

  /**
   * Escapes text for use inside a single-quoted shell word.
   */
  private static String quoteForShell(String value) {
    // Closes the quote, adds an escaped quote and reopens it. For example, it's becomes it'\''s,
    // so 'it'\''s' reads back as it's.
    return value.replace("'", "'\\''");
  }

  /**
   * Keeps text on one line so it stays within a shell comment.
   */
  private static String singleLine(String value) {
    // These become the literal two-character text \r or \n, not control characters.
    return value.replace("\r", "\\r").replace("\n", "\\n");
  }

  String cmdLineFor(Assignment assignment) {
    Formatter fmt = getFormatter(assignment);
    // This version is used in individual script files, so add a param of "$0"
    // which simply re-uses the script's name as the identifier.
    fmt.format(" \"$@\" \"$0\"%n");
    return fmt.toString();
  }

  /**
   * Prepends the path base to every token in command that names an
   * existing file. Tokens are separated by whitespace or the path separator.
   * Each token is escaped for the double quotes it is written in; the path base is not.
   *
   * This is hacky and probably only works on *nix machines.
   */
  static String rebasePaths(String javaCommand, JavaCmdGenerator gen) {
    StringBuilder rebasedCommand = new StringBuilder(javaCommand.length());
    StringBuilder currentStr = new StringBuilder();
    for (int i = 0; i < javaCommand.length(); ++i) {
      char c = javaCommand.charAt(i);
      // Separators are copied through unchanged, so spacing and ':' lists keep their shape. For
      // example, "-cp a.jar:b.jar" checks a.jar and b.jar separately.
      if (CharMatcher.WHITESPACE.matches(c) || c == File.pathSeparatorChar) {
        if (currentStr.length() > 0) {
          // See if we can rebase this. If we can't, or it's not a path, don't change it.
          rebasedCommand.append(tryRebase(currentStr.toString(), gen));
          currentStr = new StringBuilder();
        }
        rebasedCommand.append(c);
      } else {
        currentStr.append(c);
      }
    }
    // Flushes the last token when the command does not end with a separator.
    if (currentStr.length() > 0) {
      rebasedCommand.append(tryRebase(currentStr.toString(), gen));
    }
    return rebasedCommand.toString();
  }

  static String tryRebase(String possiblePath, JavaCmdGenerator gen) {
    // \ " $ and ` keep their meaning inside double quotes, so each gets a backslash.
    String escaped = possiblePath.replaceAll("[\\\\\"$`]", "\\\\$0");
    try {
      // Canonicalizing only tests whether the path exists. The returned text keeps the token as
      // written, but escaped, and relative paths resolve against the current working directory.
      File f = new File(possiblePath).getCanonicalFile();
      // Tokens that are not existing files, such as flags, get no path base.
      if (!f.exists()) {
        return escaped;
      }
      return gen.getPathBase() + escaped;
    } catch (IOException e) {
      // not a usable path - leave it without the path base
      return escaped;
    }
  }

  /**
   * Changes relative path to absolute path, doing the same very-hacky-test as rebasePaths does.
   */
  static String canonicalizePaths(String javaCommand) {
    StringBuilder canonicalCommand = new StringBuilder(javaCommand.length());
    StringBuilder currentStr = new StringBuilder();
    for (int i = 0; i < javaCommand.length(); ++i) {
      char c = javaCommand.charAt(i);
      if (CharMatcher.WHITESPACE.matches(c) || c == File.pathSeparatorChar) {
        if (currentStr.length() > 0) {
          // See if we can canonicalize this. If we can't, or it's not a path, don't change it.
          canonicalCommand.append(tryCanonicalize(currentStr.toString()));
          currentStr = new StringBuilder();
        }
        canonicalCommand.append(c);
      } else {
        currentStr.append(c);
      }
    }
    if (currentStr.length() > 0) {
      canonicalCommand.append(tryCanonicalize(currentStr.toString()));
    }
    return canonicalCommand.toString();
  }

  static String tryCanonicalize(String possiblePath) {
    try {
      File f = new File(possiblePath).getCanonicalFile();
      // An existing path comes back absolute, with symlinks and ".." resolved. Anything else is
      // returned unchanged.
      return f.exists() ? f.getCanonicalPath() : possiblePath;
    } catch (IOException e) {
      return possiblePath;
    }
  }

}
