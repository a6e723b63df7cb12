/*
 * Yields random booleans that are true with the given probability.
 */
package edu.bramebex.bddminer.util;

import java.util.Random;

public class BiasedRandomBoolean {

	private final Random rng;
	private final double truth_bias;


	public BiasedRandomBoolean(double truth_bias) {
		if(truth_bias < 0. || truth_bias > 1.) {
			throw new IllegalArgumentException("truth_bias must be in the range [0.,1.]");
		}
		else {
			this.truth_bias = truth_bias;
			rng = new Random();
			rng.setSeed(System.nanoTime());
		}
	}

	public boolean next() {
		// nextDouble lies in [0,1), so a bias of 0 never gives true and 1 always does.
		return (rng.nextDouble() < truth_bias);
	}

}
