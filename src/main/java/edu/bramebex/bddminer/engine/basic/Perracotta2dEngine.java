/*
 * Tracks, for every ordered pair of distinct methods in each partition, the state a shared FSA
 * reaches when each event of the pair's first method is fed as symbol 0 and each event of its
 * second as symbol 1, while events of other methods are ignored. process advances every pair that
 * involves one method. validAssignments then lists the pairs whose current state is accepting. The
 * iterator reads the partition's array directly rather than a copy, so process calls made while
 * iterating change what it reports.
 */
package edu.bramebex.bddminer.engine.basic;

import edu.bramebex.bddminer.engine.FSA;
import edu.bramebex.bddminer.engine.MinerEngine;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class Perracotta2dEngine extends MinerEngine {

    /**
     * Indexed [partition][first method][second method]. Each partition is a square of side
     * dimensions[partition], so 10 methods take 100 cells.
     */
    public final int[][][] state;

    public Perracotta2dEngine(FSA toMine, int[] dimensions) {
        super(toMine, dimensions);

        // Create 2d state
        state = new int[dimensions.length][][];
        for (int i = 0; i < state.length; i++) {
            int size = dimensions[i];
            state[i] = new int[size][size];
        }

        // Clear state
        for (int[][] partition : state) {
            int dim = partition.length;
            for (int i = 0; i < dim; i++) {
                for (int j = 0; j < dim; j++) {
                    partition[i][j] = toMine.getStart();
                }
            }
        }
    }

    @Override
    public void process(int partition, int methodnum) {
        int[][] current = state[partition];

        for (int i = 0; i < current.length; i++) {
            // Row methodnum holds pairs where this method comes first, and column methodnum holds
            // pairs where it comes second. The diagonal cell gets both steps, but it is never
            // reported.
            current[methodnum][i] = encodedFsa.getNext(current[methodnum][i], 0);
            current[i][methodnum] = encodedFsa.getNext(current[i][methodnum], 1);
        }
    }

    @Override
    public Iterator<int[]> validAssignments(int partition) {
        return new AsgnIterator(state[partition], encodedFsa);
    }
    
    private static class AsgnIterator implements Iterator<int[]> {
        int i = 0;
        int j = 0;
        
        final int[][] state;
        final int numMethods;
        final FSA encodedFsa;

        public AsgnIterator(int[][] state, FSA encodedFsa) {
            this.state = state;
            this.numMethods = state.length;
            this.encodedFsa = encodedFsa;
            
            nextMatch();
        }
        
        /**
         * Steps at least once before testing, so the pair just returned is skipped and (0,0) is
         * never examined. Stops on the first accepting pair with distinct indices, or when i runs
         * past the last method.
         */
        private void nextMatch() {
            advance();
            while (i < numMethods && j < numMethods
                    && (i == j || !encodedFsa.isAccepting(state[i][j]))) {
                advance();
            }
        }
        
        private void advance() {
            // Row-major walk with j fastest. After the last pair, i equals numMethods and hasNext
            // turns false.
            if (++j == numMethods) {
                j = 0;
                ++i;
            }
        }
        
        @Override
        public boolean hasNext() {
            return i < numMethods && j < numMethods;
        }

        @Override
        public int[] next() {
            if (!hasNext()) throw new NoSuchElementException();
            
            int[] toReturn = new int[] {i,j};
            nextMatch();
            return toReturn;
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }
    
    }

    @Override
    public void dispose() {
        // No resources to dispose
    }

    @Override
    public void nextTrace() {
        // Nothing has to happen
    }
}
