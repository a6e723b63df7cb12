package org.evvizo.iterators;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Yields map(x) for each element of the source; an element that maps to null is skipped.
 */
public abstract class MappedIterator<S, T> implements Iterator<T> {

	private final Iterator<? extends S> source;
	private T next;

	public MappedIterator(Iterator<? extends S> source) {
		this.source = source;
	}

	public abstract T map(S source);

	@Override
	public boolean hasNext() {
		while (next == null && source.hasNext())
			next = map(source.next());
		return next != null;
	}

	@Override
	public T next() {
		if (!hasNext())
			throw new NoSuchElementException();
		T result = next;
		next = null;
		return result;
	}

	@Override
	public void remove() {
		throw new UnsupportedOperationException();
	}
}
