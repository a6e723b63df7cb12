package edu.bramebex.bddminer.util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * Iterates over the k-element subsets of a set, each exactly once, in
 * lexicographic order of the positions of their elements in the set's
 * iteration order.
 * @param <T> the element type
 */
public class CombinatorialIterator<T>
    implements Iterator<Set<T>>, Iterable<Set<T>>
{
    /**
     * Ascending positions into source of the next subset's elements, or null when done.
     */
    private int[] positions;
    private final List<T> source;

    public CombinatorialIterator(int k, Set<T> set)
    {
        source = new ArrayList<T>(set);
        if (k < 0 || k > source.size())
            throw new IllegalArgumentException("No subsets of size " + k);
        positions = new int[k];
        for (int i = 0; i < k; ++i)
            positions[i] = i;
    }

    @Override
    public Iterator<Set<T>> iterator()
    {
        // Returns itself, so a second for-each continues from where the first stopped.
        return this;
    }

    @Override
    public boolean hasNext()
    {
        return positions != null;
    }

    @Override
    public Set<T> next()
    {
        if (!hasNext())
            throw new NoSuchElementException();

        Set<T> subset = new HashSet<T>();
        for (int position : positions)
            subset.add(source.get(position));
        advance();
        return subset;
    }

    /**
     * Moves the rightmost position that can still move one step right and
     * packs the positions after it behind it; ends when none can move.
     */
    private void advance()
    {
        int k = positions.length;
        int i = k - 1;
        while (i >= 0 && positions[i] == source.size() - k + i)
            --i;
        if (i < 0)
        {
            positions = null;
            return;
        }
        ++positions[i];
        for (int j = i + 1; j < k; ++j)
            positions[j] = positions[j - 1] + 1;
    }

    @Override
    public void remove()
    {
        throw new UnsupportedOperationException();
    }
}
