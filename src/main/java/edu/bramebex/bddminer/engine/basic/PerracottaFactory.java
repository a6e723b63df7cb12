/*
 * Picks the engine whose tuple length equals the FSA's alphabet size, so each tuple position maps
 * to exactly one symbol. Alphabets of 2 to 5 are supported, and any other size throws
 * IllegalArgumentException naming that size.
 */
package edu.bramebex.bddminer.engine.basic;

import edu.bramebex.bddminer.engine.FSA;
import edu.bramebex.bddminer.engine.MinerEngine;

public abstract class PerracottaFactory {
    public static MinerEngine make(FSA encodedFSA, int[] dimensions) {
        switch (encodedFSA.getAlphabet()) {
            case 2: return new Perracotta2dEngine(encodedFSA, dimensions);
            case 3: return new Perracotta3dEngine(encodedFSA, dimensions);
            case 4: return new Perracotta4dEngine(encodedFSA, dimensions);
            case 5: return new Perracotta5dEngine(encodedFSA, dimensions);
            default: throw new IllegalArgumentException("Perracotta dimension not implemented: " + encodedFSA.getAlphabet());
        }
    }
}
