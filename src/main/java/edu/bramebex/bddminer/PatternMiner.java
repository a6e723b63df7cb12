/*
 * Mines symbolic patterns over traces in a single pass. Each registered pattern is compiled to an
 * FSA and kept with its aggregate mode in parallel lists. Traces and trace collections pass
 * through the encoder so their symbols enter the encoding. minePatterns, callable once, builds the
 * encoding and one engine per pattern, streams every symbol of every trace to all engines with a
 * boundary after each trace, and returns per-pattern lazy iterators that walk each engine's
 * assignments partition by partition. The mined and disposed flags block later traces or mining,
 * and dispose releases engines and collections.
 */
package edu.bramebex.bddminer;

import edu.bramebex.bddminer.engine.FSA;
import edu.bramebex.bddminer.engine.MinerEngine;
import edu.bramebex.bddminer.engine.MinerEngine.AggregateMode;
import edu.bramebex.bddminer.engine.TraceEncoder;
import edu.bramebex.bddminer.engine.TraceEncoding;
import edu.bramebex.bddminer.engine.basic.PerracottaFactory;
import edu.bramebex.bddminer.engine.bdd.BDDEngine;
import edu.bramebex.bddminer.engine.bdd.BDDFreqPatternEngine;
import edu.bramebex.bddminer.trace.Trace;
import edu.bramebex.bddminer.trace.TraceCollection;
import edu.bramebex.bddminer.trace.TraceReader;
import edu.bramebex.bddminer.util.JobTimer;
import edu.bramebex.bddminer.util.Pair;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.kohsuke.args4j.Option;

/**
 * The main API for mining patterns.  It internally dispatches to one
 * mining engine per pattern, chosen by the miner's options.
 */
public class PatternMiner {

    /**
     * initial size of collection fields.
     */
    private static final int INITIAL_SIZE = 2;

    /**
     * Parallel lists in registration order; index i of patterns, patternFSAs, aggModes and engines
     * all refers to the same pattern.
     */
    private final List<String> patterns = new ArrayList<String>(INITIAL_SIZE);
    private final List<FSA> patternFSAs = new ArrayList<FSA>(INITIAL_SIZE);
    private final List<AggregateMode> aggModes = new ArrayList<AggregateMode>(INITIAL_SIZE);

    private final List<MinerEngine> engines = new ArrayList<MinerEngine>();
    private final List<Trace> traces;
    private final List<TraceCollection> traceCollections;
    /**
     * Collects the symbols of every added trace; minePatterns turns it into traceEncoding, which
     * mineTrace and the result iterators then consult.
     */
    private final TraceEncoder traceEncoder;
    private TraceEncoding traceEncoding;
    private final Options options;
    /**
     * mined is set after the single mining pass and disposed after dispose; either one makes
     * addTrace, addTraceCollection and minePatterns throw.
     */
    private boolean mined = false, disposed = false;

    public PatternMiner() {
        this(null, null);
    }

    public PatternMiner(PartitioningStrategy strategy) {
        this(strategy, null);
    }

    public PatternMiner(Options options) {
        this(null, options);
    }

    /**
     * A null strategy becomes NONE, which keys every symbol to the empty string. Null options
     * become the shared default instance.
     */
    public PatternMiner(PartitioningStrategy strategy, Options options) {
        this.traceEncoder = new TraceEncoder(strategy != null ? strategy : PartitioningStrategy.NONE);
        this.options = options != null ? options : Options.defaultOptions;
        this.traces = new ArrayList<Trace>();
        this.traceCollections = new ArrayList<TraceCollection>();
    }

    public void addPattern(String pattern) {
        addPattern(pattern, AggregateMode.CONCATENATE);
    }

    /**
     * The pattern and mode are recorded first; the FSA is then built, printed and run through both
     * verify calls before it joins patternFSAs.
     */
    public void addPattern(String pattern, AggregateMode mode) {
        patterns.add(pattern);
        aggModes.add(mode);
        FSA fsa = new FSA(pattern);
        System.out.println("FSA DUMP:\n" + fsa);
        fsa.verifyAcceptsNontrivialStrings();
        fsa.verifyRequiresAllLetters();
        patternFSAs.add(fsa);
    }

    /**
     * The trace goes to the encoder now so its symbols are known when the encoding is built; it is
     * read again during mining.
     */
    public void addTrace(Trace trace) throws IOException {
        if (mined || disposed)
            throw new IllegalStateException("Already mined or disposed.");
        traceEncoder.add(trace);
        traces.add(trace);
    }

    /**
     * Each trace of the collection is fed to the encoder, but the collection itself is stored,
     * iterated again during mining and disposed by dispose.
     */
    public void addTraceCollection(TraceCollection traceCollection) throws IOException {
        if (mined || disposed)
            throw new IllegalStateException("Already mined or disposed.");
        for (Trace trace : traceCollection)
            traceEncoder.add(trace);
        traceCollections.add(traceCollection);
    }

