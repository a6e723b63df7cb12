/*
 * Merges several iterators, each already sorted by the comparator, into one sorted sequence using
 * a priority queue of their current heads. Ties are broken by each source's position in the input
 * list, so equal elements come out in list order, with all of an earlier source's equal elements
 * before any from a later source.
 */
package edu.bramebex.javert.trace.sortedocd;

import com.google.common.collect.AbstractIterator;
import com.google.common.collect.Iterators;
import com.google.common.collect.PeekingIterator;
import com.google.common.primitives.Ints;

import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.PriorityQueue;

class StableMergedIterator<T> extends AbstractIterator<T> {
  final PriorityQueue<Entry> heap;
  final Comparator<T> comparator;

  class Entry implements Comparable<Entry>, PeekingIterator<T> {
    final PeekingIterator<T> iter;
    final int index; // allows stable merges

    Entry(Iterator<T> iterator, int index) {
      iter = Iterators.peekingIterator(iterator); 
      this.index = index;
    }

    @Override public boolean hasNext() { return iter.hasNext(); }
    @Override public T next() { return iter.next(); }
    @Override public T peek() { return iter.peek(); }
    @Override public void remove() { throw new UnsupportedOperationException(); }
    
    @Override public int compareTo(Entry o) {
      // Compares current heads, so an Entry must be taken out and re-added whenever its head
      // changes; the index decides between equal heads.
      int cmp = comparator.compare(iter.peek(), o.iter.peek());
      if (cmp != 0) {
        return cmp;
      } else {
        return Ints.compare(index, o.index);
      }
    }
  }

  StableMergedIterator(List<? extends Iterator<T>> iterators, Comparator<T> comparator) {
    int index = 0;
    // PriorityQueue rejects an initial capacity below 1.
    this.heap = new PriorityQueue<Entry>(Math.max(1, iterators.size()));
    this.comparator = comparator;
    for (Iterator<T> iterator : iterators) {
      // Empty iterators are left out because compareTo needs a head to peek at.
      if (iterator.hasNext()) {
        this.heap.add(new Entry(iterator, index++));
      }
    }
  }

  @Override protected T computeNext() {
    Entry entry = heap.peek();
    if (entry != null) {
      T next = entry.next();
      // If the new head equals the element just taken, the entry's priority is unchanged and it
      // can stay at the top without reordering the queue.
      if (entry.hasNext() && comparator.compare(next, entry.peek()) == 0) {
        return next;
      }
      // Otherwise the entry leaves and rejoins with its new head so the queue can reorder it; an
      // exhausted entry is dropped.
      heap.remove();
      if (entry.hasNext()) {
        heap.add(entry);
      }
      return next;
    } else {
      return endOfData();
    }
  }
}
