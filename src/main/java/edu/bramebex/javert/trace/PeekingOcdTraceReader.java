package edu.bramebex.javert.trace;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * The events of an OCD trace file as an iterator that can look one event ahead.
 */
public class PeekingOcdTraceReader implements Iterator<Event>, Closeable {
  private final OcdTraceReader reader;
  private Event next;

  public PeekingOcdTraceReader(File file) throws IOException {
    this.reader = new OcdTraceReader(file);
    this.next = reader.nextEvent();
  }

  /** Returns the next event without consuming it. */
  public Event peek() {
    if (next == null) {
      throw new NoSuchElementException();
    }
    return next;
  }

  @Override public boolean hasNext() {
    return next != null;
  }

  @Override public Event next() {
    Event event = peek();
    try {
      next = reader.nextEvent();
    } catch (IOException ex) {
      throw new RuntimeException(ex);
    }
    return event;
  }

  @Override public void remove() {
    throw new UnsupportedOperationException();
  }

  @Override public void close() {
    reader.close();
  }
}