    /**
     * Mines all specified patterns.
     * <p/>
     * This mining method behaves differently depending on whether
     * {@link edu.bramebex.bddminer.PatternMiner.Options#STRICT strict mode} or
     * {@link edu.bramebex.bddminer.PatternMiner.Options#NON_SYMBOLIC nonsymbolic mode} are enabled.
     * <ol>
     *    <li><b><em>default:</em></b> patterns are mined with the frequent-pattern BDD engine.
     *    <li><b><em>strict:</em></b> patterns are mined with the strict BDD engine.
     *    <li><b><em>nonsymbolic:</em></b> patterns are mined with the non-symbolic Perracotta engine.
     *        This mode takes precedence over strict mode.
     * </ol>
     *
     * @return a list of iterators over pattern mining results.  The list returned is ordered by the
     *         sequence in which patterns were given to this class.
     */
    public List<Iterator<PatternInstance>> minePatterns() throws IOException {
        // Passing null makes the default branch build each BDDFreqPatternEngine without engine
        // options.
        return minePatterns(null);
    }

    /**
     * engineOptions is used only in the non-strict symbolic branch, and only when it is a
     * BDDFreqPatternEngine.Options; null or any other object falls back to the engine's default
     * constructor.
     */
    public List<Iterator<PatternInstance>> minePatterns(Object engineOptions) throws IOException {
        if (mined || disposed)
            throw new IllegalStateException("Already mined or disposed.");
        if (patterns.isEmpty())
            throw new IllegalArgumentException("Must specify at least one pattern.");
        System.out.println("Patterns: " + patterns);
        traceEncoding = traceEncoder.buildEncoding();
        // The encoding is built from the traces seen by the encoder, so a miner with no traces or
        // only empty collections stops here.
        if (traceEncoding.countTraces() < 1)
            throw new IllegalArgumentException("No traces found.");
        JobTimer.Listener listener = null;
        if (!options.SILENT) {
            // Splits the remaining milliseconds by subtracting each whole unit: 3,725,000 ms gives
            // 1h, leaving 125,000 ms for 2m, then 5,000 ms for 5s.
            listener = new JobTimer.Listener() {
                public void report(long remainingJobs, double averageTime, long remainingTime) {
                    long hours = TimeUnit.MILLISECONDS.toHours(remainingTime);
                    remainingTime -= TimeUnit.HOURS.toMillis(hours);
                    long minutes = TimeUnit.MILLISECONDS.toMinutes(remainingTime);
                    remainingTime -= TimeUnit.MINUTES.toMillis(minutes);
                    long seconds = TimeUnit.MILLISECONDS.toSeconds(remainingTime);
                    System.out.printf("Avg. time per line: %.2fms, %d lines remaining. ", averageTime, remainingJobs);
                    System.out.printf(" ETA: %dh %dm %ds\n", hours, minutes, seconds);
                }
            };
        }
        engines.clear();

        int[] dimensionArray = traceEncoding.getDimensionArray();
        for (int i = 0; i < patternFSAs.size(); i++) {
            FSA encodedFSA = patternFSAs.get(i);
            AggregateMode aggregateMode = aggModes.get(i);
            // NON_SYMBOLIC is checked first, so it wins over STRICT; otherwise STRICT picks
            // BDDEngine, and the default is BDDFreqPatternEngine.
            if (options.NON_SYMBOLIC) {
                System.out.println("Option: Non symbolic");
                engines.add(PerracottaFactory.make(encodedFSA, dimensionArray));
            } else if (options.STRICT) {
                System.out.println("Option: strict");
                engines.add(new BDDEngine(encodedFSA, dimensionArray, aggregateMode));
            } else {
                if (engineOptions instanceof BDDFreqPatternEngine.Options) {
                    System.out.println("BDDFreqPatternEngine with Options");
                    System.out.println("Options: " + engineOptions);
                    engines.add(new BDDFreqPatternEngine(encodedFSA, dimensionArray, aggregateMode, (BDDFreqPatternEngine.Options) engineOptions));
                } else {
                    System.out.println("BDDFreqPatternEngine without options");
                    engines.add(new BDDFreqPatternEngine(encodedFSA, dimensionArray, aggregateMode));
                }
            }
        }

        // The total job count is the encoding's total length, and mineTrace counts one job per
        // symbol read, so reports and the ETA track symbols processed.
        JobTimer timer = new JobTimer(traceEncoding.getTotalLength(),
                options.MIN_STATUS_REPORTS,
                options.MAX_SILENT_TIME, listener);


        System.out.println("traces: " + traces);
        // Plain traces are mined before collections, and every engine gets nextTrace after each
        // trace, before the next trace's symbols arrive.
        for (Trace trace : traces) {
            mineTrace(timer, engines, trace);
            for (MinerEngine engine : engines)
                engine.nextTrace();
        }
        for (TraceCollection traceCollection : traceCollections) {
            for (Trace trace : traceCollection) {
                mineTrace(timer, engines, trace);
                for (MinerEngine engine : engines)
                    engine.nextTrace();
            }
        }
        // From here on, adding traces or mining again throws IllegalStateException.
        mined = true;

        List<Iterator<PatternInstance>> results = new ArrayList<Iterator<PatternInstance>>(patterns.size());
        for (int i = 0; i < patterns.size(); i++) {
            // Nothing is read from the engines yet; each iterator queries its engine on first use,
            // so MinerMain drains them before calling dispose.
            results.add(new LazyAsgnIterator(patterns.get(i), patternFSAs.get(i), engines.get(i)));
        }
        return Collections.unmodifiableList(results);
    }

