/*
 * Stand-in for JavaBDD (net.sf.javabdd over the native BuDDy library), which no registry serves
 * here. It holds only the members this project calls and hands each one on to the pure-Java
 * JFactory of com.github.javabdd.
 */
package net.sf.javabdd;

import com.github.javabdd.JFactory;

/**
 * The factory that JavaBDD backs with BuDDy; here a pure-Java JFactory does the work.
 */
public class BuDDyFactory extends BDDFactory {
    public static final com.github.javabdd.BDDFactory.ReorderMethod REORDER_WIN2ITE =
            com.github.javabdd.BDDFactory.REORDER_WIN2ITE;

    private BuDDyFactory(com.github.javabdd.BDDFactory factory) {
        super(factory);
    }

    public static BDDFactory init(int nodenum, int cachesize) {
        return new BuDDyFactory(JFactory.init(nodenum, cachesize));
    }
}
