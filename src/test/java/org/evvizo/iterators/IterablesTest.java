/*
 * Tests the iterable helpers by collecting their elements with Iterables.copyTo. FilteredIterable
 * keeps what an overridden keep accepts, and ExtendedIterable chains parts given as arguments, as
 * a list of parts, or as one iterable followed by a single value.
 */
package org.evvizo.iterators;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class IterablesTest {

	@Test
	public void filteredIterableDropsWhatKeepRejects() {
		// An anonymous subclass supplies keep; here it accepts odd values only.
		Iterable<Integer> odd = new FilteredIterable<Integer>(Arrays.asList(1, 2, 3, 4, 5, 6)) {
			@Override
			public boolean keep(Integer value) {
				return value % 2 == 1;
			}
		};
		// copyTo fills the given list and returns it, so the result can be compared directly.
		assertEquals(Arrays.asList(1, 3, 5), Iterables.copyTo(odd, new ArrayList<Integer>()));
		// each iteration starts a new pass over the source
		assertEquals(Arrays.asList(1, 3, 5), Iterables.copyTo(odd, new ArrayList<Integer>()));
	}

	@Test
	public void extendedIterableChainsItsPartsSkippingEmptyOnes() {
		List<Integer> empty = Collections.emptyList();
		// The same empty list appears twice, in the middle, and leaves no gap in the output.
		Iterable<Integer> chained = new ExtendedIterable<Integer>(Arrays.asList(1, 2), empty,
				Arrays.asList(3), empty, Arrays.asList(4, 5));
		assertEquals(Arrays.asList(1, 2, 3, 4, 5), Iterables.copyTo(chained, new ArrayList<Integer>()));

		List<List<Integer>> parts = Arrays.asList(empty, Arrays.asList(6), Arrays.asList(7));
		// When the parts come as one list, a leading empty part is skipped as well.
		assertEquals(Arrays.asList(6, 7),
				Iterables.copyTo(new ExtendedIterable<Integer>(parts), new ArrayList<Integer>()));
		// An iterable followed by a plain value yields the value last.
		assertEquals(Arrays.asList(1, 8),
				Iterables.copyTo(new ExtendedIterable<Integer>(Arrays.asList(1), 8), new ArrayList<Integer>()));
	}
}
