/*
 * Hands one shared BuDDy factory to every engine: acquire builds it on the first reference and
 * counts each later caller, and release counts down and shuts it down at zero. Both are
 * synchronized and check the invariant before and after, so each acquire needs exactly one
 * matching release.
 */
package edu.bramebex.bddminer.engine.bdd;

import net.sf.javabdd.BDDFactory;
import net.sf.javabdd.BuDDyFactory;

/**
 * Reference-counted holder for the shared BuDDy factory.
 */
class BuddyFactoryWrapper {
    private static BDDFactory instance = null;
    private static int refcount = 0;

    private BuddyFactoryWrapper() {}

    public static synchronized BDDFactory acquire() {
        invariant();

        if (refcount == 0) {
            // Built only when no reference is held; later callers get this same factory.
            instance = BuDDyFactory.init(  1*1000*1000,
                                            500*1000);
            instance.setCacheRatio(3.0d);
        }

        ++refcount;

        invariant();

        return instance;
    }

    public static synchronized void release() {
        invariant();

        --refcount;
        if (refcount == 0) {
            instance.done();
            instance = null;
        }

        invariant();
    }

    private static void invariant() {
        if (refcount < 0)
            throw new RuntimeException("Reference count is < 0");

        // A factory must exist exactly while the count is positive.
        if ((refcount == 0 && instance != null) ||
            (refcount > 0 && instance == null))
            throw new RuntimeException("Invariant violated");
    }
}
