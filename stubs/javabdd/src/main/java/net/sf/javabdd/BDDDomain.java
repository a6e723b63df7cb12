/*
 * Stand-in for JavaBDD (net.sf.javabdd over the native BuDDy library), which no registry serves
 * here. It holds only the members this project calls and hands each one on to the pure-Java
 * JFactory of com.github.javabdd.
 */
package net.sf.javabdd;

/**
 * A finite domain of values 0..size-1, encoded in binary over its own variables.
 */
public class BDDDomain {
    final com.github.javabdd.BDDDomain domain;

    BDDDomain(com.github.javabdd.BDDDomain domain) {
        this.domain = domain;
    }

    public BDD ithVar(int value) {
        return new BDD(domain.ithVar(value));
    }

    /**
     * The values lo..hi, both included. Built here from the domain's bits, since
     * com.github.javabdd 1.0.1's own varRange ignores lo and throws when hi sets every bit.
     */
    public BDD varRange(int lo, int hi) {
        com.github.javabdd.BDDFactory factory = domain.getFactory();
        int[] vars = domain.vars(); // least significant bit first
        com.github.javabdd.BDD atLeast = factory.one();
        com.github.javabdd.BDD atMost = factory.one();
        // From the lowest bit up, each step compares the bits seen so far with those of lo and hi.
        for (int i = 0; i < vars.length; i++) {
            com.github.javabdd.BDD bit = factory.ithVar(vars[i]);
            atLeast = ((lo >> i) & 1) == 1 ? bit.andWith(atLeast) : bit.orWith(atLeast);
            com.github.javabdd.BDD noBit = factory.nithVar(vars[i]);
            atMost = ((hi >> i) & 1) == 1 ? noBit.orWith(atMost) : noBit.andWith(atMost);
        }
        return new BDD(atLeast.andWith(atMost));
    }

    public BDDVarSet set() {
        return new BDDVarSet(domain.set());
    }

    public BDD buildEquals(BDDDomain that) {
        return new BDD(domain.buildEquals(that.domain));
    }

    /**
     * Relates this domain's value v to that domain's value v + value, modulo the bit width.
     */
    public BDD buildAdd(BDDDomain that, int value) {
        return new BDD(domain.buildAdd(that.domain, value));
    }
}
