package org.evvizo.iterators;

/**
 * Filtering is a mapping with the same type; subclasses decide with keep.
 */
public abstract class FilteredIterable<T> extends MappedIterable<T, T> {

	public FilteredIterable(Iterable<? extends T> sourceIterable) {
		super(sourceIterable);
	}

	// Values that are not kept are mapped to null
	@Override
	public T map(T source) {
		return keep(source) ? source : null;
	}
	
	public abstract boolean keep(T value);
}
