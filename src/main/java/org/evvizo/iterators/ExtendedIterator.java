/*
 * Yields the elements of a current iterator and then of each iterator from andThen in turn, as one
 * sequence. hasNext moves current past exhausted or empty iterators, and next depends on it;
 * removal is not supported.
 */
package org.evvizo.iterators;

import java.util.Arrays;
import java.util.Iterator;
import java.util.NoSuchElementException;

public class ExtendedIterator<T> implements Iterator<T> {

	private Iterator<T> current;
	private final Iterator<Iterator<T>> andThen;

	public ExtendedIterator(Iterator<T> current, Iterator<T>... andThen) {
		this.current = current;
		this.andThen = Arrays.asList(andThen).iterator();
	}

	public ExtendedIterator(Iterator<T> current, Iterator<Iterator<T>> andThen) {
		this.current = current;
		this.andThen = andThen;
	}

	/**
	 * current starts null; hasNext treats that as exhausted and takes the first iterator from
	 * andThen.
	 */
	public ExtendedIterator(Iterator<Iterator<T>> andThen) {
		this.andThen = andThen;
	}

	@Override
	public boolean hasNext() {
		if (current != null && current.hasNext())
			return true;
		else if (andThen.hasNext()) {
			// Move on to the next iterator and check it, skipping empty ones
			current = andThen.next();
			// With current empty and andThen holding two empty iterators and then one holding x,
			// this recurses through both empty ones before returning true at x.
			return hasNext();
		}
		else
			return false;
	}

	@Override
	public T next() {
		if (hasNext())
			return current.next();
		else
			throw new NoSuchElementException();
	}

	@Override
	public void remove() {
		throw new UnsupportedOperationException();
	}
}
