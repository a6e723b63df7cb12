/*
 * Mines the (ab*c)? resource-usage preset over trace files named as arguments.
 */
package edu.bramebex.bddminer.presets;

import java.io.IOException;

public class ResourceUsages {
    public static void main(String[] args) throws IOException {
        APIMiner.mineAPIPatterns(Preset.RESOURCE_USAGES, args);
    }
}
