/*
 * Stand-in for JavaBDD (net.sf.javabdd over the native BuDDy library), which no registry serves
 * here. It holds only the members this project calls and hands each one on to the pure-Java
 * JFactory of com.github.javabdd.
 */
package net.sf.javabdd;

/**
 * A factory of BDDs over numbered variables, grouped into finite domains.
 */
public class BDDFactory {
    final com.github.javabdd.BDDFactory factory;

    BDDFactory(com.github.javabdd.BDDFactory factory) {
        this.factory = factory;
    }

    public BDDDomain extDomain(int size) {
        return new BDDDomain(factory.extDomain(size));
    }

    /**
     * The new domains' variables are interleaved, as in JavaBDD.
     */
    public BDDDomain[] extDomain(int[] sizes) {
        com.github.javabdd.BDDDomain[] created = factory.extDomain(sizes);
        BDDDomain[] domains = new BDDDomain[created.length];
        for (int i = 0; i < created.length; i++) {
            domains[i] = new BDDDomain(created[i]);
        }
        return domains;
    }

    public BDDVarSet makeSet(BDDDomain[] domains) {
        com.github.javabdd.BDDDomain[] unwrapped = new com.github.javabdd.BDDDomain[domains.length];
        for (int i = 0; i < domains.length; i++) {
            unwrapped[i] = domains[i].domain;
        }
        return new BDDVarSet(factory.makeSet(unwrapped));
    }

    public BDDVarSet emptySet() {
        return new BDDVarSet(factory.emptySet());
    }

    public BDDPairing makePair(BDDDomain from, BDDDomain to) {
        return new BDDPairing(factory.makePair(from.domain, to.domain));
    }

    public BDD zero() {
        return new BDD(factory.zero());
    }

    public void addVarBlock(BDDVarSet vars, boolean fixed) {
        factory.addVarBlock(vars.set, fixed);
    }

    public void varBlockAll() {
        factory.varBlockAll();
    }

    public void autoReorder(com.github.javabdd.BDDFactory.ReorderMethod method) {
        factory.autoReorder(method);
    }

    public void enableReorder() {
        factory.enableReorder();
    }

    public double setCacheRatio(double ratio) {
        return factory.setCacheRatio(ratio);
    }

    /**
     * Frees the whole factory; no BDD made by it may be used afterwards.
     */
    public void done() {
        factory.done();
    }
}
