/*
 * Concatenates iterables lazily: each iterator call chains the base iterable's iterator, if any,
 * with the iterators of the andThen iterables in order. A MappedIterable turns each andThen
 * iterable into its iterator only when it is reached, and ExtendedIterator walks the result.
 */
package org.evvizo.iterators;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;

public class ExtendedIterable<T> implements Iterable<T> {

	private Iterable<T> base;
	private final Iterable<? extends Iterable<T>> andThen;

	public ExtendedIterable(Iterable<T> base, Iterable<? extends Iterable<T>> andThen) {
		this.base = base;
		this.andThen = andThen;
	}

	public ExtendedIterable(Iterable<T> base, Iterable<T>... andThen) {
		this.base = base;
		this.andThen = Arrays.asList(andThen);
	}

	public ExtendedIterable(Iterable<T> base, T addition) {
		this.base = base;
		this.andThen = Collections.singleton(Collections.singleton(addition));
	}

	/**
	 * base stays null here, so ExtendedIterator starts directly with the first iterable of the
	 * sequence.
	 */
	public ExtendedIterable(Iterable<? extends Iterable<T>> iterables) {
		this.andThen = iterables;
	}

	@Override
	public Iterator<T> iterator() {
		return new ExtendedIterator<T>(base != null ? base.iterator() : null,
					new MappedIterable<Iterable<T>, Iterator<T>>(andThen) {

						@Override
						public Iterator<T> map(Iterable<T> source) {
							return source.iterator();
						}
					}.iterator());
	}
	
}
