/*
 * Checks how javaPartitioning turns a dotted name into a partition key. Level 0 drops the last
 * segment, each further level drops one more, and stripping past the first segment gives the empty
 * key, which NONE also gives here.
 */
package edu.bramebex.bddminer;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PartitioningStrategyTest {

    @Test
    public void javaPartitioningStripsOneSegmentPerLevel() {
        assertEquals("java.util.List", PartitioningStrategy.javaPartitioning(0).getKey("java.util.List.add"));
        assertEquals("java.util", PartitioningStrategy.javaPartitioning(1).getKey("java.util.List.add"));
        assertEquals("", PartitioningStrategy.javaPartitioning(3).getKey("java.util.List.add"));
        // A name with no dot stays whole at level 0.
        assertEquals("open", PartitioningStrategy.javaPartitioning(0).getKey("open"));
        assertEquals("", PartitioningStrategy.javaPartitioning(1).getKey("List.add"));
        assertEquals("", PartitioningStrategy.NONE.getKey("java.util.List.add"));
    }
}
