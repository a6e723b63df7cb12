/*
 * Mines the (ab)* preset over trace files named as arguments.
 */
package edu.bramebex.bddminer.presets;

import java.io.IOException;

public class AlternatingAPIs {
    public static void main(String[] args) throws IOException {
        APIMiner.mineAPIPatterns(Preset.SEQUENCES_CLOSED, args);
    }
}
