package edu.bramebex.bddminer.trace;

import java.io.Closeable;
import java.io.IOException;

/**
 * Every reader obtained from Trace.openReader is Closeable and should be closed by its caller.
 */
public interface TraceReader extends Closeable{

	/**
	 * Read a single symbol from a trace.
	 *
	 */
	public String readSymbol() throws IOException;

	/**
	 * {@inheritDoc}
	 *
	 */
	public void close() throws IOException;
	}
