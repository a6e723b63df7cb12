package edu.bramebex.bddminer.engine.bdd;

import edu.bramebex.bddminer.engine.FSA;
import edu.bramebex.bddminer.engine.MinerEngine;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.NoSuchElementException;

import net.sf.javabdd.BDD;
import net.sf.javabdd.BDDDomain;
import net.sf.javabdd.BDDFactory;
import net.sf.javabdd.BDDVarSet;
import net.sf.javabdd.BuDDyFactory;

/**
 * Tracks, for each partition, a BDD of (assignment, FSA state) pairs. Domains 0..alphabet-1 each
 * hold the method index that one alphabet symbol is mapped to, and the last domain holds the FSA
 * state.
 */
public class BDDEngine extends MinerEngine {

    private final BDDFactory fac;
    private final BDDDomain[] domains;
    private final BDD[] states;
    private final BDD[] assignments;
    private final BDD[] solutions;
    
    private final BDDVarSet asgnVars;
    private final BDDVarSet stateVars;

    public BDDEngine(FSA toMine, int[] dimensions, AggregateMode aggregateMode) {
        super(toMine, dimensions, aggregateMode);
    
        // create a common domain size for all of our variables
        int max = dimensions[0];
        // All symbol domains share one size, the largest dimension, so a single domain layout can
        // hold every partition's method range.
        for (int dimension : dimensions)
            max = Math.max(max, dimension);
    
        // create the bdd factory
        fac = BuddyFactoryWrapper.acquire();
    
        // create assignment variables for the alphabet encoders
        int[] extDomains = new int[toMine.getAlphabet() + 1]; //+1 for the state variable
        for (int i = 0; i < extDomains.length - 1; i++)
            extDomains[i] = max;
    
        // last domain is FSA state, size equal to # of states
        extDomains[extDomains.length - 1] = toMine.getStates();
        // The domain order is relied on everywhere: index j is symbol j, and the last index is the
        // FSA state.
        domains = fac.extDomain(extDomains);
    
        // assign all variables to a single varblock
        fac.varBlockAll();
    
        // gather up variable sets for later
        asgnVars = fac.makeSet(Arrays.copyOf(domains, domains.length - 1));
        // Used to quantify the FSA state away, leaving only the symbol-to-method mapping.
        stateVars = domains[domains.length - 1].set();
    
        // configure variable ordering
        fac.autoReorder(BuDDyFactory.REORDER_WIN2ITE);
        fac.enableReorder();
    
        // label our states
        this.states = new BDD[toMine.getStates()];
        for (int i = 0; i < states.length; i++) {
            states[i] = domains[domains.length - 1].ithVar(i);
        }
    
        // our initial assignemnt set is all BDDs of each variable
        // from 0 to dimension minus one and the initial state
        assignments = new BDD[dimensions.length];

        for (int dim = 0; dim < dimensions.length; dim++) {
            int partition = dimensions[dim];
            // Symbol 0 may map to any method in [0, partition). For example, a partition of 3
            // allows 0, 1 and 2.
            assignments[dim] = domains[0].varRange(0, partition - 1);
            for (int i = 1; i < domains.length - 1; i++) {
                assignments[dim] = assignments[dim].andWith(domains[i].varRange(0, partition - 1));
            }
            // Every candidate assignment starts in the FSA start state.
            assignments[dim] = assignments[dim].andWith(domains[domains.length - 1].ithVar(toMine.getStart()));
        }

        //our initial solution set is 0 (i.e.: false)
        solutions =  new BDD[dimensions.length];
        for (int dim = 0; dim < dimensions.length; dim++)
            solutions[dim] = fac.zero();

        //compute all (n choose 2) variable !=
        int alph = toMine.getAlphabet();
        // One equality BDD per unordered symbol pair. For example, alph = 3 gives 3*2/2 = 3 pairs:
        // (0,1), (0,2) and (1,2).
        BDD[] equalsDomains = new BDD[alph*(alph-1)/2];
        int current = 0;
        for (int i = 0; i < alph; i++)
            for (int j = i + 1; j < alph; j++) {
                equalsDomains[current] = domains[i].buildEquals(domains[j]);
                current++;
            }

        //prune assignments using the != factors we just computed
        for (BDD eqBDD:equalsDomains) {
            // Keeps only assignments where these two symbols map to different methods. andWith
            // consumes the not() temporary, so eqBDD stays alive until every partition has been
            // pruned.
            for (int i = 0; i < assignments.length; i++)
                assignments[i] = assignments[i].andWith(eqBDD.not());

            //free the intermediate and factor BDDs
            eqBDD.free();
        }
    }

