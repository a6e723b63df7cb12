/*
 * Command-line entry point: it parses options with args4j, loads each trace file into a
 * PatternMiner, mines the phasic composer's micro-patterns and prints the composed specifications.
 * Options from PatternMiner.Options and BDDFreqPatternEngine.Options are registered on the same
 * parser as MiningInstance, so one argument list fills all three. The steps run in a fixed order.
 * Traces and patterns are added, mining runs, the composer consumes the resulting iterators, and
 * only then is the miner disposed.
 */
package edu.bramebex.javert;

import edu.bramebex.bddminer.PartitioningStrategy;
import edu.bramebex.bddminer.PatternInstance;
import edu.bramebex.bddminer.PatternMiner;
import edu.bramebex.bddminer.engine.MinerEngine;
import edu.bramebex.bddminer.engine.bdd.BDDFreqPatternEngine;
import edu.bramebex.javert.compose.Composer;
import edu.bramebex.javert.compose.Specification;
import edu.bramebex.javert.compose.phasic.PhasicComposer;
import edu.bramebex.javert.trace.FlattenedOcdTrace;
import edu.bramebex.javert.trace.sortedocd.OcdTrace;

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

public class JavertMain {
	/**
	 * Holds the values args4j fills in from the command line. Positional arguments become trace
	 * files, and each field's initializer is its value when the flag is absent.
	 */
	@SuppressWarnings("unused")
	static class MiningInstance {
        @Argument(required = true,
                usage = "Trace file, absolute or relative path", metaVar = "FILE")
        public final List<File> traces = new ArrayList<File>();

        /**
         * Any negative value, including the default of -1, leaves partitioning off, because main
         * checks for a level of zero or more.
         */
        @Option(name = "-partition",
        		usage = "partition by nth level Java package (0 = same type). [default: disabled]")
        public int partitionlevel = -1;

        @Option(name = "-aggmode",
        		usage = "rule for aggregating multiple traces. [default: RESET_FSA_KEEP_COUNT]")
        public MinerEngine.AggregateMode aggregateMode = MinerEngine.AggregateMode.RESET_FSA_KEEP_COUNT;
        
        @Option(name = "-t", usage = "Time the overall mining run.")
        public boolean keepTime = false;
        
        @Option(name = "-flat", usage = "Treat input traces as flat files with no object identifiers (legacy traces).")
        public boolean flat = false;
	}

    public static void main(String[] args) throws IOException {
        MiningInstance miningInstance = new MiningInstance();
        PatternMiner.Options miningOptions = new PatternMiner.Options();
        BDDFreqPatternEngine.Options bddOptions = new BDDFreqPatternEngine.Options();
        
        CmdLineParser parser = new CmdLineParser(miningInstance);
        new ClassParser().parse(miningOptions, parser);
        new ClassParser().parse(bddOptions, parser);
        try {
            parser.parseArgument(args);
            // An empty trace list raises a RuntimeException, which the CmdLineException handler
            // below does not intercept.
            if (miningInstance.traces.isEmpty()) {
                throw new RuntimeException("Must specify at least one trace file.");
            }
        } catch (CmdLineException e) {
            // Bad arguments print the parser's message and generated usage, then exit with status
            // 1.
            System.err.println(e.getMessage());
            System.err.println("Usage: java -jar javert.jar [OPTIONS...] FILE1 [FILE2 ...] ");
            parser.printUsage(System.err);
            System.exit(1);
        }

        final PatternMiner miner;
        if (miningInstance.partitionlevel >= 0) {
            miner = new PatternMiner(
                    PartitioningStrategy.javaPartitioning(miningInstance.partitionlevel),
                    miningOptions);
        } else {
            miner = new PatternMiner(miningOptions);
        }

        for (File traceFile : miningInstance.traces) {
        	// With -flat each file is added as a single flattened trace; otherwise the file is
        	// read as an OcdTrace and added as a trace collection.
        	if (miningInstance.flat) {
        		miner.addTrace(new FlattenedOcdTrace(traceFile));
        	} else {
        		miner.addTraceCollection(new OcdTrace(traceFile));
        	}
        }

        Composer composer = new PhasicComposer();

        // Every micro-pattern the composer understands is registered with the same aggregation
        // mode.
        for (String pattern : composer.getMicroPatterns()) {
            miner.addPattern(pattern, miningInstance.aggregateMode);
        }

        // The timer starts before mining and stops after composition, so the reported seconds
        // cover both.
        long start = System.currentTimeMillis();
        if (miningInstance.keepTime) System.err.println("Beginning mining...");
        List<Iterator<PatternInstance>> patterns = miner.minePatterns(bddOptions);

        List<? extends Specification> composedSpecifications = composer.compose(patterns);
        if (miningInstance.keepTime) {
            System.err.println("Completed mining.  Time: "
                    + ((System.currentTimeMillis() - start) / 1000.0) +
                    " seconds.");
        }
        // Disposal comes only after compose has drained the pattern iterators.
        miner.dispose();

        // A row of TERM_WIDTH dashes, 80 with the current constant, separates the header and each
        // numbered specification.
        final String SEPARATOR;
        {
            StringBuilder buf = new StringBuilder(TERM_WIDTH);
            for (int i = 0; i < TERM_WIDTH; i++) {
                buf.append('-');
            }
            SEPARATOR = buf.toString();
        }

        System.out.println(SEPARATOR);
        System.out.printf("Mined %d Specifications:%n", composedSpecifications.size());
        for (int i = 0; i < composedSpecifications.size(); i++) {
            System.out.println(SEPARATOR);
            System.out.printf("Specification %d:%n", i+1);
            System.out.println(composedSpecifications.get(i));
        }
        System.out.println(SEPARATOR);
    }

	private static final int TERM_WIDTH = 80;

}
