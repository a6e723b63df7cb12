package edu.bramebex.bddminer.engine.bdd;

import edu.bramebex.bddminer.engine.FSA;
import edu.bramebex.bddminer.engine.MinerEngine;
import edu.bramebex.bddminer.util.BiasedRandomBoolean;
import edu.bramebex.bddminer.util.Pair;
import edu.bramebex.bddminer.util.Permuter;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import net.sf.javabdd.BDD;
import net.sf.javabdd.BDDDomain;
import net.sf.javabdd.BDDFactory;
import net.sf.javabdd.BDDPairing;
import net.sf.javabdd.BDDVarSet;
import net.sf.javabdd.BuDDyFactory;

import org.kohsuke.args4j.Option;

/**
 * Like a per-partition assignment tracker, but each assignment also carries a counter. Delimiting
 * transitions may raise it and entering the error state may lower it. An assignment is banked once
 * the counter reaches SATISFIED.
 */
public class BDDFreqPatternEngine extends MinerEngine {

    //BDD variables
    private final BDDFactory fac;
    /**
     * For example, with alphabet 3 the indexes are: asgns 0-2, tmp asgn 3, state 4, count 5, tmp
     * count 6.
     */
    private final BDDDomain[] domains; //indexes: { asgns..., tmp asgn, FSA state, count, tmp count }
    private final List<BDDPairing> permutationPairings;
    private final BDD[] states;
    private final BDD[] state;
    private final BDDVarSet fsaStateVars;
    private final BDD SATISFIED;
    private final BDD FAILED;
    private final BDD INCREMENTOR;
    private final BDD DECREMENTOR;
    private final BDDPairing COUNTPAIR;
    private final BDDVarSet COUNTVARS;
    private final BDDVarSet TRANSIENT_STATE_VARS;

    //BDD variable indexes (for convenience)
    private final int STATE_IDX;
    private final int COUNT_IDX;

    //Non-BDD-related algorithm fields (located here for convenience)
    private final BiasedRandomBoolean SHOULD_INCR;
    private final BiasedRandomBoolean SHOULD_DECR;

    private final Options options;

    public BDDFreqPatternEngine(FSA toMine, int[] dimensions, AggregateMode aggregateMode) {
        this(toMine, dimensions, aggregateMode, null);
    }