    /**
     * Advances every assignment of this partition by one observed call, methodnum. An assignment
     * whose symbol j maps to methodnum moves from state i to getNext(i, j).
     */
    @Override
    public void process(int partition, int methodnum) {
        // bdd representing old state of all encoders pre- and post-transition
        BDD toReplace = fac.zero();

        // bdd representing new state of all encoders post-transition
        BDD newSet = fac.zero();

        // The loops read assignments[partition] unchanged, and the result is applied only
        // afterwards. This way an assignment moved i->k is not moved again from k in the same
        // call. Removal happens before the OR, so the mask cannot erase newly moved assignments.
        for (int i = 0; i < encodedFsa.getStates(); i++) { //pre-state
            for (int j = 0; j < encodedFsa.getAlphabet(); j++) {//abstract label
                int nextState = encodedFsa.getNext(i, j); //post-state

                // A self-loop leaves the assignment where it is, so removing and re-adding it
                // would change nothing.
                if (i == nextState) continue; //self-loops are no-no's

                //get variables corresponding to the nextState
                BDD oldState = states[i];
                BDD newState = states[nextState];

                //select all BDD variables representing solutions 
                // where the FSA is in the pre-state
                // and the current transition variable is j (the alphabet encoding from the outer loop)
                // and the current value of the transition variable for the current partition is the method currently under visitation
                BDD affectedSet = extractAffectedSet(j, methodnum, oldState, partition);

                // A copy is stored because affectedSet is still needed below and is freed by this
                // method.
                toReplace = updateToReplace(toReplace, affectedSet);

                //set the post-state for the selected set of solutions (relative to our current transition, j)
                BDD completeAffectedSet = setNewState(affectedSet, newState);

                newSet = updateNewSet(newSet, completeAffectedSet);

                // Neither helper consumes affectedSet, so this is its only free.
                affectedSet.free(); // free up this BDD
            }
        }

        //increment the "assignments" appropriately:
        // this prunes the needed set of trace groups
        assignments[partition] = assignments[partition].andWith(toReplace.not());
        toReplace.free(); //free toReplace

        // then adds our updated trace groups to the "assignments" part
        assignments[partition] = assignments[partition].orWith(newSet);
    }

    /**
     * Returns a new BDD holding the partition's assignments with domain j = methodnum and state =
     * oldState. Copies are taken so that neither states[] nor assignments[] is consumed by
     * andWith.
     */
    private BDD extractAffectedSet(int j, int methodnum, BDD oldState, int partition) {
        //grab a BDD variable representing a possible value
        // for the transition variable corresponding to the current abstracted message
        BDD affectedAssignments = domains[j].ithVar(methodnum);

        //remove from consideration all possible assignments except the ones specified above
        BDD affectedSetMask = affectedAssignments.andWith(oldState.id());

        //restrict assignments to assignments where the transition variable is appropriate 
        // and the FSA state is in the pre-state
        return assignments[partition].id().andWith(affectedSetMask);
    }

    /**
     * Consumes completeAffectedSet.
     */
    private BDD updateNewSet(BDD newSet, BDD completeAffectedSet) {
        //update list of all new trace assignments to add those that were just found
        newSet = newSet.orWith(completeAffectedSet);
        return newSet;
    }

    /**
     * Does not consume affectedSet. It drops the old state bits and conjoins a copy of newState.
     */
    private BDD setNewState(BDD affectedSet, BDD newState) {
        //restrict 'affectedSet' by discarding FSA state bits
        BDD restrictedAffectedSet = affectedSet.exist(stateVars);

        //set the new FSA state for the 'affectedSet' assignments by
        //making the appropriate FSA state bits "1"
        return restrictedAffectedSet.andWith(newState.id());
    }

    private BDD updateToReplace(BDD toReplace, BDD affectedSet) {
        toReplace = toReplace.orWith(affectedSet.id());
        return toReplace;
    }

    /**
     * Reads the solutions of the aggregation step that nextTrace ran after each trace.
     */
    @Override
    public Iterator<int[]> validAssignments(int partition) {
        return new AsgnIterator(partition);
    }

