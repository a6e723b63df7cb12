package edu.bramebex.bddminer.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.TreeSet;

/**
 * Iterates over the subsets of a set, in such an order
 * that the 0-cardinallity subset comes first (and singular)
 * followed by the remaining subsets in binary-counter order.
 * @param <T> the element type
 */
public class SubsetIterator<T>
    implements Iterator<Set<T>>, Iterable<Set<T>>
{
    /**
     * Bit i of this counter selects source.get(i).
     */
    private long currentSet; // holds the state of our bitvector
    private final List<T> source;

    @Override
    public Iterator<Set<T>> iterator()
    {
        // Returns itself, so a second for-each continues from where the first stopped.
        return this;
    }

    public SubsetIterator(Set<T> set)
    {
        // The counter needs one bit above the element bits, so at most 63 elements fit.
        if (set.size() > 63)
            throw new IllegalArgumentException("Input set is too large.");
        currentSet = 0;
        // fix an ordering of the elements so each one maps to a bit
        source = new ArrayList<T>(set);
    }

    @Override
    public boolean hasNext()
    {
        // Iteration ends when the counter reaches 2^n, setting the bit just above the element
        // bits. For 3 elements, counter values 0..7 give 8 subsets. An empty input yields one
        // empty subset.
        return (currentSet & (1L<<source.size())) == 0;
    }

    @Override
    public Set<T> next()
    {
        if (!hasNext())
            throw new NoSuchElementException();

        Set<T> subset = new HashSet<T>();
        for (int i=0; i<source.size(); ++i)
            if ((currentSet & (1L<<i)) != 0)
                subset.add(source.get(i));
        ++currentSet;
        return subset;
    }

    @Override
    public void remove()
    {
        throw new UnsupportedOperationException();
    }

    public static void main(String[] args)
    {
        Set<Character> set = new TreeSet<Character>(Arrays.asList('a', 'b', 'c', 'd'));
        Iterator<Set<Character>> subsets = new SubsetIterator<Character>(set);

        while (subsets.hasNext())
        {
            System.out.println(subsets.next());
        }
    }
}
