/*
 * Renders an automaton as a PNG by piping its DOT text to the dot program, then shows the image
 * with qiv and removes the file once the viewer exits.
 */
package edu.bramebex.javert.rulesearch;

import dk.brics.automaton.Automaton;
import dk.brics.automaton.RegExp;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RuleView {
	public static void main(String[] args) throws Exception {
		Automaton at = new RegExp("((r|R)*(wW|Ww)(r|R)*){2,}").toAutomaton();
		at.minimize();
		viewRule(at);
	}
	public static final List<String> DOT_BASE =
			Arrays.asList("dot", "-Tpng", "-o");
	public static final String QIV_EXEC = "qiv";
	public static void viewRule(List<String> antecedents) throws Exception {
		Rule rule = new Rule(antecedents);
		System.out.println("Displaying composition of: " + antecedents);
		Automaton at = rule.getConsequent();
		viewRule(at);
	}
	public static void viewRule(Automaton at) throws IOException, InterruptedException {
		File imgFile = File.createTempFile("automata", ".png");
		// Also marked for deletion at exit, in case an exception skips the delete at the end.
		imgFile.deleteOnExit();
		List<String> dotCmd = new ArrayList<>(DOT_BASE);
		dotCmd.add(imgFile.getAbsolutePath());
		ProcessBuilder pb = new ProcessBuilder(dotCmd);
		Process dotProc = pb.start();
		OutputStream dotInput = dotProc.getOutputStream();
		String dot = at.toDot();
		dotInput.write(dot.getBytes());
		// Closing stdin lets dot see the end of its input; waitFor then makes sure the image is
		// written before qiv opens it.
		dotInput.close();
		dotProc.waitFor();
		pb.command(QIV_EXEC, imgFile.getAbsolutePath());
		Process imgView = pb.start();
		imgView.waitFor();
		imgFile.delete();
	}
}
