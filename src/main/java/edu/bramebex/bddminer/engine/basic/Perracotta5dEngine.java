/*
 * Records, for every ordered 5-tuple of distinct methods in each partition, the FSA state reached
 * when each event of the method in tuple position p is fed as symbol p, while events of methods
 * outside the tuple are ignored. process advances all tuples containing one method.
 * validAssignments yields, lazily and in lexicographic order, the tuples whose state is accepting.
 * The iterator reads the live array, so further process calls during iteration change its results.
 * Nothing is reset between traces.
 */
package edu.bramebex.bddminer.engine.basic;

import edu.bramebex.bddminer.engine.FSA;
import edu.bramebex.bddminer.engine.MinerEngine;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class Perracotta5dEngine extends MinerEngine {

    /**
     * Indexed [partition] and then five method indices. Cells grow with the fifth power of the
     * method count, so 10 methods already need 100,000 ints per partition.
     */
    public final int[][][][][][] state;

    public Perracotta5dEngine(FSA toMine, int[] dimensions) {
        super(toMine, dimensions);

        // Create 5d state
        state = new int[dimensions.length][][][][][];
        for (int i = 0; i < state.length; i++) {
            int size = dimensions[i];
            state[i] = new int[size][size][size][size][size];
        }

        // Clear state
        for (int[][][][][] partition : state) {
            int dim = partition.length;
            for (int i = 0; i < dim; i++) {
                for (int j = 0; j < dim; j++) {
                    for (int k = 0; k < dim; k++) {
                        for (int l = 0; l < dim; l++) {
                            for (int m = 0; m < dim; m++) {
                                // Every cell starts at the FSA start state, including cells with
                                // repeated indices that are never reported.
                                partition[i][j][k][l][m] = toMine.getStart();
                            }
                        }
                    }
                }
            }
        }

    }

    @Override
    public void process(int partition, int methodnum) {
        int[][][][][] current = state[partition];

        // Walks the other four coordinates. The line for position p steps the cells with methodnum
        // at p using symbol p, so a tuple of distinct indices gets exactly one step per call.
        for (int i = 0; i < current.length; i++) {
            for (int j = 0; j < current.length; j++) {
                for (int k = 0; k < current.length; k++) {
                    for (int l = 0; l < current.length; l++) {

                        current[methodnum][i][j][k][l] = encodedFsa.getNext(current[methodnum][i][j][k][l], 0);
                        current[i][methodnum][j][k][l] = encodedFsa.getNext(current[i][methodnum][j][k][l], 1);
                        current[i][j][methodnum][k][l] = encodedFsa.getNext(current[i][j][methodnum][k][l], 2);
                        current[i][j][k][methodnum][l] = encodedFsa.getNext(current[i][j][k][methodnum][l], 3);
                        current[i][j][k][l][methodnum] = encodedFsa.getNext(current[i][j][k][l][methodnum], 4);
                    }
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
        int m = 0;

        final int[][][][][] state;
        final int numMethods;
        final FSA encodedFsa;

        public AsgnIterator(int[][][][][] state, FSA encodedFsa) {
            this.state = state;
            this.numMethods = state.length;
            this.encodedFsa = encodedFsa;

            nextMatch();
        }

        /**
         * Steps once before testing so the previous result is not repeated. It then skips tuples
         * where any of the ten index pairs match or whose state is not accepting. The walk ends
         * when advance carries into i and i reaches numMethods.
         */
        private void nextMatch() {
            advance();
            while (i < numMethods && j < numMethods && k < numMethods
                    && (i == j || i == k || i == l || i == m || j == k || j == l || j == m
                    || k == l || k == m || l == m
                    || !encodedFsa.isAccepting(state[i][j][k][l][m]))) {
                advance();
            }
        }

        /**
         * Odometer increment with m fastest. Each lower index resets to 0 when it reaches
         * numMethods and carries one into the next index.
         */
        private void advance() {
            if (++m == numMethods) {
                m = 0;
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
        }

        @Override
        public boolean hasNext() {
            return i < numMethods && j < numMethods && k < numMethods && l < numMethods;
        }

        @Override
        public int[] next() {
            if (!hasNext()) {
                throw new NoSuchElementException();
            }

            // A new array per call, so a caller may keep or change it without affecting the
            // iterator.
            int[] toReturn = new int[]{i, j, k, l, m};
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
