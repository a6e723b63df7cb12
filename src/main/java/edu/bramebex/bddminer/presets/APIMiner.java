/*
 * Mines assignments for a preset over the given trace files. It then prints the count, the
 * preset's pattern, and each assignment numbered from 1 under a "Methods:" heading.
 */
package edu.bramebex.bddminer.presets;

import java.io.IOException;
import java.util.Set;

class APIMiner {
    static void mineAPIPatterns(Preset preset, String... traces) throws IOException {
        Set<Assignment> assignments = preset.mine(traces);

        System.out.printf("Found %d assignments.%n", assignments.size());
        System.out.printf("Pattern = \"%s\"%n", preset.pattern);
        int n = 0;
        for (Assignment assignment : assignments) {
            System.out.print(++n);
            System.out.println(". Methods:");
            System.out.println(assignment);
            System.out.println();
        }
    }
}
