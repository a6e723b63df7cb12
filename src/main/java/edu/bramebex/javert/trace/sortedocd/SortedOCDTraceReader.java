/*
 * Splits an instance-sorted event stream into one Trace per run of equal instance numbers, each
 * yielding that run's method names. All traces share one peeking cursor over the stream, so
 * reading a trace to its end is what moves the cursor on to the next instance. Traces are
 * therefore meant to be read in order, each only once.
 */
package edu.bramebex.javert.trace.sortedocd;

import com.google.common.collect.AbstractIterator;
import com.google.common.collect.Iterators;
import com.google.common.collect.PeekingIterator;

import edu.bramebex.bddminer.trace.Trace;
import edu.bramebex.bddminer.trace.TraceReader;
import edu.bramebex.javert.trace.Event;

import java.io.IOException;
import java.util.Iterator;

class SortedOCDTraceReader extends AbstractIterator<Trace> {
  final PeekingIterator<Event> reader;
  SortedOCDTraceReader(Iterator<Event> reader) {
    this.reader = Iterators.peekingIterator(reader);
  }
  @Override protected Trace computeNext() {
    if (!reader.hasNext()) {
      return endOfData();
    } else {
      return new Trace() {
        boolean read = false;
        final int id = reader.peek().instance;
        // don't consume the first event yet: opening the reader
        // does that.
        @Override public TraceReader openReader() {
          if (read) {
            throw new IllegalStateException("Does not support multiple reads");
          }
          read = true;
          return new TraceReader() {
            @Override
            public String readSymbol() throws IOException {
              // Stops at the first event of another instance without consuming it, leaving it for
              // the next trace; e.g. instances 3, 3, 5 give two symbols for 3 and then null.
              if (reader.hasNext() && reader.peek().instance == id) {
                return reader.next().method;
              } else {
                return null;
              }
            }
            @Override
            public void close() throws IOException {}
          };
        }
      };
    }
  }
}
