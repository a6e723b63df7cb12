/*
 * Tests the OcdTrace path from a trace file to per-instance traces: splitting a file, stably
 * merging sorted event streams, rejecting malformed lines and reading chunks. Each input file is
 * written into a JUnit TemporaryFolder that is removed after every test.
 */
package edu.bramebex.javert.trace.sortedocd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import edu.bramebex.bddminer.trace.Trace;
import edu.bramebex.bddminer.trace.TraceReader;
import edu.bramebex.javert.trace.Event;
import edu.bramebex.javert.trace.OcdTraceReader;
import edu.bramebex.javert.trace.PeekingOcdTraceReader;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class OcdTraceTest {

  @Rule
  public final TemporaryFolder folder = new TemporaryFolder();

  /**
   * Writes the content as UTF-8 into a new file in the temporary folder, so each test gets its own
   * file.
   */
  private File write(String name, String content) throws Exception {
    File file = folder.newFile(name);
    Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
    return file;
  }

  @Test
  public void splitsAFileIntoOneTracePerInstanceInFileOrder() throws Exception {
    // Each line holds an instance number, a thread and a method. The blank line gives no event.
    OcdTrace traces = new OcdTrace(write("ocd.txt",
        "7 main a.open\n3 main b.init\n\n7 main a.read\n3 main b.run\n7 main a.close\n"));
    List<List<String>> split = new ArrayList<>();
    for (Trace trace : traces) {
      List<String> symbols = new ArrayList<>();
      TraceReader reader = trace.openReader();
      // Symbols are read until readSymbol returns null, which ends the trace.
      for (String symbol; (symbol = reader.readSymbol()) != null; ) {
        symbols.add(symbol);
      }
      reader.close();
      split.add(symbols);
    }
    traces.dispose();
    // Instance 3 comes out before 7 although 7 appears first in the file, while each trace keeps
    // its own events in file order.
    assertEquals(Arrays.asList(
        Arrays.asList("b.init", "b.run"),
        Arrays.asList("a.open", "a.read", "a.close")), split);
  }

  @Test
  public void mergeKeepsEqualInstancesInInputOrder() {
    List<Iterator<Event>> inputs = Arrays.asList(
        Arrays.asList(new Event("first", 1, "c"), new Event("second", 2, "c")).iterator(),
        Arrays.asList(new Event("third", 1, "c"), new Event("fourth", 1, "c")).iterator(),
        Arrays.<Event>asList().iterator(),
        Arrays.asList(new Event("fifth", 0, "c"), new Event("sixth", 2, "c")).iterator());
    // Events compare by their number argument, and ties keep input order: first (input 0) precedes
    // third and fourth (input 1), and second precedes sixth. The empty input adds nothing.
    Iterator<Event> merged = new StableMergedIterator<Event>(inputs, OcdTrace.EVENT_COMPARATOR);
    List<String> order = new ArrayList<>();
    while (merged.hasNext()) {
      order.add(merged.next().method);
    }
    assertEquals(Arrays.asList("fifth", "first", "third", "fourth", "second", "sixth"), order);
  }

  @Test
  public void aLineWithoutThreeFieldsIsRefused() throws Exception {
    OcdTraceReader reader = new OcdTraceReader(write("bad.txt", "1 main File.open\n1 File.read\n"));
    try {
      // The first line parses. The second has only two fields, and the message quotes that line as
      // written.
      assertEquals("File.open", reader.nextEvent().method);
      reader.nextEvent();
      fail("a two-field line was read");
    } catch (RuntimeException expected) {
      assertEquals("Error: trace in wrong format: 1 File.read", expected.getMessage());
    } finally {
      reader.close();
    }
    // A file holding only blank or whitespace lines is not an error: nextEvent returns null at
    // once.
    OcdTraceReader blankOnly = new OcdTraceReader(write("blank.txt", "\n  \n"));
    assertNull(blankOnly.nextEvent());
    blankOnly.close();
  }

  @Test
  public void aHeapOverItsTargetStillTakesAnEventPerChunk() throws Exception {
    PeekingOcdTraceReader reader = new PeekingOcdTraceReader(write("full.txt", "1 main a.open\n1 main a.close\n"));
    // Even with a target of 0 the chunk holds one event, so each call to readChunk makes progress.
    assertEquals(1, OcdTrace.readChunk(reader, 0).size());
    reader.close();
  }
}
