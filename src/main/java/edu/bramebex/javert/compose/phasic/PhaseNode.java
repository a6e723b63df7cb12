package edu.bramebex.javert.compose.phasic;

import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

/**
 * A phase node represents one phase of a phase-automaton, which is a chain of
 * phases.
 */
class PhaseNode {
    /**
     * The event allowed with one repeat and starting this node
     */
    private final String entry;

    /**
     * The set of event allowed to repeat after the entry
     */
    private final Set<String> legalCalls;

    /**
     * Creates a phase node with the given entry and legal calls
     * @param entry The entry event for the node
     * @param legalCalls The events allowed to repeat after the entry
     */
    public PhaseNode(String entry, Set<String> legalCalls) {
        // Interned, so equal entry strings share one instance; a null entry throws here.
        this.entry = entry.intern();
        // Wraps the caller's set without copying it, so later changes to that set show through
        // this node.
        this.legalCalls = Collections.unmodifiableSet(legalCalls);
    }

    /**
     * Merges two nodes together. The merged node will have an entry event from
     * the first phase, and will combine the phase-repeat sets of the two
     * inputs.
     * @param merge1 The first node in the merge
     * @param merge2 The second node in the merge
     */
    public PhaseNode(PhaseNode merge1, PhaseNode merge2) {
        // Only merge1's entry survives; merge2 contributes its legal calls but not its entry.
        this.entry = merge1.entry;
        // TreeSet keeps the legal calls sorted, which fixes their order in asRegex output.
        Set<String> legalCalls = new TreeSet<String>(merge1.legalCalls);
        legalCalls.addAll(merge2.legalCalls);
        this.legalCalls = Collections.unmodifiableSet(legalCalls);
    }

    /**
     * Creates a phase node with no legal calls
     * @param entry The entry event for the node
     */
    public PhaseNode(String entry) {
        this(entry, Collections.<String>emptySet());
    }

    /**
     * Gets the entry of this node.
     * @return The entry
     */
    public String getEntry() {
        return entry;
    }

    /**
     * Gets the set of legal repeats of this node.
     * @return The set of calls
     */
    public Set<String> getLegalCalls() {
        return legalCalls;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PhaseNode phaseNode = (PhaseNode) o;
        // Equality uses the entry and the set of legal calls, matching hashCode.
        return entry.equals(phaseNode.entry) &&
                legalCalls.equals(phaseNode.legalCalls);
    }

    @Override
    public int hashCode() {
        int result = entry.hashCode();
        result = 31 * result + legalCalls.hashCode();
        return result;
    }
}
