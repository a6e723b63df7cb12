/*
 * Tests TraceEncoder through a helper that adds each string trace and builds a TraceEncoding. By
 * default, traces that share a symbol land in one partition, and a PartitioningStrategy can
 * instead split symbols by key.
 */
package edu.bramebex.bddminer.engine;

import static org.junit.Assert.assertEquals;

import edu.bramebex.bddminer.PartitioningStrategy;
import edu.bramebex.bddminer.trace.StringTrace;

import org.junit.Test;

public class TraceEncoderTest {

    private static TraceEncoding encode(PartitioningStrategy strategy, String... traces) throws Exception {
        TraceEncoder encoder = new TraceEncoder(strategy);
        for (String trace : traces)
            encoder.add(new StringTrace(trace));
        return encoder.buildEncoding();
    }

    @Test
    public void tracesSharingASymbolEndInOnePartition() throws Exception {
        // Only close is shared, which joins both traces: the partition holds four distinct symbols
        // (open, read, close, lock), and the total length counts events, 3 + 2 = 5.
        TraceEncoding encoding = encode(null, "open\nread\nclose\n", "close\nlock\n");
        assertEquals(1, encoding.getNumPartitions());
        assertEquals(4, encoding.getPartitionSize(0));
        assertEquals(5, encoding.getTotalLength());
        assertEquals(2, encoding.countTraces());
        // each symbol maps back to itself
        int position = encoding.getMapping("lock").second;
        assertEquals("lock", encoding.getSymbol(encoding.getMapping("lock").first, position));
    }

    @Test
    public void tracesSharingNoSymbolEndInTwoPartitions() throws Exception {
        // With no shared symbol the traces give two partitions of two symbols each; the repeated
        // lock counts once.
        TraceEncoding encoding = encode(null, "open\nclose\n", "lock\nunlock\nlock\n");
        assertEquals(2, encoding.getNumPartitions());
        assertEquals(2, encoding.getPartitionSize(0));
        assertEquals(2, encoding.getPartitionSize(1));
        assertEquals(encoding.getMapping("open").first, encoding.getMapping("close").first);
        assertEquals(encoding.getMapping("lock").first, encoding.getMapping("unlock").first);
    }

    @Test
    public void thePartitionerSplitsOneTraceByKey() throws Exception {
        // At level 0 the key is the class name, so the two java.io.File methods share a partition
        // and java.util.List.add gets its own, all within one trace.
        TraceEncoding encoding = encode(PartitioningStrategy.javaPartitioning(0),
                "java.io.File.open\njava.util.List.add\njava.io.File.close\n");
        assertEquals(2, encoding.getNumPartitions());
        assertEquals(encoding.getMapping("java.io.File.open").first,
                encoding.getMapping("java.io.File.close").first);
    }
}