    public BDDFreqPatternEngine(FSA toMine, int[] dimensions, AggregateMode aggregateMode, Options miningOptions) {
        super(toMine, dimensions, aggregateMode);

        // Without options, the shared static defaults are used.
        options = miningOptions != null ? miningOptions : Options.defaultOptions;

        // compute a domain size
        // big enough for any of the
        // encoder assignments
        int max = dimensions[0];
        for (int dimension : dimensions)
            max = Math.max(max, dimension);

        fac = BuddyFactoryWrapper.acquire();

        //create assignment domains:
        // one BDDVarBlock per alphabet character
        int[] asgndims = new int[toMine.getAlphabet()];
        Arrays.fill(asgndims, max);

        BDDDomain[] asgndomains = fac.extDomain(asgndims);

        //set up permutation pairings
        BDDDomain tmpAsgnDomain = fac.extDomain(max);
        permutationPairings = new ArrayList<BDDPairing>();
        // Each pair becomes a triple first->tmp, second->first, tmp->second, which swaps the two
        // domains: (a,b) becomes (b,a). process reads the list in steps of 3.
        for (Pair<Integer, Integer> permute : new Permuter(toMine.getAlphabet())) {
            permutationPairings.add(fac.makePair(asgndomains[permute.first], tmpAsgnDomain));
            permutationPairings.add(fac.makePair(asgndomains[permute.second], asgndomains[permute.first]));
            permutationPairings.add(fac.makePair(tmpAsgnDomain, asgndomains[permute.second]));
        }

        //create a domain for representing abstract FSA states
        BDDDomain stateDomain = fac.extDomain(toMine.getStates());

        //create domains for two counters of width appropriate to represent
        //patterns up to length THRESHOLD
        BDDDomain[] threshdomains =
                fac.extDomain(new int[]{options.THRESHOLD, options.THRESHOLD});
        // - one is used for temp storage and gets renamed to the 'count' domain
        //   following a transition (see SHOULD_INCR)

        //compute array indices
        STATE_IDX = asgndims.length + 1;
        COUNT_IDX = STATE_IDX + 1;
        int tmpidx = STATE_IDX + 2;

        //aggregate domains into the single domains array
        ArrayList<BDDDomain> domlist = new ArrayList<BDDDomain>();
        domlist.addAll(Arrays.asList(asgndomains));
        domlist.add(tmpAsgnDomain);
        domlist.add(stateDomain);
        domlist.addAll(Arrays.asList(threshdomains));
        // The order here must match STATE_IDX, COUNT_IDX and tmpidx.
        domains = domlist.toArray(new BDDDomain[domlist.size()]);

        //create varsets for days where domains don't cut it...
        TRANSIENT_STATE_VARS = fac.makeSet(
                Arrays.copyOfRange(domains, domains.length - 3, domains.length));
        fsaStateVars = domains[STATE_IDX].set();

        // create varBlock for fsa state bits using fac.addVarBlock()
        fac.addVarBlock(fsaStateVars, false);

        // create varBlock for all alphabet-related variables
        BDDVarSet asgnVars = fac.emptySet();
        for (BDDDomain domain : asgndomains)
            asgnVars = asgnVars.union(domain.set());
        fac.addVarBlock(asgnVars, false);

        BDDVarSet threshVars = fac.emptySet();
        for (BDDDomain domain : threshdomains)
            threshVars = threshVars.union(domain.set());
        fac.addVarBlock(threshVars, false);


        // assign all other variables to an additional varblock
        fac.varBlockAll();

    
        // configure variable ordering
        fac.autoReorder(BuDDyFactory.REORDER_WIN2ITE);
        fac.enableReorder();
    
        // label our states
        this.states = new BDD[toMine.getStates()];
        for (int i = 0; i < states.length; i++) {
            states[i] = domains[STATE_IDX].ithVar(i);
        }
    
        // our initial assignment set is all assignments where:
        // 1) all matching assignments for each transition use a method in the partition
        // 2) the state is set to the initial state
        // 3) the frequent pattern count is initialized to the desired starting value
        state = new BDD[dimensions.length];
        int dim = 0;
        for (int partition : dimensions) {
            //add partition metadata (#1)
            state[dim] = domains[0].varRange(0, partition - 1);
            // Covers symbol domains 1..alphabet-1 and stops before the tmp asgn domain, which
            // stays unconstrained.
            for (int i = 1; i < STATE_IDX - 1; i++) {
                state[dim] = state[dim].andWith(domains[i].varRange(0, partition - 1));
            }

            //add initial state (#2)
            state[dim] = state[dim].andWith(domains[STATE_IDX].ithVar(toMine.getStart()));

            //add start value for the floating count for patterns (#3)
            state[dim] = state[dim].andWith(domains[COUNT_IDX].ithVar(options.COUNTER_START));

            dim++;
        }

        //compute all (n choose 2) variable !=
        int alph = toMine.getAlphabet();
        BDD[] equalsDomains = new BDD[alph*(alph-1)/2];
        int current = 0;
        for (int i = 0; i < alph; i++)
            for (int j = i + 1; j < alph; j++) {
                equalsDomains[current] = domains[i].buildEquals(domains[j]);
                current++;
            }

        //prune assignments using the != factors we just computed
        for (BDD eqBDD:equalsDomains) {
            for (int i = 0; i < state.length; i++)
                state[i] = state[i].andWith(eqBDD.not());

            //free the intermediate and factor BDDs
            eqBDD.free();
        }

        // The top counter value is THRESHOLD-1, which is 7 with the default.
        SATISFIED = domains[COUNT_IDX].ithVar(options.THRESHOLD - 1);
        FAILED = domains[COUNT_IDX].ithVar(0);
        // Relates tmp count to count plus one. relprod over COUNTVARS drops the old count, and
        // COUNTPAIR renames tmp back to count.
        INCREMENTOR = domains[COUNT_IDX].buildAdd(domains[tmpidx], 1);
        DECREMENTOR = domains[COUNT_IDX].buildAdd(domains[tmpidx], -1);
        COUNTVARS = domains[COUNT_IDX].set();
        SHOULD_INCR = new BiasedRandomBoolean(options.INCR_PROB);
        SHOULD_DECR = new BiasedRandomBoolean(options.DECR_PROB);
        // Renames tmp count into count after an increment or decrement.
        COUNTPAIR = fac.makePair(domains[tmpidx], domains[COUNT_IDX]);
    }

