/*
 * Reads trace files line by line into Events, decompressing with gzip when the file name ends in
 * .gz. Each nextEvent call consumes lines up to the next non-blank one and returns null at end of
 * file.
 */
package edu.bramebex.javert.trace;

import com.google.common.io.LineReader;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public class OcdTraceReader implements Closeable {
  private static final Pattern TRACE_PATTERN = Pattern.compile(" ");
  private final InputStream trace;
  private final LineReader reader;
  public OcdTraceReader(File file) throws IOException {
    InputStream trace = 
      new BufferedInputStream(new FileInputStream(file));
    if (file.getName().endsWith(".gz")) {
      try {
        trace = new GZIPInputStream(trace, 8 * 1024);
      } catch (IOException ex) {
        // The caller never receives an object to close, so the file handle is released here when
        // the gzip header cannot be read.
        trace.close();
        throw ex;
      }
    }
    this.trace = trace;
    this.reader = new LineReader(new InputStreamReader(trace));
  }
  
  public Event nextEvent() throws IOException {
    String line;
    while ((line = reader.readLine()) != null) {
      line = line.trim();
      if (!line.isEmpty()) {
        break;
      }
    }
    if (line != null) {
      String[] splitLine = TRACE_PATTERN.split(line);
      // Each line must be "instance context method" split on single spaces, e.g. "7 init put"
      // gives instance 7, context init and method put; a doubled space yields an empty field and
      // fails this check.
      if (splitLine.length != 3) {
        throw new RuntimeException("Error: trace in wrong format: " + line);
      }
      return new Event(splitLine[2], Integer.parseInt(splitLine[0]), splitLine[1]);
    } else {
      return null;
    }
  }

  @Override public void close() {
    try {
      trace.close();
    } catch (IOException ex) {}
  }
}
