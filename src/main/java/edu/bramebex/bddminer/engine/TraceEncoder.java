/*
 * Groups the symbols read from traces into partitions for encoding. add reads one trace's symbols
 * into a union-find, linking each to the trace's first symbol, and counts symbols and traces.
 * buildEncoding then splits each equivalence class by the partitioning strategy's key and passes
 * the lists and counts to a TraceEncoding. Symbols that share a trace, directly or through a chain
 * of traces, end up in one class, so traces "a b" and "b c" put a, b and c together.
 */
package edu.bramebex.bddminer.engine;

import edu.bramebex.bddminer.PartitioningStrategy;
import edu.bramebex.bddminer.trace.Trace;
import edu.bramebex.bddminer.trace.TraceReader;
import edu.bramebex.bddminer.util.UnionFind;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TraceEncoder {
    /**
     * Number of symbols read across all added traces.
     */
    private int totalLength = 0;

    private int traceCount = 0;

    private final UnionFind<String> traceEquivalence;

    private final PartitioningStrategy partitioner;

    public TraceEncoder()
    {
        this(null);
    }

    public TraceEncoder(PartitioningStrategy strategy)
    {
        // A null strategy falls back to NONE, so buildEncoding can call getKey without a null
        // check.
        if (strategy != null) {
            partitioner = strategy;
        } else {
            partitioner = PartitioningStrategy.NONE;
        }
        traceEquivalence = new UnionFind<String>();
    }

    /**
     * Adds a specific trace to the set of encoded traces in this object.
     * 
     * @param trace
     * @throws IOException
     */
    public void add(Trace trace) throws IOException
    {
        TraceReader input = null;

        try {
            input = trace.openReader();

            // The first symbol links every later symbol of this trace; it is null when the trace
            // is empty.
            String representative = input.readSymbol();

            if (representative != null) {
                // Joining the first symbol with itself enters it into the union-find, so a
                // one-symbol trace still gives it a class.
                traceEquivalence.union(representative, representative);
                totalLength++;
            }

            String symbol;
            while ((symbol = input.readSymbol()) != null) {
                traceEquivalence.union(symbol, representative);
                totalLength++;
            }
            // Counted only once reading finishes; an IOException skips this line, and the finally
            // block still closes the reader.
            traceCount++;
        } finally {
            if (input != null) {
                input.close();
            }
        }
    }

    /**
     * Builds and returns an immutable encoding of all named traces passed to
     * this encoder.
     * 
     * @return
     */
    public TraceEncoding buildEncoding()
    {
        List<List<String>> partitions = new ArrayList<List<String>>();

        for (Set<String> traceClass : traceEquivalence.allEquivalenceClasses()) {
            // keys of the map are partition keys given by the partitioner
            Map<String, List<String>> partitionByKey = new HashMap<String, List<String>>();

            for (String symbol : traceClass) {
                String key = partitioner.getKey(symbol);

                List<String> partition = partitionByKey.get(key);
                if (partition == null) {
                    partition = new ArrayList<String>(2);
                    partitions.add(partition);
                    partitionByKey.put(key, partition);
                }
                partition.add(symbol);
            }
        }

        return new TraceEncoding(partitions, totalLength, traceCount);
    }
}
