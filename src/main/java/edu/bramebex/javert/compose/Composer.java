package edu.bramebex.javert.compose;

import edu.bramebex.bddminer.PatternInstance;

import java.util.Iterator;
import java.util.List;

/**
 * A specification composer takes a list of micropattern instances collected by
 * the pattern miner during one or more program runs, then produces a list of
 * sensible and composed trace specifications
 */
public interface Composer {
	/**
	 * These pattern strings are registered with the miner; compose later receives one iterator of
	 * instances per mined pattern.
	 */
	public List<String> getMicroPatterns();
	public List<? extends Specification> compose(
			List<Iterator<PatternInstance>> microPatternInstances
        );
}
