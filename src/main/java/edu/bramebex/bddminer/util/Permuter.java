package edu.bramebex.bddminer.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Iterates over the permutations of the integers in [0, length) using Johnson and Trotter's Algorithm.
 * Each step yields the pair of positions whose elements are swapped to reach the next permutation.
 */
public class Permuter implements Iterable<Pair<Integer, Integer>>, Iterator<Pair<Integer, Integer>> {

    private final List<Entry> entries;
    /**
     * The next entry to move. It becomes null once no entry is mobile, and that ends the
     * iteration.
     */
    Entry largestMobile;

    /**
     * Mobility tokens representing mobility of an entry relative to its current location, left or right.
     * These instruct which direction the entry is trying to go.
     */
    private enum Mobility {
        LEFT,
        RIGHT
    }

    /**
     * Entry class containing position (index), value, and mobility for element represented by entry.
     */
    private static class Entry {
        final int value;
        int index;
        Mobility mobility;

        Entry(int index) {
            this.index = index;
            // Value equals starting position, so the initial arrangement is 0..length-1 with every
            // entry facing left.
            this.value = index;
            this.mobility = Mobility.LEFT;
        }
    }

    /**
     * Length n yields n! - 1 swaps of adjacent positions, and length 1 yields none. For length 3:
     * (2,1), (1,0), (2,1), (0,1), (1,2).
     */
    public Permuter(int length) {
        if (length < 1) {
            throw new IllegalArgumentException("May only permute lists of length >= 1");
        }
        entries = new ArrayList<>(length);

        for (int i = 0; i < length; i++) {
            entries.add(new Entry(i));
        }

        largestMobile = findLargestMobileInteger();
    }

    /**
     * Finds the largest mobile integer, as per Johnson and Trotter's Algorithm. Returns null if no entry is mobile.
     * An entry is mobile if its mobility points to an existing adjacent entry that has a smaller value than itself.
     * Of all mobile entries, the one with the largest value is returned.
     *
     * @return Largest mobile integer Entry or null if no mobile entries
     */
    private Entry findLargestMobileInteger() {
        Entry largest = null;

        for (int i = 0; i < entries.size(); i++) {
            final Entry current = entries.get(i);
            Entry adjacent = null;

            if (current.mobility == Mobility.LEFT) {
                if (i > 0) {
                    adjacent = entries.get(i - 1);
                }
            } else {
                if (i < entries.size() - 1) {
                    adjacent = entries.get(i + 1);
                }
            }

            if (adjacent != null) {
                // An entry is mobile only if its facing neighbour is smaller. An end entry facing
                // outward has no neighbour and is never mobile.
                if (adjacent.value < current.value) {
                    if (largest == null) {
                        largest = current;
                    } else {
                        largest = (current.value > largest.value) ? current : largest;
                    }
                }
            }
        }

        return largest;
    }

    @Override
    public boolean hasNext() {
        return largestMobile != null;
    }

    /**
     * Swaps the largest mobile entry with the adjacent entry it points towards, as per Johnson and Trotter's
     * Algorithm, then reverses the mobility of every entry whose value is larger than the swapped mobile entry
     * and finds the next largest mobile entry.
     *
     * @return a tuple of positions representing that the elements there were swapped
     */
    @Override
    public Pair<Integer, Integer> next() {

        Entry adjacent;
        if (!hasNext()) {
            throw new NoSuchElementException();
        }

        // A mobile entry always has a neighbour on its facing side, so this index is in range.
        if (largestMobile.mobility == Mobility.LEFT) {
            adjacent = entries.get(largestMobile.index - 1);
        } else {
            adjacent = entries.get(largestMobile.index + 1);
        }

        // set up result
        int swap1 = largestMobile.index;
        int swap2 = adjacent.index;
        final Pair<Integer, Integer> nextSwap = Pair.of(swap1, swap2);

        // update positions/indexes
        largestMobile.index = swap2;
        adjacent.index = swap1;
        Collections.swap(entries, swap1, swap2);

        // update movabilities
        for (Entry entry : entries) {
            // Only entries larger than the moved one flip direction; the moved entry keeps its
            // own.
            if (entry.value > largestMobile.value) {
                if (entry.mobility == Mobility.LEFT) {
                    entry.mobility = Mobility.RIGHT;
                } else {
                    entry.mobility = Mobility.LEFT;
                }
            }
        }

        // update largest mobile integer now that movabilities are updated
        largestMobile = findLargestMobileInteger();

        // return the tuple describing the permutation transformation
        return nextSwap;

    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Iterator<Pair<Integer, Integer>> iterator() {
        // Returns itself, so a second traversal continues from where the first stopped.
        return this;
    }
}
