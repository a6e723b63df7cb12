/*
 * Command-line entry point: args4j fills a MiningInstance and, through ClassParser, the
 * PatternMiner and BDD engine option objects from one argument list. It then builds a
 * PatternMiner, registers every -mine pattern and trace file, and mines. Finally it prints each
 * result's 'a' and 'b' assignments and a total count. Mining is strict unless -nonsymbolic is
 * given, and the miner is disposed only after every result iterator has been drained.
 */
package edu.bramebex.bddminer;

import edu.bramebex.bddminer.engine.MinerEngine;
import edu.bramebex.bddminer.engine.bdd.BDDFreqPatternEngine;
import edu.bramebex.bddminer.trace.FileTrace;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.kohsuke.args4j.Argument;
import org.kohsuke.args4j.ClassParser;
import org.kohsuke.args4j.CmdLineException;
import org.kohsuke.args4j.CmdLineParser;
import org.kohsuke.args4j.Option;

public class MinerMain {

    /**
     * Holds the flags that only this entry point uses; args4j writes into these fields during
     * parseArgument.
     */
    static class MiningInstance {
        @Option(name = "-mine", required = true, metaVar = "PATTERN", usage = "include a pattern for mining, e.g. \"(ab*c)*\"")
        public final List<String> patterns = new ArrayList<String>();

        @Argument(required = true, usage = "Trace file, absolute or relative path", metaVar = "FILE")
        public final List<File> traces = new ArrayList<File>();

        /**
         * -1 leaves partitioning off; 0 or more builds a PartitioningStrategy.javaPartitioning
         * with that level.
         */
        @Option(name = "-partition", usage = "partition by nth level Java package (0 = same type). [default: disabled]")
        public int partitionlevel = -1;

        @Option(name = "-aggmode", usage = "rule for aggregating multiple traces. [default: CONCATENATE]")
        public MinerEngine.AggregateMode aggregateMode = MinerEngine.AggregateMode.CONCATENATE;

        @Option(name = "-t", usage = "Time the overall mining run.")
        public boolean keepTime = false;

        @Option(name = "-flat", usage = "Treat input traces as flat files with no object identifiers (legacy traces).")
        public boolean flat = false;
    }

    public static void main(String[] args) throws IOException {
        MiningInstance miningInstance = new MiningInstance();
        PatternMiner.Options miningOptions = new PatternMiner.Options();
        BDDFreqPatternEngine.Options bddOptions = new BDDFreqPatternEngine.Options();
        // All three option holders share this one parser, so a single parse and a single usage
        // listing cover every flag; the ClassParser calls must come before parseArgument.
        CmdLineParser parser = new CmdLineParser(miningInstance);
        new ClassParser().parse(miningOptions, parser);
        new ClassParser().parse(bddOptions, parser);
        try {
            parser.parseArgument(args);
            if (miningInstance.patterns.isEmpty())
                throw new RuntimeException("Must specify at least one pattern to mine");
            if (miningInstance.traces.isEmpty())
                throw new RuntimeException("Must specify at least one trace file.");
        } catch (CmdLineException e) {
            System.err.println(e.getMessage());
            System.err.println("Usage: java -jar patternminer.jar [OPTIONS...] -mine PATTERN [-mine PATTERN2 ...] FILE1 [FILE2 ...] ");
            parser.printUsage(System.err);
            // Any argument error ends the run with exit code 1, after the message and the full
            // usage are printed.
            System.exit(1);
        }

        // This is set whatever -strict says, so minePatterns builds a BDDEngine for each pattern
        // unless -nonsymbolic is also given.
        miningOptions.STRICT = true;
        PatternMiner miner;
        if (miningInstance.partitionlevel >= 0)
            miner = new PatternMiner(PartitioningStrategy.javaPartitioning(miningInstance.partitionlevel), miningOptions);
        else
            miner = new PatternMiner(miningOptions);

        for (String pattern : miningInstance.patterns) {
            miner.addPattern(pattern, miningInstance.aggregateMode);
            System.out.println("pattern: " + pattern);
        }

        for (File traceFile : miningInstance.traces)
            miner.addTrace(new FileTrace(traceFile));

        long start = System.currentTimeMillis();
        if (miningInstance.keepTime)
            System.err.println("Beginning scan...");

        List<Iterator<PatternInstance>> patterns = miner.minePatterns(bddOptions);

        if (miningInstance.keepTime)
            System.err.println("Completed scan.  Time: " + (System.currentTimeMillis() - start) / 1000. + " seconds.");
        int found = 0;
        for (Iterator<PatternInstance> iter : patterns) {
            while (iter.hasNext()) {
                PatternInstance pattern = iter.next();
                // Only letters a and b are printed; getAssignment returns null for a letter the
                // pattern lacks, and that prints as "null".
                System.out.println("a=" + pattern.getAssignment('a') + " b=" + pattern.getAssignment('b'));
                found++;
            }
        }
        System.out.println("Found " + found + " matching assignments.");

        // Runs after every iterator is exhausted, because the iterators query the engines lazily.
        miner.dispose();
    }

}
