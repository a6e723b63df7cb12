package edu.bramebex.bddminer;

/**
 * A partition strategy maps each trace symbol to a partition key,
 * separating the trace into disjoint partitions.
 * <p/>
 * For example, one may want to partition a trace file with
 * Java function calls by the class invoked.
 */
@SuppressWarnings({"UnusedDeclaration"})
public abstract class PartitioningStrategy {

    public abstract String getKey(String traceSymbol);

    // Maps every symbol to the same key, so the whole trace forms a single partition.
    public static final PartitioningStrategy NONE = new PartitioningStrategy() {
        public String getKey(String traceSymbol) {
            return "";
        }
    };

    // Strips level+1 trailing segments: "java.util.List.add" gives "java.util.List" at level 0 and
    // "java.util" at level 1. A symbol without a period keeps its name at level 0 but maps to ""
    // once it runs out of periods at a higher level.
    public static PartitioningStrategy javaPartitioning(final int level) {
        return new PartitioningStrategy() {
            public String getKey(String traceSymbol) {
                for (int i = 0; i <= level; i++) {
                    int lastPeriod = traceSymbol.lastIndexOf('.');
                    if (lastPeriod != -1) {
                        traceSymbol = traceSymbol.substring(0, lastPeriod);
                    } else {
                        if (i > 0) traceSymbol = "";
                        break;
                    }
                }
                return traceSymbol;
            }
        };
    }

}
