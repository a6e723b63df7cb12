/*
 * Regroups an unsorted trace file by instance number with an external merge sort, so each
 * instance's events can be handed out as a separate Trace. The constructor reads the file in
 * chunks sized to a share of free heap, sorts each chunk by instance and writes it to its own temp
 * file. Each iterator call opens every chunk file, merges them through StableMergedIterator and
 * splits the merged stream into per-instance traces. Readers opened this way are kept so dispose
 * can close them before deleting the chunk files.
 */
package edu.bramebex.javert.trace.sortedocd;

import com.google.common.base.Throwables;
import com.google.common.collect.Lists;
import com.google.common.io.Closeables;
import com.google.common.io.Files;
import com.google.common.primitives.Ints;

import edu.bramebex.bddminer.trace.Trace;
import edu.bramebex.bddminer.trace.TraceCollection;
import edu.bramebex.javert.trace.Event;
import edu.bramebex.javert.trace.OcdTraceWriter;
import edu.bramebex.javert.trace.PeekingOcdTraceReader;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class OcdTrace implements TraceCollection {
  final List<File> sortedTraceChunks;
  final Collection<MergingTraceReader> openReaders;
  
  public OcdTrace(File baseFile) {
    try {
      this.sortedTraceChunks = readAndSortChunks(baseFile);
      this.openReaders = Lists.newArrayList();
    } catch (IOException ex) {
      throw Throwables.propagate(ex);
    }
  }

  @Override
  public Iterator<Trace> iterator() {
    try {
      MergingTraceReader reader = new MergingTraceReader(sortedTraceChunks);
      // The returned iterator has no close method, so the reader is recorded here for dispose to
      // close.
      openReaders.add(reader);
      return new SortedOCDTraceReader(reader);
    } catch (IOException ex) {
      throw Throwables.propagate(ex);
    }    
  }
  
  @Override
  public void dispose() {
    for (MergingTraceReader reader : openReaders) {
      Closeables.closeQuietly(reader);
    }
    for (File chunk : sortedTraceChunks) {
      try {
        Files.deleteRecursively(chunk);
      } catch (IOException ex) {}
    }
  }
  
  /**
   * Compares instance numbers only, so events of one instance tie; stable sorting and stable
   * merging then keep them in their original trace order.
   */
  public static final Comparator<Event> EVENT_COMPARATOR =
      new Comparator<Event>() {
        @Override
        public int compare(Event o1, Event o2) {
          return Ints.compare(o1.instance, o2.instance);
        }
  };  
  
  private static final double TARGET_USAGE_OF_FREE_SPACE_RATIO = 0.40;
  
  static List<File> readAndSortChunks(File file) throws IOException {
    // Example: 800 MB available after collection and 200 MB in use gives a target of 320 + 200 =
    // 520 MB of heap per chunk.
    final long heapTarget = 
        (long)(RuntimeUtil.getAvailableMemoryAfterGC() * TARGET_USAGE_OF_FREE_SPACE_RATIO) + 
        RuntimeUtil.getHeapUsage();
    final List<File> chunks = Lists.newArrayList();
    final PeekingOcdTraceReader reader = new PeekingOcdTraceReader(file);
    try {
      while (reader.hasNext()) {
        final List<Event> chunk = readChunk(reader, heapTarget);
        // Collections.sort is stable, so within a chunk each instance's events stay in file order.
        Collections.sort(chunk, EVENT_COMPARATOR);
        // Chunks are appended in file order, and this order becomes each chunk's tie-breaking
        // index in the merge.
        chunks.add(writeChunk(chunk));
      }
      return chunks;
    } finally {
      Closeables.closeQuietly(reader);
    }
  }

  static List<Event> readChunk(final PeekingOcdTraceReader reader,
                                       final long heapTarget) {
    // Collecting first makes it less likely that garbage left from the previous chunk counts
    // toward the usage samples below.
    System.gc();
    final List<Event> chunk = Lists.<Event>newArrayList();
    // Usage is sampled per event, so a chunk can overshoot the target by one event. The first
    // event is always taken, so a heap already over the target still makes progress.
    while (reader.hasNext() && 
           (chunk.isEmpty() || RuntimeUtil.getHeapUsage() < heapTarget)) {
      chunk.add(reader.next());
    }
    return chunk;
  }

  static File writeChunk(final List<Event> chunk) throws IOException {
    final OcdTraceWriter writer = new OcdTraceWriter();
    try {
      for (Event event : chunk) {
        writer.writeEvent(event);
      }
    } finally {
      writer.close();
    }
    // getInfo still works after close and supplies the temp file's path.
    return writer.getInfo().file;
  }
  
  /**
   * Keeps one reader per chunk so close can release them all, while iteration goes through the
   * merged view.
   */
  static class MergingTraceReader implements Iterator<Event>, Closeable {
    final List<PeekingOcdTraceReader> readers;
    final Iterator<Event> mergedIter;
    MergingTraceReader(List<File> sortedChunks) throws IOException {
      this.readers = Lists.newArrayListWithCapacity(sortedChunks.size());
      for (File chunk : sortedChunks) {
        this.readers.add(new PeekingOcdTraceReader(chunk));
      }
      this.mergedIter = new StableMergedIterator<Event>(
          readers, 
          EVENT_COMPARATOR);
    }
    @Override public void close() throws IOException {
      for (PeekingOcdTraceReader reader : readers) {
        Closeables.closeQuietly(reader);
      }
    }
    @Override public boolean hasNext() {
      return mergedIter.hasNext();
    }
    @Override public Event next() {
      return mergedIter.next();
    }
    @Override public void remove() {
      mergedIter.remove();
    }
  }
}
