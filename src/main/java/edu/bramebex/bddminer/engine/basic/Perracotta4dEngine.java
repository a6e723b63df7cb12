/*
 * Maintains, per partition, an FSA state for every ordered 4-tuple of distinct methods, where an
 * event of the method in tuple position p is fed as symbol p and events of other methods leave the
 * cell unchanged. process applies one method's event to every tuple containing it.
 * validAssignments walks the partition's array in place and yields the index tuples that are
 * accepting. Nothing resets the arrays between traces, so states accumulate over every trace
 * processed.
 */
package edu.bramebex.bddminer.engine.basic;

import edu.bramebex.bddminer.engine.FSA;
import edu.bramebex.bddminer.engine.MinerEngine;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class Perracotta4dEngine extends MinerEngine {

    /**
     * Indexed [partition][first][second][third][fourth]. Memory grows with the fourth power of the
     * method count, so 10 methods need 10,000 cells per partition.
     */
    public final int[][][][][] state;

    public Perracotta4dEngine(FSA toMine, int[] dimensions) {
        super(toMine, dimensions);

        // Create 4d state
        state = new int[dimensions.length][][][][];
        for (int i = 0; i < state.length; i++) {
            int size = dimensions[i];
            state[i] = new int[size][size][size][size];
        }
        
        // Clear state
        for (int[][][][] partition : state) {
            int dim = partition.length;
            for (int i = 0; i < dim; i++) {
                for (int j = 0; j < dim; j++) {
                    for (int k = 0; k < dim; k++) {
                        for (int l = 0; l < dim; l++) {
                            partition[i][j][k][l] = toMine.getStart();
                        }
                    }
                }
            }
        }
        
    }

    @Override
    public void process(int partition, int methodnum) {
        int[][][][] current = state[partition];

        // Loops over the other three coordinates, and each line steps the cells with methodnum in
        // one position. Example: process(p, 2) at i=0, j=1, k=3 steps [2][0][1][3] with symbol 0
        // and [0][1][3][2] with symbol 3.
        for (int i = 0; i < current.length; i++) {
            for (int j = 0; j < current.length; j++) {
                for (int k = 0; k < current.length; k++) {

                    current[methodnum][i][j][k] = encodedFsa.getNext(current[methodnum][i][j][k], 0);
                    current[i][methodnum][j][k] = encodedFsa.getNext(current[i][methodnum][j][k], 1);
                    current[i][j][methodnum][k] = encodedFsa.getNext(current[i][j][methodnum][k], 2);
                    // A tuple of distinct indices is touched by exactly one of these four lines
                    // per call. Tuples with repeats may be touched more than once, but they are
                    // never reported.
                    current[i][j][k][methodnum] = encodedFsa.getNext(current[i][j][k][methodnum], 3);
                }
            }
        }
    }

    @Override
    public Iterator<int[]> validAssignments(int partition) {
        return new AsgnIterator(state[partition], encodedFsa);
    }
    
    private static class AsgnIterator implements Iterator<int[]> {
        int i = 0;
        int j = 0;
        int k = 0;
        int l = 0;
        
        final int[][][][] state;
        final int numMethods;
        final FSA encodedFsa;

        public AsgnIterator(int[][][][] state, FSA encodedFsa) {
            this.state = state;
            this.numMethods = state.length;
            this.encodedFsa = encodedFsa;
            
            nextMatch();
        }
        
        /**
         * Advances before testing, so the tuple just returned is not yielded again. It then skips
         * any tuple where one of the six index pairs is equal, or whose state is not accepting.
         */
        private void nextMatch() {
            advance();
            while (i < numMethods && j < numMethods && k < numMethods
                    && (i == j || i == k || i == l || j == k || j == l || k == l
                    || !encodedFsa.isAccepting(state[i][j][k][l]))) {
                advance();
            }
        }
        
        /**
         * Odometer increment with l fastest, so tuples come out in lexicographic order. When i
         * reaches numMethods, the walk is over.
         */
        private void advance() {
            if (++l == numMethods) {
                l = 0;
                if (++k == numMethods) {
                    k = 0;
                    if (++j == numMethods) {
                        j = 0;
                        ++i;
                    }
                }
            }
        }
        
        @Override
        public boolean hasNext() {
            return i < numMethods && j < numMethods && k < numMethods && l < numMethods;
        }

        @Override
        public int[] next() {
            if (!hasNext()) throw new NoSuchElementException();
            
            // A freshly allocated array on every call, holding the indices in tuple order.
            int[] toReturn = new int[] {i,j,k,l};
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
