/*
 * Presents a whole trace file as one flat sequence of method names, dropping instance and context,
 * by wrapping a fresh OcdTraceReader for each openReader call.
 */
package edu.bramebex.javert.trace;

import edu.bramebex.bddminer.trace.Trace;
import edu.bramebex.bddminer.trace.TraceReader;

import java.io.File;
import java.io.IOException;

public class FlattenedOcdTrace implements Trace {
  private final File trace;
  public FlattenedOcdTrace(File trace) {
    this.trace = trace;
  }

  @Override
  public TraceReader openReader() {
    try {
      return new TraceReader() {
        final OcdTraceReader reader = new OcdTraceReader(trace);
        @Override
        public String readSymbol() throws IOException {
          Event event = reader.nextEvent();
          if (event != null) {
            return event.method;
          }
          return null;
        }
        @Override
        public void close() throws IOException {
          reader.close();
        }
      };
    } catch (IOException ex) {
      // Opening the reader can throw IOException while reading the file or gzip header, and
      // openReader cannot declare it, so it is rethrown unchecked.
      throw new RuntimeException(ex);
    }
  }
}
