/*
 * Stand-in for JavaBDD (net.sf.javabdd over the native BuDDy library), which no registry serves
 * here. It holds only the members this project calls and hands each one on to the pure-Java
 * JFactory of com.github.javabdd.
 */
package net.sf.javabdd;

import java.math.BigInteger;

/**
 * A binary decision diagram. The *With methods consume their argument and return the result in
 * place of this BDD; free() releases a BDD, which must happen once only.
 */
public class BDD {
    final com.github.javabdd.BDD bdd;

    BDD(com.github.javabdd.BDD bdd) {
        this.bdd = bdd;
    }

    public BDD id() {
        return new BDD(bdd.id());
    }

    public BDD not() {
        return new BDD(bdd.not());
    }

    public BDD andWith(BDD that) {
        return new BDD(bdd.andWith(that.bdd));
    }

    public BDD orWith(BDD that) {
        return new BDD(bdd.orWith(that.bdd));
    }

    public BDD exist(BDDVarSet vars) {
        return new BDD(bdd.exist(vars.set));
    }

    public BDD relprod(BDD that, BDDVarSet vars) {
        return new BDD(bdd.relprod(that.bdd, vars.set));
    }

    public BDD replaceWith(BDDPairing pairing) {
        return new BDD(bdd.replaceWith(pairing.pairing));
    }

    public BDDIterator iterator(BDDVarSet vars) {
        return new BDDIterator(bdd.iterator(vars.set));
    }

    public void free() {
        bdd.free();
    }

    /**
     * Walks the satisfying assignments of a BDD over a set of variables.
     */
    public static class BDDIterator {
        private final com.github.javabdd.BDD.BDDIterator iterator;

        BDDIterator(com.github.javabdd.BDD.BDDIterator iterator) {
            this.iterator = iterator;
        }

        public boolean hasNext() {
            return iterator.hasNext();
        }

        /**
         * One value per domain of the factory, in domain order; null for a domain outside the
         * iterated variables.
         */
        public BigInteger[] nextTuple() {
            return iterator.nextTuple();
        }
    }
}
