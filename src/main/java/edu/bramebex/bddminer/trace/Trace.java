package edu.bramebex.bddminer.trace;

/**
 * A single trace.
 */
public interface Trace
{
	/**
	 * Open the trace for reading.
	 * @return a reader for the trace
	 */
	public TraceReader openReader();
}
