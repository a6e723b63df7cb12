package edu.bramebex.bddminer.engine;

import java.util.Iterator;

/**
 * Base class for all engines.  An engine is responsible for discovering, learning, 
 * storing, or validating specifications over traces.
 */
public abstract class MinerEngine {
    /**
     * A mining aggregation mode.
     */
    public static enum AggregateMode {
        CONCATENATE,
        UNION, 
        INTERSECTION,
        RESET_FSA_KEEP_COUNT;
    }
    
    /**
     * The compiled FSA currently used by this engine.
     */
    protected final FSA encodedFsa;
    
    /**
     * The dimensions used by this engine for storing learned data.
     * This array is considered immutable for all rational engine purposes.
     * The user should not modify it.
     */
    protected final int[] dimensions;
    
    /**
     * The aggregation mode used by the engine.
     */
    protected final AggregateMode aggregateMode;
    
    /**
     * Initializes a new engine for the given FSA and dimensional data.
     * @param toMine the FSA to which this specification definition applies
     * @param dimensions the dimensions of data, used to recreate an identical engine 
     * from accumulated data
     * @param aggregateMode the aggregation mode used by the engine
     */
    public MinerEngine(FSA toMine, int[] dimensions, AggregateMode aggregateMode) {
        // The FSA is shared with the caller, not copied.
        encodedFsa = toMine;
        // Stored as given, without a copy, so the caller must not change the array afterwards.
        this.dimensions = dimensions;
        this.aggregateMode = aggregateMode;
    }
    
    /**
     * Initializes a new engine for the given FSA and dimensional data using
     * the default (concatenate) aggregation mode.
     */
    public MinerEngine(FSA toMine, int[] dimensions) {
        // Delegating keeps a single place that assigns every final field.
        this(toMine, dimensions, AggregateMode.CONCATENATE);
    }

    /**
     * Filters part or all of a trace for possibly matching subtraces.
     * @param startIndex the 0-based index of the first element in the trace
     * @param exclusiveEndIndex the 0-based index of the last element in the
     * trace, plus 1
     */
    public abstract void process(int startIndex, int exclusiveEndIndex);
    
    /**
     * Enumerates valid specification assignments for the current aggregation context, 
     * represented as an array of argument indexes.
     * @param conditioningIndex the 0-based index of the trace symbol used to condition 
     * valid assignment enumerators
     * @return an iterator over valid parameter assignments for previously processed traces
     */
    public abstract Iterator<int[]> validAssignments(int conditioningIndex);
    
    /**
     * Shuts down and disposes of system resources held by this engine.
     */
    public abstract void dispose();
    
    /**
     * Informs this engine that the caller has advanced to the next trace to be
     * processed.
     */
    public abstract void nextTrace();
}