    @Override
    public void process(int partition, int methodnum) {
        // bdd representing old state of all encoders pre- and post-transition
        BDD toReplace = fac.zero();

        // bdd representing new state of all encoders post-transition
        BDD newSet = fac.zero();

        for (int i = 0; i < encodedFsa.getStates(); i++) { //pre-state
            for (int j = 0; j < encodedFsa.getAlphabet(); j++) {//abstract label
                int nextState = encodedFsa.getNext(i, j); //post-state

                if (i == nextState) continue; //self-loops ignored...

                //get variables corresponding to the nextState
                BDD oldState = states[i];
                BDD newState;
                // Going into the error state sends the assignment back to start instead.
                if (nextState == encodedFsa.getError()) //error state results in automaton reset
                    newState = states[encodedFsa.getStart()];
                else
                    newState = states[nextState];

                //select all BDD variables representing solutions
                // where the FSA is in the pre-state
                // and the current transition variable is j (the alphabet encoding from the outer loop)
                // and the current value of the transition variable for the current partition is the method currently under visitation
                BDD affectedSet = extractAffectedSet(j, methodnum, oldState, partition);

                // A copy, because affectedSet is used again below.
                toReplace = updateToReplace(toReplace, affectedSet);

                // update the counter and the FSA state of the affected assignments
                BDD completeAffectedSet = setNewState(affectedSet, newState, i, nextState);

                //add complete affected set to newSet (everything post-transition)
                newSet = updateNewSet(newSet, completeAffectedSet);
            }
        }

        //find frequent ones
        BDD newSats = newSet.relprod(SATISFIED, TRANSIENT_STATE_VARS);

        //also retire every permutation of the newly satisfied assignments
        for (int i = 0; i < permutationPairings.size(); i+=3) {
            newSats = newSats.replaceWith(permutationPairings.get(i));
            newSats = newSats.replaceWith(permutationPairings.get(i+1));
            newSats = newSats.replaceWith(permutationPairings.get(i+2));

            toReplace = toReplace.orWith(newSats.id());
        }
        newSats.free();

        //increment the "assignments" appropriately:
        // this prunes the needed set of trace groups
        state[partition] = state[partition].andWith(toReplace.not());
        toReplace.free(); //free toReplace

        // then adds our updated trace groups to the "assignments" part
        state[partition] = state[partition].orWith(newSet);
    }

    /**
     * Satisfied assignments are excluded, so once banked they stop moving. Their counter also
     * never increments past the top value.
     */
    private BDD extractAffectedSet(int j, int methodnum, BDD oldState, int partition) {
        //get domain value corresponding to the current abstracted message
        BDD affectedAssignments = domains[j].ithVar(methodnum);

        //remove from the affected set all possible assignments
        // except the ones specified above
        BDD affectedSetMask = affectedAssignments.andWith(oldState.id());

        //remove frequent patterns from consideration
        affectedSetMask = affectedSetMask.andWith(SATISFIED.not());

        //restrict assignments to assignments where the transition variable is appropriate
        // and the FSA state is in the pre-state
        return state[partition].id().andWith(affectedSetMask);
    }

