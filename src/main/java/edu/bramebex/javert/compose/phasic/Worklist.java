/*
 * A LinkedHashSet used as a FIFO queue. Adding an element already present leaves its place
 * unchanged, and removal takes the oldest element.
 */
package edu.bramebex.javert.compose.phasic;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Queue;

/**
 * A first-in first-out queue that holds each element at most once.
 */
class Worklist<T> extends LinkedHashSet<T> implements Queue<T> {
    public Worklist(int initialCapacity, float loadFactor) {
        super(initialCapacity, loadFactor);
    }

    public Worklist(int initialCapacity) {
        super(initialCapacity);
    }

    public Worklist(Collection<? extends T> c) {
        super(c);
    }

    public Worklist() {
    }

    @Override
    public boolean offer(T t) {
        // Returns true even when t was already queued and nothing changed.
        add(t);
        return true;
    }

    @Override
    public T remove() {
        // Takes the oldest element through the iterator; on an empty list, iterator().next()
        // throws NoSuchElementException.
        Iterator<T> iter = iterator();
        T toReturn = iter.next();
        iter.remove();
        return toReturn;
    }

    @Override
    public T poll() {
        if (isEmpty()) return null;
        return remove();
    }

    @Override
    public T element() {
        return iterator().next();
    }

    @Override
    public T peek() {
        if (isEmpty()) return null;
        return element();
    }
}