    /**
     * Calls after the first do nothing; only engines and trace collections are disposed, never the
     * plain Trace objects.
     */
    public void dispose() {
        if (!disposed) {
            for (MinerEngine engine : engines)
                engine.dispose();
            for (TraceCollection traceCollection : traceCollections)
                traceCollection.dispose();
            disposed = true;
        }
    }


    /**
     * Mines a particular trace.
     */
    private void mineTrace(JobTimer timer, List<MinerEngine> engines, Trace current) throws IOException {
        // Each symbol is translated through the encoding into an integer pair and handed to every
        // engine, so all patterns advance together in one read of the trace.
        TraceReader input = null;
        try {
            input = current.openReader();
            String line;
            while ((line = input.readSymbol()) != null) {
                timer.jobStart();
                Pair<Integer, Integer> mapping = traceEncoding.getMapping(line);
                for (MinerEngine engine : engines) {
                    engine.process(mapping.first, mapping.second);
                }
                timer.jobComplete();
            }
        } finally {
            if (input != null)
                input.close();
        }
    }

    /**
     * Walks partitions 0 to getNumPartitions()-1, taking the engine's validAssignments for each
     * and skipping partitions with no assignments, so callers see one flat sequence.
     */
    private class LazyAsgnIterator implements Iterator<PatternInstance> {

        Iterator<int[]> current;
        int currentIdx;
        final MinerEngine miner;
        final String pattern;
        final FSA encodedFSA;

        boolean initialized = false;

        public LazyAsgnIterator(String pattern, FSA encodedFSA, MinerEngine engine) {

            this.pattern = pattern.intern();
            this.encodedFSA = encodedFSA;
            this.miner = engine;
        }

        /**
         * Deferred until the first hasNext or next, so no engine work happens until results are
         * requested; it leaves current on the first non-empty partition.
         */
        private void initialize() {
            if (!initialized) {
                System.out.println("initalize LazyAsgnIterator PatternMiner");
                current = miner.validAssignments(0);
                currentIdx = 0;
                advanceCurrent();
                initialized = true;
            }
        }

        /**
         * Stops at a partition with an assignment left, or once currentIdx reaches the partition
         * count, leaving the last exhausted iterator in current. Example: with three partitions
         * where only partition 2 has results, indices 1 and 2 are tried and current ends on
         * partition 2.
         */
        private void advanceCurrent() {
            while (!(current.hasNext()) && (++currentIdx) < traceEncoding.getNumPartitions()) {
                current = miner.validAssignments(currentIdx);
            }
        }

        public boolean hasNext() {
            initialize();
            if (current.hasNext())
                return true;
            advanceCurrent();
            return current.hasNext();
        }

        /**
         * Each int in the assignment is looked up as a symbol of the partition it came from, with
         * position i matching letter i of the symbolic alphabet; advanceCurrent runs only after
         * that lookup because it may change currentIdx.
         */
        public PatternInstance next() {
            initialize();
            int[] next = current.next();
            char[] symbolicAlphabet = encodedFSA.getSymbolicAlphabet();
            String[] concreteInstances = new String[symbolicAlphabet.length];
            for (int i = 0; i < next.length; i++) {
                concreteInstances[i] = traceEncoding.getSymbol(currentIdx, next[i]);
            }
            advanceCurrent();
            return new PatternInstance(pattern, symbolicAlphabet, concreteInstances);
        }

        public void remove() {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Flags that args4j fills when these fields are registered with a parser; defaultOptions is
     * one shared instance, used when a miner is given no options.
     */
    public static class Options {

        public static final Options defaultOptions = new Options();

        @Option(name = "-strict", usage = "Strict mode: return an instance of the pattern if and only if its simulated automaton is in the final state at the end of the trace.  " +
                "(Normally, we allow for some imperfection, and we only return patterns that cross their final state(s) frequently.) [default: false]")
        public boolean STRICT = false;

        @Option(name = "-nonsymbolic", usage = "Disable the symbolic algorithm; use Yang and Evan's Perracotta algorithm.  " +
                "Currently, non-symbolic approximate matching is not" +
                "implemented, so this option implies -strict. [default: false]")
        public boolean NON_SYMBOLIC = false;

        @Option(name = "-silent", usage = "Silence the ongoing status reports, which include an estimate of remaining computation time.")
        public boolean SILENT = false;

        /**
         * Passed with MAX_SILENT_TIME to the JobTimer that paces the status reports.
         */
        @Option(name = "-minreports", usage = "Sets the minimum number of total status reports for a given run.")
        public long MIN_STATUS_REPORTS = 10;

        @Option(name = "-maxsilent", usage = "Sets the maximum amount of time the miner will remain silent between status resports.")
        public double MAX_SILENT_TIME = 30;
    }
}
