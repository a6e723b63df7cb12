/*
 * Holds a mapping from single-character pattern symbols to concrete trace strings, sorted by
 * symbol so that two mappings with the same pairs compare equal whatever order they were given in.
 * Factory turns a mined PatternInstance into an Assignment, or returns null to reject it. The
 * default factory copies every symbol/string pair of the instance unchanged.
 */
package edu.bramebex.bddminer.presets;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.google.common.collect.Ordering;
import com.google.common.primitives.Chars;

import edu.bramebex.bddminer.PatternInstance;
import edu.bramebex.bddminer.util.Pair;

import java.util.Iterator;
import java.util.List;

public class Assignment implements Iterable<Assignment.Entry> {

    private final List<Entry> entries;

    public Assignment(Iterable<Entry> entries) {
        // Sorting by symbol is what makes equals and hashCode independent of input order, and the
        // immutable copy keeps the entries fixed after construction.
        this.entries = Ordering.natural().immutableSortedCopy(entries);
    }

    /**
     * Scans the sorted entries and returns the first match, throwing IllegalArgumentException when
     * no entry has that symbol.
     */
    public String get(char symbolic) {
        for (Entry e : this) {
            if (e.getSymbolic() == symbolic) {
                return e.getConcrete();
            }
        }
        throw new IllegalArgumentException();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Assignment that = (Assignment) o;

        return entries.equals(that.entries);
    }

    @Override
    public int hashCode() {
        return entries.hashCode();
    }

    @Override
    public Iterator<Entry> iterator() {
        return entries.iterator();
    }

    @Override
    public String toString() {
        return Joiner.on('\n').join(this);
    }

    public static class Entry implements Comparable<Entry> {
        private final char symbolic;
        private final String concrete;

        public Entry(char symbolic, String concrete) {
            this.concrete = concrete;
            this.symbolic = symbolic;
        }

        public char getSymbolic() {
            return symbolic;
        }

        public String getConcrete() {
            return concrete;
        }

        @Override
        public int compareTo(Entry o) {
            // Orders by symbol only, so two entries with the same symbol but different strings
            // compare as 0 while equals still tells them apart.
            return Chars.compare(symbolic, o.symbolic);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Entry entry = (Entry) o;

            return symbolic == entry.symbolic && concrete.equals(entry.concrete);
        }

        @Override
        public int hashCode() {
            // Uses the usual 31-multiplier combination; e.g. symbol 'a' (97) with a string hashing
            // to 5 gives 97*31+5 = 3012.
            int result = symbolic;
            result = 31 * result + concrete.hashCode();
            return result;
        }

        @Override
        public String toString() {
            // Renders e.g. a="open"; Assignment.toString joins these with newlines.
            return String.valueOf(symbolic) + "=\"" + concrete + '"';
        }
    }

    public static abstract class Factory {
        public abstract Iterable<Entry> buildEntries(PatternInstance mapping);

        public Assignment buildAssignment(PatternInstance mapping) {
            Iterable<Entry> entries = buildEntries(mapping);
            // A null from buildEntries rejects the instance, and reifyAssignments skips null
            // assignments.
            if (entries != null) {
                return new Assignment(entries);
            }
            return null;
        }
    }

    public static final Factory DEFAULT_FACTORY = new Factory() {
        @Override
        public Iterable<Entry> buildEntries(PatternInstance mapping) {
            // Presizes the list to the number of symbol mappings in the instance.
            List<Assignment.Entry> entries = Lists.newArrayListWithCapacity(mapping.getAssignments().size());
            for (Pair<Character, String> entry : mapping) {
                entries.add(new Assignment.Entry(entry.first, entry.second));
            }
            return entries;
        }
    };

}
