/*
 * Mines the associated-fields preset over the trace files given as arguments. It prints how many
 * field pairs were found, then each pair numbered from 1.
 */
package edu.bramebex.bddminer.presets;

import java.io.IOException;
import java.util.Set;

public class AssociatedFields {

    public static void main(String[] args) throws IOException {
        Set<Assignment> assignments = Preset.ASSOCIATED_FIELDS.mine(args);

        System.out.printf("Found %d associated field pairs.%n", assignments.size());
        int n = 0;
        for (Assignment assignment : assignments) {
            System.out.print(++n);
            System.out.println(". ");
            System.out.println(assignment);
            System.out.println();
        }
    }
}
