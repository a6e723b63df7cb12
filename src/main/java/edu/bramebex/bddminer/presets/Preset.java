/*
 * Enumerates ready-made mining configurations. Each one pairs a necessary pattern with a filtering
 * pattern and a factory that turns matched instances into Assignments. The miner aggregates the
 * necessary pattern by intersection and the filtering pattern by union. mine builds a fresh
 * PresetMiner for each call, registers both patterns and every trace, and returns only the
 * assignments produced for both patterns.
 */
package edu.bramebex.bddminer.presets;

import com.google.common.collect.ImmutableList;

import edu.bramebex.bddminer.PatternInstance;

import java.io.IOException;
import java.util.Set;

public enum Preset {
    /**
     * Each filtering pattern accepts a subset of its necessary pattern over the same symbols, e.g.
     * (ab)+ within (ab)*; PresetMiner.verifyPreconditions throws if a pattern breaks either rule.
     */
    SEQUENCES("(ab)?", "ab"),
    PRECONDITIONS("(ab?)?", "ab"),
    POSTCONDITIONS("(a?b)?", "ab"),
    RESOURCE_USAGES("(ab*c)?", "ab+c"),
    SEQUENCES_CLOSED("(ab)*", "(ab)+"),
    PRECONDITIONS_CLOSED("(ab?)*", "(ab?)*ab(ab?)*"),
    POSTCONDITIONS_CLOSED("(a?b)*", "(a?b)*ab(a?b)*"),
    RESOURCE_USAGES_CLOSED("(ab*c)*", "(ab*c)*ab+c(ab*c)*"),
    SEQUENCES_GENERAL("(a+b+)?", "a+b+"),
    PRECONDITIONS_GENERAL("(a+b*)?", "a+b+"),
    POSTCONDITIONS_GENERAL("(a*b+)?", "a+b+"),
    RESOURCE_USAGES_GENERAL("(a+b*c+)?", "a+b+c+"),
    SEQUENCES_GENERAL_CLOSED("(a+b+)*", "(a+b+)+"),
    PRECONDITIONS_GENERAL_CLOSED("(a+b*)*", "(a+b*)*a+b+(a+b*)*"),
    POSTCONDITIONS_GENERAL_CLOSED("(a*b+)*", "(a*b+)*a+b+(a*b+)*"),
    RESOURCE_USAGES_GENERAL_CLOSED("(a+b*c+)*", "(a+b*c+)*a+b+c+(a+b*c+)*"),
    /**
     * Symbols r and R stand for reads and w and W for writes. The {2,} in the filtering pattern
     * demands at least two write-bracketed segments, and FieldPairFactory keeps only matches whose
     * symbols pair up as two fields.
     */
    ASSOCIATED_FIELDS("(r|R)*((wr*W|WR*w)(r|R)*)*", "(r|R)*((wr*W|WR*w)(r|R)*){2,}",
            new FieldPairFactory())
    ;
    public final String pattern;
    public final String filteringPattern;
    /**
     * Called once per mined instance; when it returns null, that instance is dropped from the
     * result.
     */
    final Assignment.Factory assignmentFactory;

    Preset(String pattern, String filteringPattern) {
        this.pattern = pattern;
        this.filteringPattern = filteringPattern;
        this.assignmentFactory = Assignment.DEFAULT_FACTORY;
    }

    Preset(String pattern, String filteringPattern, Assignment.Factory assignmentFactory) {
        this.pattern = pattern;
        this.filteringPattern = filteringPattern;
        this.assignmentFactory = assignmentFactory;
    }

    public Set<Assignment> mine(String... traces) throws IOException {
        // Copies the varargs into an immutable list and delegates to the Iterable overload.
        return mine(ImmutableList.copyOf(traces));
    }

    public Set<Assignment> mine(Iterable<String> traces) throws IOException {
        PresetMiner miner = new PresetMiner();
        miner.setNecessaryPattern(pattern);
        // No constant passes null, but the check lets a preset run with the necessary pattern
        // alone.
        if (filteringPattern != null) {
            miner.addSufficientPattern(filteringPattern);
        }
        for (String trace : traces) {
            miner.addTrace(trace);
        }
        // Each call creates its own miner, which mineSatisfyingAssignments disposes, so a preset
        // can be mined repeatedly.
        return miner.mineSatisfyingAssignments(assignmentFactory);
    }

    private static class FieldPairFactory extends Assignment.Factory {
        private static final String READ_SPECIFIER = "(R)";
        private static final String WRITE_SPECIFIER = "(W)";

        @Override
        public Iterable<Assignment.Entry> buildEntries(PatternInstance mapping) {
            // Looks up the trace symbol bound to each of the four pattern symbols; each is checked
            // below for a (R) or (W) suffix.
            String symbol_r = mapping.getAssignment('r');
            String symbol_R = mapping.getAssignment('R');
            String symbol_w = mapping.getAssignment('w');
            String symbol_W = mapping.getAssignment('W');
            // Rejects the match unless r and R are bound to reads and w and W to writes.
            if (!symbol_r.endsWith(READ_SPECIFIER) ||
                    !symbol_R.endsWith(READ_SPECIFIER) ||
                    !symbol_w.endsWith(WRITE_SPECIFIER) ||
                    !symbol_W.endsWith(WRITE_SPECIFIER)) {
                return null;
            }
            String field_r = extractFieldName(symbol_r);
            String field_R = extractFieldName(symbol_R);
            String field_w = extractFieldName(symbol_w);
            String field_W = extractFieldName(symbol_W);
            // The field that r reads must be the one w writes, and likewise for R and W; otherwise
            // the match mixes unrelated fields.
            if (!field_r.equals(field_w) || !field_R.equals(field_W)) {
                return null;
            }
            String field_1, field_2;
            // Orders the two fields by name so the same pair found with r and R swapped yields one
            // equal Assignment; e.g. r=y(R), R=x(R) becomes r=x(R), R=y(R), w=x(W), W=y(W).
            if (field_r.compareTo(field_R) < 0) {
                field_1 = field_r;
                field_2 = field_R;
            } else {
                field_1 = field_R;
                field_2 = field_r;
            }
            return ImmutableList.of(
                    new Assignment.Entry('r', field_1 + READ_SPECIFIER),
                    new Assignment.Entry('R', field_2 + READ_SPECIFIER),
                    new Assignment.Entry('w', field_1 + WRITE_SPECIFIER),
                    new Assignment.Entry('W', field_2 + WRITE_SPECIFIER));
        }

        private static String extractFieldName(String traceSymbol) {
            // Strips the last three characters; both specifiers are three long, so this works for
            // reads and writes alike, e.g. count(W) gives count.
            return traceSymbol.substring(0, traceSymbol.length() - READ_SPECIFIER.length());
        }

    }
}
