/*
 * Mines the (a?b)? postcondition preset over argument trace files.
 */
package edu.bramebex.bddminer.presets;

import java.io.IOException;

public class Postconditions {
    public static void main(String[] args) throws IOException {
        APIMiner.mineAPIPatterns(Preset.POSTCONDITIONS, args);
    }
}
