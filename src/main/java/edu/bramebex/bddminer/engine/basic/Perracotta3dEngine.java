/*
 * Keeps, for every ordered triple of distinct methods in each partition, the FSA state reached by
 * feeding each event of the triple's first, second or third method as symbol 0, 1 or 2, ignoring
 * all other methods. process steps every triple containing the given method, and validAssignments
 * yields the triples whose state is accepting. State lives in one cube per partition and is never
 * reset between traces. The iterator reads that cube live, so process calls made during iteration
 * affect its output.
 */
package edu.bramebex.bddminer.engine.basic;

import edu.bramebex.bddminer.engine.FSA;
import edu.bramebex.bddminer.engine.MinerEngine;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class Perracotta3dEngine extends MinerEngine {

    /**
     * Indexed [partition][first][second][third]. A partition with 10 methods holds 1000 cells, and
     * each starts at the FSA start state.
     */
    public final int[][][][] state;

    public Perracotta3dEngine(FSA toMine, int[] dimensions) {
        super(toMine, dimensions);

        // Create 3d state
        state = new int[dimensions.length][][][];
        for (int i = 0; i < state.length; i++) {
            int size = dimensions[i];
            state[i] = new int[size][size][size];
        }

        // Clear state
        for (int[][][] partition : state) {
            int dim = partition.length;
            for (int i = 0; i < dim; i++) {
                for (int j = 0; j < dim; j++) {
                    for (int k = 0; k < dim; k++) {
                        partition[i][j][k] = toMine.getStart();
                    }
                }
            }
        }
    }

    @Override
    public void process(int partition, int methodnum) {
        int[][][] current = state[partition];

        // Only one of the three lines below touches a cell whose three indices are distinct, and
        // it uses the symbol equal to methodnum's position in that cell. Cells with repeated
        // indices may be stepped several times per call, but the iterator never reports them.
        for (int i = 0; i < current.length; i++) {
            for (int j = 0; j < current.length; j++) {

                current[methodnum][i][j] = encodedFsa.getNext(current[methodnum][i][j], 0);
                current[i][methodnum][j] = encodedFsa.getNext(current[i][methodnum][j], 1);
                // Example: process(p, 2) with i=0, j=1 steps [2][0][1] with symbol 0, [0][2][1]
                // with symbol 1 and [0][1][2] with symbol 2.
                current[i][j][methodnum] = encodedFsa.getNext(current[i][j][methodnum], 2);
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
        
        final int[][][] state;
        final int numMethods;
        final FSA encodedFsa;

        public AsgnIterator(int[][][] state, FSA encodedFsa) {
            this.state = state;
            this.numMethods = state.length;
            this.encodedFsa = encodedFsa;
            
            nextMatch();
        }
        
        /**
         * Moves past the current triple first, then keeps stepping while any two indices match or
         * the state is not accepting. With 3 methods, the first triple it can return is (0,1,2).
         */
        private void nextMatch() {
            advance();
            while (i < numMethods && j < numMethods && k < numMethods
                    && (i == j || j == k || i == k || !encodedFsa.isAccepting(state[i][j][k]))) {
                advance();
            }
        }
        
        /**
         * Odometer increment with k fastest. Once i reaches numMethods, the bound checks end the
         * walk.
         */
        private void advance() {
            if (++k == numMethods) {
                k = 0;
                if (++j == numMethods) {
                    j = 0;
                    ++i;
                }
            }
        }
        
        @Override
        public boolean hasNext() {
            return i < numMethods && j < numMethods && k < numMethods;
        }

        @Override
        public int[] next() {
            if (!hasNext()) throw new NoSuchElementException();
            
            // A new array on each call, so callers can keep it after the iterator moves on.
            int[] toReturn = new int[] {i,j,k};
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
