/*
 * Presents a source iterable lazily mapped: each iterator call opens a fresh source iterator and
 * sends every value through the subclass's map.
 */
package org.evvizo.iterators;

import java.util.Iterator;

public abstract class MappedIterable<S, T> implements Iterable<T> {

	private final Iterable<? extends S> sourceIterable;
	
	public MappedIterable(Iterable<? extends S> sourceIterable) {
		this.sourceIterable = sourceIterable;
	}
	
	public abstract T map(S source);
	
	@Override
	public Iterator<T> iterator() {
		final Iterator<? extends S> innerIter = sourceIterable.iterator();
		return new MappedIterator<S, T>(innerIter) {

			@Override
			public T map(S value) {
				return MappedIterable.this.map(value);
			}
		};
	}
}
