/*
 * Holds the partitioned symbol lists with the trace totals and maps each symbol to a (partition,
 * position) pair, so callers can convert between symbol strings and index pairs in both
 * directions. getDimensionArray gives each partition's size in partition order.
 */
package edu.bramebex.bddminer.engine;

import edu.bramebex.bddminer.util.Pair;

import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Represents an encoding of all traces merged from all input files
 */
public class TraceEncoding {
    private final int totalLength;

    private final int traceCount;

    private final List<List<String>> rawEncoding;

    private final Map<String, Pair<Integer, Integer>> encodingBySymbol;

    public TraceEncoding(List<List<String>> partitions, int totalLength, int traceCount)
    {
        this.rawEncoding = partitions;
        this.totalLength = totalLength;
        this.traceCount = traceCount;
        this.encodingBySymbol = new HashMap<String, Pair<Integer, Integer>>();

        // For partitions [[a, b], [c]] this maps a to (0, 0), b to (0, 1) and c to (1, 0);
        // getSymbol(1, 0) reverses the last one.
        for (int i = 0; i < partitions.size(); i++) {
            List<String> partition = partitions.get(i);
            for (int j = 0; j < partition.size(); j++) {
                String symbol = partition.get(j);
                encodingBySymbol.put(symbol, Pair.of(i, j));
            }
        }
    }

    public long countTraces()
    {
        return traceCount;
    }

    public long getTotalLength()
    {
        return totalLength;
    }

    public int getNumPartitions()
    {
        return rawEncoding.size();
    }

    public int getPartitionSize(int num)
    {
        return rawEncoding.get(num).size();
    }

    public Pair<Integer, Integer> getMapping(String symbol)
    {
        // Returns null for a symbol that was never encoded, since the HashMap has no entry for it.
        return encodingBySymbol.get(symbol);
    }

    public String getSymbol(int partitionIndex, int symbolIndex)
    {
        return rawEncoding.get(partitionIndex).get(symbolIndex);
    }

    public int[] getDimensionArray()
    {
        // One entry per partition holding its size, so [[a, b], [c]] gives [2, 1].
        int[] dimensions = new int[getNumPartitions()];
        for (int i = 0; i < dimensions.length; i++) {
            dimensions[i] = getPartitionSize(i);
        }
        return dimensions;
    }

    @Override
    public String toString()
    {
        StringBuilder buf = new StringBuilder();
        Formatter f = new Formatter(buf);

        // totalLength counts the symbols read, which the header reports as lines.
        f.format("%d trace file(s), %d total lines, %d partitions:\n",
                traceCount, totalLength, getNumPartitions());

        for (int i = 0; i < getNumPartitions(); i++) {
            f.format("  partition %d - size %d\n", i, getPartitionSize(i));
            for (String symbol : rawEncoding.get(i)) {
                f.format("    %s%n", symbol);
            }
        }
        return buf.toString();
    }
}
