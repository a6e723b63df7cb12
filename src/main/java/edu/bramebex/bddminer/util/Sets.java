package edu.bramebex.bddminer.util;

import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.TreeSet;

import org.evvizo.iterators.ExtendedIterable;

/**
 * Utility methods for the manipulation and viewing of sets.
 */
public class Sets
{
	private Sets()
	{
	}

	/**
	 * Returns an iterable that iterates through the subsets of this set
	 * in binary-counter order: the elements are listed in the set's iteration
	 * order, and each value of a counter from 0 up to 2^n - 1 selects the
	 * elements whose bits are set.
	 * <p>
	 * Subsets are only calculated as needed, so although calling
	 * <code>subsetsLexico()</code> is fast, potentially a lot of work is being hidden from
	 * view.
	 * @param set the set to iterate over the subsets of
	 * @return an iterable giving an iterator that iterates over T's subsets
	 */
	public static <T> Iterable<Set<T>> subsetsLexico(Set<T> set)
	{
		// SubsetIterator is single-use and rejects sets of more than 63 elements.
		return new SubsetIterator<>(set);
	}

	/**
	 * Returns an iterable that iterates through the subsets of this set
	 * ordered by increasing cardinallity.
	 */
	public static <T> Iterable<Set<T>> subsetsIncrSize(Set<T> set)
	{
		// The empty set comes first, then all subsets of size 1, 2, ..., n. For an empty input
		// only the empty set is produced.
		List<Iterable<Set<T>>> iters = new ArrayList<>(set.size() + 1);
		iters.add(Collections.singletonList(Collections.<T>emptySet()));
		for (int i = 1; i <= set.size(); ++i)
		{
			iters.add(new CombinatorialIterator<>(i, set));
		}
		return new ExtendedIterable<>(iters);
	}

	/**
	 * Returns an iterable that iterates through the subsets of this set
	 * ordered by decreasing cardinallity.
	 */
	public static <T> Iterable<Set<T>> subsetsDecrSize(Set<T> set)
	{
		List<Iterable<Set<T>>> iters = new ArrayList<>(set.size() + 1);
		// Largest subsets come first and the empty set comes last.
		for (int i = set.size(); i > 0; --i)
		{
			iters.add(new CombinatorialIterator<>(i, set));
		}
		iters.add(Collections.singletonList(Collections.<T>emptySet()));
		return new ExtendedIterable<>(iters);
	}

	/**
	 * Returns an <b>unmodifiable</b> view of the given set that excludes certain values.
	 * Each excepted value must be present in the input set and must not be repeated.
	 * <p>
	 * A very primitive example:
	 * <pre>
	 * {s, t, p, q} -(except 's' and 'p')-> {t, q}
	 * </pre>
	 * @param input the set to view
	 * @param excepts must be present in the input set and not duplicate each other!
	 * @return an unmodifiable view of the input without the excepted values
	 */
	@SuppressWarnings("unchecked")
	public static <T> Set<T> viewWithout(Set<T> input, T... excepts)
	{
		return ExceptedSet.make(input, excepts);
	}

	public static <T> Set<T> viewWithout(Set<T> input, Collection<T> excepts)
	{
		// The cast is unchecked; make only iterates over the array's elements.
		return ExceptedSet.make(input, (T[]) excepts.toArray());
	}


	/**
	 * Implementation of viewWithout. This class is a dynamic view of the input set.
	 * @param <T> the element type
	 */
	private static class ExceptedSet<T> extends AbstractSet<T>
	{
		private final Set<T> input;
		/**
		 * Exceptions are kept in a list, so each contains check scans all of them.
		 */
		private final List<T> exceptions;

		private ExceptedSet(Set<T> input, List<T> exceptions)
		{
			this.input = input;
			this.exceptions = exceptions;
		}

		public static <T> Set<T> make(Set<T> input, T... excepts)
		{
			List<T> exceptions = new ArrayList<>(excepts.length);
			for (T t : excepts)
			{
				// Rejecting absent or repeated exceptions is what lets size() subtract the
				// exception count. size() stays right only while every exception remains in the
				// input.
				if (!input.contains(t))
					throw new IllegalArgumentException("Exception not in input");
				if (exceptions.contains(t))
					throw new IllegalArgumentException("Duplicate exception");
				exceptions.add(t);
			}
			// This is a live view: later changes to the input show through, and the wrapper blocks
			// changes made via the view.
			return Collections.unmodifiableSet(new ExceptedSet<>(input, exceptions));
		}

		@Override
		public int size()
		{
			// relies on the exceptions being distinct members of the input, as checked in make().
			return input.size() - exceptions.size();
		}

		@Override
		public boolean contains(Object o)
		{
			return !exceptions.contains(o) && input.contains(o);
		}

		@Override
		public Iterator<T> iterator()
		{
			return new Iterator<T>()
			{
				final Iterator<T> inputIter = input.iterator();
				// The initializer below prefetches the first element that is not excepted, so
				// hasNext is known before next() is first called.
				boolean hasNext = false;
				T current;
				{advance();}

				private void advance()
				{
					while (inputIter.hasNext())
					{
						current = inputIter.next();
						if (!exceptions.contains(current))
						{
							hasNext = true;
							return;
						}
					}
					hasNext = false;
				}

				@Override
				public boolean hasNext()
				{
					return hasNext;
				}

				@Override
				public T next()
				{
					if (!hasNext())
						throw new NoSuchElementException();
					// Capture current before advance() overwrites it with the following element.
					T toReturn = current;
					advance();
					return toReturn;
				}

				@Override
				public void remove()
				{
					throw new UnsupportedOperationException();
				}
			};
		}
	}

	/**
	 * Over the TreeSet a..e this prints [c, d, e], then [b, c, d, e], then the whole set.
	 */
	public static void main(String[] args)
	{
		Set<Character> testSet = new TreeSet<>(Arrays.asList('a', 'b', 'c', 'd', 'e'));
		System.out.println(viewWithout(testSet, 'a', 'b'));
		System.out.println(viewWithout(testSet, 'a'));
		System.out.println(viewWithout(testSet));
	}
}
