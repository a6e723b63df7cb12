package edu.bramebex.bddminer.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Disjoint sets over elements. Elements and classes keep the order in which the elements were
 * first seen, so the same unions give the same classes in the same order.
 */
public class UnionFind<T> {

    private final Map<T, T> parent = new LinkedHashMap<>();

    /**
     * Merges the classes of a and b; an element not seen before starts a class of its own.
     */
    public void union(T a, T b) {
        T rootA = find(a);
        T rootB = find(b);
        if (!rootA.equals(rootB))
            parent.put(rootB, rootA);
    }

    private T find(T element) {
        T current = parent.get(element);
        if (current == null) {
            parent.put(element, element);
            return element;
        }
        while (!current.equals(parent.get(current)))
            current = parent.get(current);
        // path compression: point the element straight at its root
        parent.put(element, current);
        return current;
    }

    public List<Set<T>> allEquivalenceClasses() {
        Map<T, Set<T>> classes = new LinkedHashMap<>();
        for (T element : new ArrayList<>(parent.keySet())) {
            T root = find(element);
            Set<T> equivalenceClass = classes.get(root);
            if (equivalenceClass == null) {
                equivalenceClass = new LinkedHashSet<>();
                classes.put(root, equivalenceClass);
            }
            equivalenceClass.add(element);
        }
        return new ArrayList<>(classes.values());
    }
}