    private class AsgnIterator implements Iterator<int[]> {

        private final BDD.BDDIterator iter;

        public AsgnIterator(int partition) {
            // Only symbol domains are enumerated, because solutions have their state bits
            // quantified away.
            iter = solutions[partition].iterator(asgnVars);
        }

        /**
         * A zero-length array used only to type the toArray result.
         */
        public final BigInteger[] BIA = new BigInteger[0];
        public boolean hasNext() {
            return iter.hasNext();
        }

        public int[] next() {
            if(!hasNext()) throw new NoSuchElementException();
    
            // Domains outside asgnVars come back null, so the remaining values are the symbols'
            // methods in domain order.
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

    /**
     * Releases this engine's share of the common factory. The last release destroys every BDD it
     * made.
     */
    public void dispose() {
        BuddyFactoryWrapper.release();
    }

    /**
     * Modes other than these three throw.
     */
    public void nextTrace() {
        switch(aggregateMode) {
            case CONCATENATE:
                concatenate();
                break;

            case UNION:
                union();
                break;

            case INTERSECTION:
                intersection();
                break;

            default:
                throw new IllegalArgumentException("Not implemented: " + aggregateMode);
        }
    }

    /**
     * Assignments keep their state into the next trace. Solutions are replaced by those currently
     * accepting, with state removed.
     */
    private void concatenate() {
        for (int i = 0; i < assignments.length; i++) {
            //free up old solutions
            solutions[i].free();
            // acceptingStates() returns a fresh BDD, which andWith consumes.
            BDD accepted = assignments[i].id().andWith(acceptingStates());
            solutions[i] = accepted.exist(stateVars);
            accepted.free();
        }
    }

    /**
     * Accepted assignments move into the cumulative solutions and stop being tracked. The rest
     * restart from the start state.
     */
    private void union() {
        for (int i = 0; i < assignments.length; i++) {
            //select all assignments moving to an accepting state
            BDD accepted = removeState(assignments[i].id().andWith(acceptingStates()));

            //discard FSA part of assignments
            assignments[i] = removeState(assignments[i]);

            //discard all assignments currently in an accepting state
            assignments[i] = assignments[i].andWith(accepted.not());

            //put the remaining assignments back into the start state of the FSA
            assignments[i] = assignments[i].andWith(initialState());

            // orWith consumes accepted.
            solutions[i] = solutions[i].orWith(accepted);
        }
    }

    /**
     * Only assignments accepted in this trace survive, so solutions end up as those accepted in
     * every trace so far. The survivors restart from the start state.
     */
    private void intersection() {
        for (int i = 0; i < assignments.length; i++) {
            //leave only assignments in accepting state
            assignments[i] = assignments[i].andWith(acceptingStates());

            //remove FSA part of BDD
            assignments[i] = removeState(assignments[i]);

            //update solution *ONLY* allow final traces in
            solutions[i].free();
            // A copy, because assignments[i] is consumed by the next andWith.
            solutions[i] = assignments[i].id();

            //put the harvested assignments back into the start state
            assignments[i] = assignments[i].andWith(initialState());
        }
    }

    /**
     * Consumes its argument. The parameter shadows the field.
     */
    private BDD removeState(BDD assignments) {
        BDD tmp = assignments.exist(stateVars);
        assignments.free();
        return tmp;
    }

    private BDD initialState() {
        return states[encodedFsa.getStart()].id();
    }

    /**
     * Caller owns the result. With no accepting states it is zero.
     */
    private BDD acceptingStates() {
        BDD acceptingStates = fac.zero();
    
        for (int acceptingState:encodedFsa.getAccepting())
            acceptingStates = acceptingStates.orWith(states[acceptingState].id());
    
        return acceptingStates;
    }

    private BDD errorState() {
        return states[encodedFsa.getError()].id();
    }

    private BDD matchingStates() {
        BDD matchingStates = fac.zero();

        //all states that are neither start, error nor accepting
        for (int st = 0; st < encodedFsa.getStates(); st++)
            if (st != encodedFsa.getStart() && st != encodedFsa.getError() && ! encodedFsa.isAccepting(st))
                matchingStates = matchingStates.orWith(states[st].id());

        return matchingStates;
    }
}
