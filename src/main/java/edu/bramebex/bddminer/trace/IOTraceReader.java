package edu.bramebex.bddminer.trace;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Reads a flat trace: one symbol per line. Surrounding whitespace is trimmed and blank lines are
 * skipped.
 */
public class IOTraceReader implements TraceReader {

	private final BufferedReader reader;

	public IOTraceReader(InputStream input) {
		this(new InputStreamReader(input));
	}

	public IOTraceReader(Reader input) {
		this.reader = new BufferedReader(input);
	}

	@Override
	public String readSymbol() throws IOException {
		String line;
		while ((line = reader.readLine()) != null) {
			line = line.trim();
			if (!line.isEmpty())
				return line;
		}
		return null;
	}

	@Override
	public void close() throws IOException {
		reader.close();
	}
}
