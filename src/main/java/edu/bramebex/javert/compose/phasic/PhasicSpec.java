/*
 * Represents one phase automaton as an ordered list of PhaseNodes running from a leftmost entry
 * event to a rightmost one, where each node's legal calls may repeat after its entry. A spec is
 * built from two events, from three for a loop, or by combining two existing specs. The composer
 * compares specs by their internal alphabets to decide which may combine. Equality rests on the
 * endpoints and phases, not on the alphabet sets.
 */
package edu.bramebex.javert.compose.phasic;

import edu.bramebex.javert.compose.Specification;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Formatter;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * A PhasicSpec represents a phase-automaton composed of micro-pattern
 * instances stitched together at their overlap points.
 */
@SuppressWarnings("PackageVisibleField")
class PhasicSpec extends Specification {
    public final String leftmost;
    public final String rightmost;

    private final Set<String> alphabet;
    /**
     * Used by areAlphabetsCompatible: two specs may share endpoint events but no internal event.
     */
    private final Set<String> internalAlphabet; //alphabet - {leftmost, rightmost}

    private final List<PhaseNode> phases;

    /**
     * Plain sequence: two phases with no repeatable calls and an empty internal alphabet.
     */
    public PhasicSpec(String leftmost, String rightmost) {
        this.leftmost = leftmost;
        this.rightmost = rightmost;
        this.alphabet = new HashSet<String>(Arrays.asList(leftmost, rightmost));
        this.internalAlphabet = Collections.emptySet();
        this.phases = new ArrayList<PhaseNode>(2);
        this.phases.add(new PhaseNode(leftmost));
        this.phases.add(new PhaseNode(rightmost));
    }

    /**
     * Loop form: the loop event repeats in the first phase, after start and before finish.
     */
    public PhasicSpec(String start, String loop, String finish) {
        this.leftmost = start;
        this.rightmost = finish;
        this.alphabet = new HashSet<String>(Arrays.asList(start, finish, loop));
        this.internalAlphabet = Collections.singleton(loop);
        this.phases = new ArrayList<PhaseNode>(2);
        this.phases.add(new PhaseNode(start, internalAlphabet));
        this.phases.add(new PhaseNode(finish));
    }

    public PhasicSpec(PhasicSpec s1, PhasicSpec s2) {
        this.alphabet = new HashSet<String>(s1.alphabet);
        this.alphabet.addAll(s2.alphabet);
        // Same entry: a side-by-side merge that keeps s1's endpoints and two phases. It unites
        // both first-phase loop sets in a TreeSet, so they print sorted.
        if (s1.leftmost.equals(s2.leftmost)) {
            this.leftmost = s1.leftmost;
            this.rightmost = s1.rightmost;
            this.phases = new ArrayList<PhaseNode>(2);
            PhaseNode s1Phase1 = s1.phases.get(0);
            PhaseNode s2Phase1 = s2.phases.get(0);
            Set<String> newLegalCalls = new TreeSet<String>();
            newLegalCalls.addAll(s1Phase1.getLegalCalls());
            newLegalCalls.addAll(s2Phase1.getLegalCalls());
            this.phases.add(new PhaseNode(leftmost, newLegalCalls));
            this.phases.add(new PhaseNode(rightmost));
        } else {
            // Chaining: s1's last phase is fused with s2's first, taking its entry from s1's last
            // phase. So [a, b] plus [b (x)*, c] gives [a, b (x)*, c], which has n1 + n2 - 1
            // phases.
            this.leftmost = s1.leftmost;
            this.rightmost = s2.rightmost;
            List<PhaseNode> phases1 = s1.phases;
            List<PhaseNode> phases2 = s2.phases;
            this.phases = new ArrayList<PhaseNode>(phases1.size() + phases2.size() - 1);
            this.phases.addAll(phases1.subList(0, phases1.size() - 1));
            this.phases.add(new PhaseNode(phases1.get(phases1.size() - 1),
                    phases2.get(0)));
            this.phases.addAll(phases2.subList(1, phases2.size()));
        }
        // Recomputed after the endpoints are chosen, because an endpoint of an input, such as b
        // when chaining a→b with b→c, becomes internal.
        this.internalAlphabet = new HashSet<String>(this.alphabet);
        this.internalAlphabet.remove(leftmost);
        this.internalAlphabet.remove(rightmost);
    }

    public boolean areAlphabetsCompatible(PhasicSpec other) {
        return Collections.disjoint(internalAlphabet, other.internalAlphabet);
    }

    public List<PhaseNode> getPhases() {
        return phases;
    }

    public Set<String> getAlphabet() {
        return alphabet;
    }

    /**
     * Gets a regular-expression representation of this specification, with
     * one phase entry per line and its repeatable calls as a starred group.
     * @return A string of the specification
     */
    @Override
    public String asRegex() {
        StringBuilder buf = new StringBuilder();
        Formatter fmt = new Formatter(buf);
        // For phases open (read|write)* and close, this prints an outer group holding open, then
        // an inner group listing read and then | write followed by )*, then close, and a closing
        // )*. Each phase entry sits on its own line.
        fmt.format("(%n");
        for (PhaseNode node : phases) {
            fmt.format("  %s%n", node.getEntry());
            if (!node.getLegalCalls().isEmpty()) {
                fmt.format("  (%n");
                Iterator<String> iter = node.getLegalCalls().iterator();
                fmt.format("     %s%n", iter.next());
                while (iter.hasNext()) {
                    fmt.format("   | %s%n", iter.next());
                }
                fmt.format("  )*%n");
            }
        }
        fmt.format(")*%n");
        return buf.toString();
    }

    public static final Comparator<PhasicSpec> COMPARATOR =
        new Comparator<PhasicSpec>() {
            @Override
            public int compare(PhasicSpec o1, PhasicSpec o2) {
                // Orders larger alphabets first, then specs with more phases that carry legal
                // calls; zero means a tie.
                int cmp = o2.alphabet.size() - o1.alphabet.size();
                if (cmp != 0) return cmp;
                return nLoops(o2) - nLoops(o1);
            }

            private int nLoops(PhasicSpec spec) {
                int nLoops = 0;
                for (PhaseNode node : spec.getPhases()) {
                    if (!node.getLegalCalls().isEmpty()) nLoops++;
                }
                return nLoops;
            }
        };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PhasicSpec that = (PhasicSpec) o;
        // Two specs built by different merge orders that end with the same endpoints and phases
        // are equal, so the composer's sets hold them once.
        return leftmost.equals(that.leftmost) &&
                rightmost.equals(that.rightmost) &&
                phases.equals(that.phases);
    }

    @Override
    public int hashCode() {
        int result = leftmost.hashCode();
        result = 31 * result + rightmost.hashCode();
        result = 31 * result + phases.hashCode();
        return result;
    }
}
