/*
 * Builds the shell text that the generated test scripts use to find a JDK and start java.
 * getHeader writes a fixed snippet that picks a JDK from the IDEA_JDK, JDK_HOME or JAVA_HOME
 * variables, falling back to the java binary on the PATH, and exits with status 1 if none is
 * found. The snippet also sets SCRIPT_HOME. After it comes a JVM_ARGS assignment. getJavaCmd
 * refers to the JDK and JVM_ARGS shell variables that this header defines, so a script must
 * contain the header before any command line built from getJavaCmd. getPathBase supplies the
 * prefix that CmdLineGenerator puts in front of the tester jar and of rebased paths.
 */
package edu.bramebex.simpleminer;

/**
 * Generate the java command prefix used in the shell scripts that run the tests.
 * It tries to find the JDK, and then runs the script with this JDK and the arguments
 * passed to the JVM. The CLI arguments are forwarded with "$@" after the test configuration
 * arguments.
 */
public class JavaCmdGenerator {

  /**
   * Shell snippet that locates a JDK and the script's home directory.
   */
  private static final String FIND_JDK_HEADER =
      "\n" +
      "JDK=\"$IDEA_JDK\"\n" +
      "if [ -z \"$JDK\" ]; then\n" +
      "  OS_TYPE=`uname -s`\n" +
      "  JDK=\"$JDK_HOME\"\n" +
      "  # if JDK_HOME not defined and JAVA_HOME looks correct (tools.jar isn't included in Mac OS X Java bundle)\n" +
      "  if [ -z \"$JDK\" ] && ([ \"$OS_TYPE\" = \"Darwin\" -a -x \"$JAVA_HOME/bin/java\" ] || [ -f \"$JAVA_HOME/lib/tools.jar\" ]); then\n" +
      "    JDK=\"$JAVA_HOME\"\n" +
      "  fi\n" +
      "\n" +
      "  if [ -z \"$JDK\" ]; then\n" +
      "    # try to get the JDK path from java binary path\n" +
      "    JAVA_BIN_PATH=`which java`\n" +
      "    if [ -n \"$JAVA_BIN_PATH\" ]; then\n" +
      "      if [ \"$OS_TYPE\" = \"Darwin\" ]; then\n" +
      "        if [ -h \"$JAVA_BIN_PATH\" ]; then\n" +
      "          JAVA_LOCATION=`readlink \"$JAVA_BIN_PATH\" | xargs dirname | xargs dirname | xargs dirname`\n" +
      "          if [ -x \"$JAVA_LOCATION/CurrentJDK/Home/bin/java\" ]; then\n" +
      "            JDK=\"$JAVA_LOCATION/CurrentJDK/Home\"\n" +
      "          fi\n" +
      "        else\n" +
      "          JAVA_LOCATION=`echo \"$JAVA_BIN_PATH\" | xargs dirname | xargs dirname`\n" +
      "          if [ -f \"$JAVA_LOCATION/lib/tools.jar\" ]; then\n" +
      "            JDK=\"$JAVA_LOCATION\"\n" +
      "          fi\n" +
      "        fi\n" +
      "      elif [ \"$OS_TYPE\" = \"FreeBSD\" ]; then\n" +
      "        JAVA_LOCATION=`JAVAVM_DRYRUN=yes java | grep '^JAVA_HOME' | cut -c11-`\n" +
      "        if [ -x \"$JAVA_LOCATION/bin/java\" ]; then\n" +
      "          JDK=\"$JAVA_LOCATION\"\n" +
      "        fi\n" +
      "      elif [ \"$OS_TYPE\" = \"SunOS\" ]; then\n" +
      "        JAVA_LOCATION=\"/usr/jdk/latest\"\n" +
      "        if [ -x \"$JAVA_LOCATION/bin/java\" ]; then\n" +
      "          JDK=\"$JAVA_LOCATION\"\n" +
      "        fi\n" +
      "      fi\n" +
      "      if [ -z \"$JDK\" -a -x \"/bin/readlink\" ]; then\n" +
      "        JAVA_LOCATION=`readlink -f \"$JAVA_BIN_PATH\"`\n" +
      "        case \"$JAVA_LOCATION\" in\n" +
      "          */jre/bin/java)\n" +
      "            JAVA_LOCATION=`echo \"$JAVA_LOCATION\" | xargs dirname | xargs dirname | xargs dirname` ;;\n" +
      "          *)\n" +
      "            JAVA_LOCATION=`echo \"$JAVA_LOCATION\" | xargs dirname | xargs dirname` ;;\n" +
      "        esac\n" +
      "        if [ -x \"$JAVA_LOCATION/bin/java\" ]; then\n" +
      "          JDK=\"$JAVA_LOCATION\"\n" +
      "        fi\n" +
      "      fi\n" +
      "    fi\n" +
      "  fi\n" +
      "\n" +
      "  if [ -z \"$JDK\" ]; then\n" +
      "    echo \"ERROR: cannot start.\"\n" +
      "    echo \"No JDK found. Please validate either IDEA_JDK, JDK_HOME or JAVA_HOME environment variable points to valid JDK installation.\"\n" +
      "    echo\n" +
      "    echo \"Press Enter to continue.\"\n" +
      "    read IGNORE\n" +
      "    exit 1\n" +
      "  fi\n" +
      "fi\n" +
      "\n" +
      "SCRIPT_LOCATION=$0\n" +
      "# step through symlinks to find where the script really is\n" +
      "while [ -L \"$SCRIPT_LOCATION\" ]; do\n" +
      "  SCRIPT_LOCATION=`readlink -e \"$SCRIPT_LOCATION\"`\n" +
      "done\n" +
      "SCRIPT_HOME=`dirname \"$SCRIPT_LOCATION\"`/..\n" +
      "\n";

  /**
   * Written as given between double quotes in the header, so when the script runs, the shell still
   * expands any $, backquote or backslash in it.
   */
  private final String jvmArgs;

  public JavaCmdGenerator(String jvmArgs) {
    this.jvmArgs = jvmArgs;
  }

  public String getHeader() {
    // For jvmArgs "-Xmx2g -ea" the header ends with JVM_ARGS="-Xmx2g -ea" and then echoes
    // $JDK/bin/java. The echo is reached only after the snippet has set JDK, because the snippet
    // exits when no JDK is found.
    return FIND_JDK_HEADER + "\n\nJVM_ARGS=\"" + jvmArgs + "\"\necho \"Using java executable at location:\"\necho $JDK/bin/java\n\n";
  }

  public String getJavaCmd() {
    // $JVM_ARGS is left unquoted so that the shell splits "-Xmx2g -ea" into two separate JVM
    // options. The trailing space keeps the next token that the caller appends apart from the last
    // option.
    return "\"$JDK\"/bin/java $JVM_ARGS ";
  }

  public String getPathBase() {
    // With an empty base, CmdLineGenerator writes the tester jar path as given, and rebasePaths
    // changes existing-file tokens only by escaping them.
    return "";
  }
}
