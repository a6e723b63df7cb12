/*
 * Stand-in for JavaBDD (net.sf.javabdd over the native BuDDy library), which no registry serves
 * here. It holds only the members this project calls and hands each one on to the pure-Java
 * JFactory of com.github.javabdd.
 */
package net.sf.javabdd;

/**
 * A set of BDD variables, used to quantify and to iterate.
 */
public class BDDVarSet {
    final com.github.javabdd.BDDVarSet set;

    BDDVarSet(com.github.javabdd.BDDVarSet set) {
        this.set = set;
    }

    public BDDVarSet union(BDDVarSet that) {
        return new BDDVarSet(set.union(that.set));
    }

    public void free() {
        set.free();
    }
}