    private BDD updateNewSet(BDD newSet, BDD completeAffectedSet) {
        //update list of all new trace assignments to add those that were just found
        newSet = newSet.orWith(completeAffectedSet);
        return newSet;
    }

    /**
     * One random draw per (pre-state, symbol) transition applies to the whole affected set. The
     * draw happens only when the transition qualifies. Consumes affectedSet.
     */
    private BDD setNewState(BDD affectedSet, BDD newState, int prevState, int nextState) {
        //counters are incremented with probability INCR 
        if (encodedFsa.isPatternDelimiting(prevState, nextState) && SHOULD_INCR.next()) {
            //change counter to a new value
            BDD incrementedSet = affectedSet.relprod(INCREMENTOR, COUNTVARS);
            affectedSet.free();

            affectedSet = incrementedSet.replaceWith(COUNTPAIR);
        } else if (nextState == encodedFsa.getError() && SHOULD_DECR.next()) {
            //change counter to a new value
            BDD decrementedSet = affectedSet.relprod(DECREMENTOR, COUNTVARS);
            affectedSet.free();

            affectedSet = decrementedSet.replaceWith(COUNTPAIR);

            //if the count is now zero, erase it
            affectedSet = affectedSet.andWith(FAILED.not());
        }

        //purge the old FSA state
        BDD statelessAffectedSet = affectedSet.exist(fsaStateVars);
        affectedSet.free();

        //add the correct new state
        return statelessAffectedSet.andWith(newState.id());
    }

    private BDD updateToReplace(BDD toReplace, BDD affectedSet) {
        toReplace = toReplace.orWith(affectedSet.id());
        return toReplace;
    }

    @Override
    public Iterator<int[]> validAssignments(int partition) {
        System.out.println("in validAssignments");
        return new AsgnIterator(partition);
    }

    private class AsgnIterator implements Iterator<int[]> {

        private final BDD.BDDIterator iter;
        /**
         * Drops the last four domains (tmp asgn, state, count, tmp count), leaving only symbol
         * domains.
         */
        private final BDDDomain[] asgnDomains = Arrays.copyOf(domains, domains.length - 4);
        private final BDDDomain[] stateDomains = Arrays.copyOfRange(domains, domains.length - 3, domains.length);

        public AsgnIterator(int partition) {
            // Only assignments whose counter is at the top value are reported.
            BDD satisfied = state[partition].id().andWith(SATISFIED.id());

            BDDVarSet asgnVars = fac.makeSet(asgnDomains);
            BDDVarSet stateVars = fac.makeSet(stateDomains);

            BDD assignments = satisfied.exist(stateVars);
            satisfied.free();

            iter = assignments.iterator(asgnVars);

            stateVars.free();
            asgnVars.free();
        }

        public final BigInteger[] BIA = new BigInteger[0];
        public boolean hasNext() {
            return iter.hasNext();
        }

        public int[] next() {
            if(!hasNext()) throw new NoSuchElementException();
    
            BigInteger[] values = iter.nextTuple();

            //copy only non-null values to next array
            ArrayList<BigInteger> nonNullValues = new ArrayList<BigInteger>();
            for (BigInteger value:values)
                if (value != null)
                    nonNullValues.add(value);
            values = nonNullValues.toArray(BIA);
    
            int[] assignment = new int[values.length];
            for (int i = 0; i < assignment.length; i++)
                assignment[i] = values[i].intValue();
            return assignment;
        }

        public void remove() {
            throw new UnsupportedOperationException();
        }
    }

    public void dispose() {
        BuddyFactoryWrapper.release();
    }

    /**
     * Modes not listed here leave state unchanged.
     */
    public void nextTrace() {
        switch(aggregateMode) {
            case RESET_FSA_KEEP_COUNT:
            //zero out the nonsatisfied state bits
                resetFSAstates();
                break;

            case UNION:
            //add all states, not failed only;
                retainNotFailed();
                break;

            case INTERSECTION:
            //add satisfied only
                retainSatisfiedOnly();
                break;
        }
    }

