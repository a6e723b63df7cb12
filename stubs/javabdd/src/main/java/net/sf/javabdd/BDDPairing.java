/*
 * Stand-in for JavaBDD (net.sf.javabdd over the native BuDDy library), which no registry serves
 * here. It holds only the members this project calls and hands each one on to the pure-Java
 * JFactory of com.github.javabdd.
 */
package net.sf.javabdd;

/**
 * A renaming of variables from one domain to another, applied by BDD.replaceWith.
 */
public class BDDPairing {
    final com.github.javabdd.BDDPairing pairing;

    BDDPairing(com.github.javabdd.BDDPairing pairing) {
        this.pairing = pairing;
    }
}
