/*
 * Static helpers that consume an Iterable eagerly: copying into collections, union and
 * intersection, first/min/max lookup, predicate tests, filtering, folding through a Reducer and
 * array concatenation. The Comparable overloads of min and max delegate to the Comparator
 * versions.
 */
package org.evvizo.iterators;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class Iterables {

	public static interface Evaluator<T> {
		public boolean evaluate(T value);
	}
	
	public static interface Reducer<S, T> {
		public T reduce(S input, T state);
	}
	
	public static interface SimpleReducer<T> extends Reducer<T, T> {}
	
	/**
	 * Returns the same destination it filled, which lets calls nest as in union.
	 */
	public static <T, C extends Collection<? super T>> C copyTo(Iterable<T> source, C destination) {
		for (T step : source)
			destination.add(step);
		
		return destination;
	}
	
	public static <T> Set<T> union(Iterable<T> a, Iterable<T> b) {
		// a is copied first, then b into the same new HashSet, so duplicates collapse by equals
		// and hashCode.
		return copyTo(b, copyTo(a, new HashSet<T>()));
	}
	
	public static <T> Set<T> intersection(Iterable<T> a, Iterable<T> b) {
		// a is always copied into a fresh set, so retainAll never changes the caller's collection;
		// b is copied only when it is not already a Collection.
		HashSet<T> c = a instanceof Collection ? new HashSet<T>((Collection<T>)a) : copyTo(a, new HashSet<T>());
		c.retainAll(b instanceof Collection ? (Collection<T>) b : copyTo(b, new HashSet<T>()));
		
		return c;
	}
	
	public static <T> T first(Iterable<T> source) {
		return first(source, null);
	}
	
	/**
	 * A null or empty source yields defaultValue; otherwise only one step is taken.
	 */
	public static <T> T first(Iterable<T> source, T defaultValue) {
		if (source != null) {
			Iterator<T> iterator = source.iterator();
			if (iterator.hasNext())
				return iterator.next();
			else
				return defaultValue;
		}
		else
			return defaultValue;
	}

	@SuppressWarnings("unchecked")
	public static <T extends Comparable<? super T>> T min(Iterable<T> source) {
		return min(source, new Comparator<T>() {

			@Override
			public int compare(T o1, T o2) {
				return o1.compareTo(o2);
			}
		});
	}
	
	public static <T> T min(Iterable<T> source, Comparator<? super T> comparator) {
		// null means no candidate yet, so an empty source returns null; the strict comparison
		// keeps the earliest of equal minima, e.g. 3, 1, 1 returns the first 1.
		T min = null;

		for (T current : source)
			if (min == null || comparator.compare(current, min) < 0)
				min = current;

		return min;
	}
	
	@SuppressWarnings("unchecked")
	public static <T extends Comparable<? super T>> T max(Iterable<T> source) {
		return max(source, new Comparator<T>() {

			@Override
			public int compare(T o1, T o2) {
				return o1.compareTo(o2);
			}
		});
	}
	
	public static <T> T max(Iterable<T> source, Comparator<? super T> comparator) {
		// As in min, an empty source gives null and ties keep the first maximum.
		T max = null;

		for (T current : source)
			if (max == null || comparator.compare(current, max) > 0)
				max = current;

		return max;
	}
	
	public static <T> boolean any(Iterable<T> source, Evaluator<? super T> evaluator) {
		for (T step : source)
			if (evaluator.evaluate(step))
				return true;
		
		return false;
	}
	
	// Unlike any, evaluates every element before returning
	public static <T> boolean some(Iterable<T> source, Evaluator<? super T> evaluator) {
		boolean result = false;
		
		for (T step : source)
			if (evaluator.evaluate(step))
				result = true;
		
		return result;
	}
	
	public static <T> boolean every(Iterable<T> source, Evaluator<? super T> evaluator) {
		for (T step : source)
			if (!evaluator.evaluate(step))
				return false;
		
		return true;
	}
	
	public static <T> Collection<T> sublist(Iterable<T> source, Evaluator<? super T> evaluator) {
		List<T> result = new LinkedList<T>();
		
		for (T step : source)
			if (evaluator.evaluate(step))
				result.add(step);
		
		return result;
	}
	
	public static <T, E extends T> boolean contains(Iterable<T> source, final E element) {
		return any(source, new Evaluator<T>() {

			@Override
			public boolean evaluate(T t) {
				return t.equals(element);
			}			
		});
	}
	
	public static <S, T> T reduce(Iterable<? extends S> source, Reducer<S, T> reducer) {
		// The reducer's first call receives null as its state.
		return reduce(source, reducer, null);
	}
	
	public static <S, T> T reduce(Iterable<? extends S> source, Reducer<S, T> reducer, T initialValue) {
		T result = initialValue;
		
		for (S input : source)
			result = reducer.reduce(input, result);
		
		return result;
	}
	
	@SuppressWarnings("unchecked")
	public static <T> T[] addToArray(Class<T> type, T[] source, T... additions) {
		// Lengths 2 and 3 give a 5-slot array of the given type holding source elements first,
		// then additions.
		T[] dest = (T[]) Array.newInstance(type, source.length + additions.length);
		System.arraycopy(source, 0, dest, 0, source.length);
		System.arraycopy(additions, 0, dest, source.length, additions.length);
		return dest;
	}
}