    /**
     * Unsatisfied assignments go back to start but keep their counter. Satisfied ones are
     * untouched.
     */
    private void resetFSAstates() {
        for (int i = 0; i < state.length; i++) {
            BDD satisfied = state[i].id().andWith(SATISFIED.id());
            BDD notsatisfied = state[i].id().andWith(SATISFIED.not());

            // Only the FSA state bits are quantified, so the count survives.
            BDD notSatReset = notsatisfied.exist(fsaStateVars);
            notsatisfied.free();

            notSatReset = notSatReset.andWith(domains[STATE_IDX].ithVar(encodedFsa.getStart()));

            state[i].free();
            state[i] = satisfied.orWith(notSatReset);
        }
    }

    /**
     * Unsatisfied assignments are dropped. Satisfied ones restart at start with COUNTER_START, so
     * they must climb to the top again in the next trace.
     */
    private void retainSatisfiedOnly() {
        BDDDomain[] stateDomains = Arrays.copyOfRange(domains, domains.length - 3, domains.length);
        BDDVarSet transientStateVars = fac.makeSet(stateDomains);

        for (int i = 0; i < state.length; i++) {

            //strike ALL: Erase all those who don't make the cut...
            state[i] = state[i].andWith(SATISFIED.id());//get satisfied ones

            //zero out state + additional var
            BDD reset = state[i].exist(transientStateVars);

            state[i].free();
            state[i] = reset;

            //reset FSA state
            state[i] = state[i].andWith(domains[STATE_IDX].ithVar(encodedFsa.getStart()));

            state[i] = state[i].andWith(domains[COUNT_IDX].ithVar(options.COUNTER_START));
        }

        transientStateVars.free();
    }

    /**
     * Satisfied assignments are kept as they are. The rest restart at start with their counter
     * reset to COUNTER_START.
     */
    private void retainNotFailed() {
        for (int i = 0; i < state.length; i++) {
            BDD satisfied = state[i].id().andWith(SATISFIED.id());
            BDD notsatisfied = state[i].id().andWith(SATISFIED.not());

            BDD notSatReset = notsatisfied.exist(TRANSIENT_STATE_VARS);
            notsatisfied.free();

            notSatReset = notSatReset.andWith(domains[STATE_IDX].ithVar(encodedFsa.getStart()));
            notSatReset = notSatReset.andWith(domains[COUNT_IDX].ithVar(options.COUNTER_START));

            state[i].free();
            state[i] = satisfied.orWith(notSatReset);
        }
    }

    public static class Options {
       public static final Options defaultOptions = new Options();

       /**
        * The counter domain holds 0..THRESHOLD-1, and code treats THRESHOLD-1 as satisfied.
        */
       @Option(name="-threshold", usage="Determines when a pattern instance is 'satisfied'.  When the floating count reaches this value, we bank the pattern and include it in the result set. 0 is the implicit lower threshold. [default: 8]")
       public int THRESHOLD = 8;

       @Option(name="-cstart", usage="Start value for the floating counter.  Set > 0, or all patterns will be rejected outright. [default: 1]")
       public int COUNTER_START = 1;

       @Option(name="-iprob", usage="Probability of incrementing the counter when a pattern instance traverses a 'delimiting transition'. Setting this to anything other than 1.0 effectively turns this miner into a randomized algorithm. [default: 0.5]")
       public double INCR_PROB = 0.5;

       @Option(name="-dprob", usage="probability of decrementing the counter when a pattern instance enters the error state. [default = 1.0]")
       public double DECR_PROB = 1.0;

        @Override
        public String toString() {
            return "Options{" +
                    "THRESHOLD=" + THRESHOLD +
                    ", COUNTER_START=" + COUNTER_START +
                    ", INCR_PROB=" + INCR_PROB +
                    ", DECR_PROB=" + DECR_PROB +
                    '}';
        }
    }
}
