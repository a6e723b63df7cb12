/*
 * Mines the (ab?)? precondition preset over argument trace files.
 */
package edu.bramebex.bddminer.presets;

import java.io.IOException;

public class Preconditions {
    public static void main(String[] args) throws IOException {
        APIMiner.mineAPIPatterns(Preset.PRECONDITIONS, args);
    }
}
