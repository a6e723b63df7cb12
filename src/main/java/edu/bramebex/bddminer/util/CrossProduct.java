/*
 * Walks the Cartesian product of a list of lists like an odometer. state holds one index per list,
 * and next copies the selected elements into a new list before advancing, with the last list
 * varying fastest. The object is its own iterator, so it can be traversed once.
 */
package edu.bramebex.bddminer.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

public class CrossProduct<T> implements Iterator<List<T>>, Iterable<List<T>> {

    final int[] state;
    final List<? extends List<T>> source;

    private CrossProduct(List<? extends List<T>> source) {
        state = new int[source.size()];
        this.source = source;
    }

    public static <T> CrossProduct<T> lexicoIncr(List<? extends List<T>> source) {
        return new CrossProduct<>(source);
    }

    public static <T> CrossProduct<T> lexicoIncr(List<T>... source) {
        return lexicoIncr(Arrays.asList(source));
    }

    private boolean done = false;

    @Override
    public boolean hasNext() {
        return !done;
    }

    private void advance() {
        advance(state.length - 1);
    }

    private void advance(int index) {
        if (index >= 0) {
            // Overflow resets this digit and carries left, and a carry past index 0 ends
            // iteration. For sizes 2 and 3, [0,2] becomes [1,0]. With no lists, one empty
            // combination is returned.
            if (++state[index] >= source.get(index).size()) {
                state[index] = 0;
                advance(index - 1);
            }
        } else {
            done = true;
        }
    }

    @Override
    public List<T> next() {
        if (!hasNext())
            throw new NoSuchElementException();
        final List<T> next = new ArrayList<>(state.length);
        for (int i = 0; i < state.length; i++)
            next.add(source.get(i).get(state[i]));
        advance();
        return next;
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Iterator<List<T>> iterator() {
        return this;
    }
}
