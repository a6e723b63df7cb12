/*
 * Holds two values in public final fields; callers build one only through the static of factory,
 * since the constructor is private.
 */
package edu.bramebex.bddminer.util;

/**
 * An immutable pair of values.
 */
public class Pair<A, B> {
    public final A first;
    public final B second;

    private Pair(A first, B second) {
        this.first = first;
        this.second = second;
    }

    public static <A, B> Pair<A, B> of(A first, B second) {
        return new Pair<>(first, second);
    }
}
