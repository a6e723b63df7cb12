/*
 * Immutable result of one match: a pattern string plus a map from each symbolic letter to the
 * concrete trace symbol bound to it. The map is sorted by letter, so iteration, toString and
 * equality do not depend on the order of the input arrays.
 */
package edu.bramebex.bddminer;

import edu.bramebex.bddminer.util.Pair;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

@SuppressWarnings({"EqualsWhichDoesntCheckParameterClass", "ResultOfMethodCallIgnored"})
public class PatternInstance implements Iterable<Pair<Character, String>> {

    public final String pattern;

    // A TreeMap wrapped as unmodifiable, so letters iterate in ascending char order.
    private final SortedMap<Character, String> assignments;

    // The arrays are parallel: symbolicAlphabet[i] is bound to concreteAssignments[i]. If a letter
    // is repeated, its last value wins.
    PatternInstance(String pattern, char[] symbolicAlphabet, String[] concreteAssignments) {
        if (symbolicAlphabet.length != concreteAssignments.length)
            throw new IllegalArgumentException("symbolic and concrete arrays must be parallel.");
        this.pattern = pattern;
        SortedMap<Character, String> asgns = new TreeMap<Character, String>();
        for (int i = 0; i < symbolicAlphabet.length; i++) {
            asgns.put(symbolicAlphabet[i], concreteAssignments[i]);
        }
        this.assignments = Collections.unmodifiableSortedMap(asgns);
    }

    // Returns null when the letter is not in the map.
    public String getAssignment(char symbolicLetter) {
        return assignments.get(symbolicLetter);
    }

    public SortedMap<Character, String> getAssignments() {
        return assignments;
    }

    // Adapts the map's entries to Pair objects in ascending letter order; remove is refused so the
    // instance stays immutable.
    public Iterator<Pair<Character, String>> iterator() {
        final Iterator<Map.Entry<Character, String>> iter = assignments.entrySet().iterator();
        return new Iterator<Pair<Character, String>>() {

            public boolean hasNext() {
                return iter.hasNext();
            }

            public Pair<Character, String> next() {
                Map.Entry<Character, String> entry = iter.next();
                return Pair.of(entry.getKey(), entry.getValue());
            }

            public void remove() {
                throw new UnsupportedOperationException();
            }
        };
    }

    // Example: pattern "(ab)*" with a=x and b=y gives "Pattern: (ab)*", then "  a = x" and "  b =
    // y" on separate lines.
    public String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append("Pattern: ").append(pattern);
        for (Pair<Character, String> asgn : this) {
            buf.append('\n').append("  ").append(asgn.first).append(" = ");
            buf.append(asgn.second);
        }
        return buf.toString();
    }

    // Two instances are equal when both the pattern text and every letter binding match; hashCode
    // combines the same two fields.
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PatternInstance that = (PatternInstance) o;

        return assignments.equals(that.assignments) && pattern.equals(that.pattern);
    }

    public int hashCode() {
        int result = pattern.hashCode();
        result = 31 * result + assignments.hashCode();
        return result;
    }
}
