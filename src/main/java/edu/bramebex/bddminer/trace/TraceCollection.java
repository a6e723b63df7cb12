package edu.bramebex.bddminer.trace;

/**
 * A <b>disposable</b> collection of traces. <b>Must</b> be disposed of via {@link #dispose()} when finished.
 */
public interface TraceCollection extends Iterable<Trace>
{
	/**
	 * Dispose of this collection.
	 */
	public void dispose();
}
