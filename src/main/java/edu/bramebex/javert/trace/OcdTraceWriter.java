/*
 * Writes Events to a gzip-compressed temporary file in the one-line-per-event form that
 * OcdTraceReader parses. While writing, it counts events and notes whether every event shares the
 * first one's instance number. getInfo then reports the file, that count and the
 * single-or-multi-object result.
 */
package edu.bramebex.javert.trace;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.zip.GZIPOutputStream;

public class OcdTraceWriter implements Closeable {
  private static final String TRACE_PREFIX = "javert";
  private static final String TRACE_SUFFIX = ".txt.gz";
  final Writer writer;
  final File traceFile;
  long eventCount = 0;
  Event firstEvent = null;
  boolean isSingleObject = true;
  public OcdTraceWriter() throws IOException {
    traceFile = File.createTempFile(TRACE_PREFIX, TRACE_SUFFIX);
    // The temp file is removed when the JVM exits, so files handed out by getInfo last only for
    // this process.
    traceFile.deleteOnExit();
    writer = new OutputStreamWriter(new GZIPOutputStream(
        new BufferedOutputStream(new FileOutputStream(traceFile)), 8192));
  }
  
  public void writeEvent(Event event) throws IOException {
    eventCount++;
    // Once a second instance is seen, the flag stays false and the comparison is skipped; with no
    // events written the flag stays true, so an empty trace reports SINGLE_OBJ.
    if (isSingleObject) {
      if (firstEvent == null) {
        firstEvent = event;
      } else if (firstEvent.instance != event.instance) {
        isSingleObject = false;
      }
    }
    writer.write(String.valueOf(event.instance) + ' ' +
        event.context + ' ' + event.method + '\n');
  }
  
  public TraceFileInfo getInfo() {
    if (isSingleObject) {
      return new TraceFileInfo(traceFile, TraceFileInfo.Type.SINGLE_OBJ, eventCount);
    } else {
      return new TraceFileInfo(traceFile, TraceFileInfo.Type.MULTI_OBJ, eventCount);
    }
  }
  
  @Override public void close() throws IOException {
    // Closing writes the gzip trailer, so the file can be read back in full only after close.
    writer.close();
  }
 
  public static class TraceFileInfo {
    public static enum Type { SINGLE_OBJ, MULTI_OBJ };
    public final File file;
    public final Type type;
    public final long size;
    TraceFileInfo(File file, Type type, long size) {
      this.file = file;
      this.type = type;
      this.size = size;
    }
  }
}
