/*
 * Serves an in-memory string as a Trace, and each reader starts at the string's beginning.
 */
package edu.bramebex.bddminer.trace;

import java.io.StringReader;

public class StringTrace implements Trace{

	private final String traceString;

	public StringTrace(String traceString) {
		this.traceString = traceString;
	}

	@Override
	public TraceReader openReader() {
		return new IOTraceReader(new StringReader(traceString));
	}

}
