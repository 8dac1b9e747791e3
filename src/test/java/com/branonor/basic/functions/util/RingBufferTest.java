/*
 * Checks RingBuffer over four aggregates indexed 1 to 4. Demand is served in priority order
 * starting from the leader, aggregates in error are skipped, and the two rotations renumber the
 * priorities. Aggregate equality goes by index alone.
 */
package com.branonor.basic.functions.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class RingBufferTest {

	/**
	 * JUnit makes a new instance for each test, so every test starts from this buffer, with
	 * nothing in error and none rotated.
	 */
	private final RingBuffer buffer = new RingBuffer(new Aggregate[] {
			new Aggregate(1, 0, false), new Aggregate(2, 0, false), new Aggregate(3, 0, false),
			new Aggregate(4, 0, false) });

	@Test
	void demandIsServedFromTheLeaderSkippingAggregatesInError() {
		// Asking for 2 takes 1 and 2. With 2 in error, 3 takes its place, and leaving out 1 gives
		// 3 and 4.
		assertEquals(List.of(1, 2), indexes(buffer.getDemandedAggregates(2)));
		buffer.updateStatusErrorFor(2, true);
		assertTrue(buffer.getAggErrorStatus(2));
		assertEquals(List.of(1, 3), indexes(buffer.getDemandedAggregates(2)));
		assertEquals(List.of(3, 4), indexes(buffer.getDemandedAggregatesExcept(2, 1)));
	}

	@Test
	void rotationPassesAnAggregateInErrorAndRenumbersThePriorities() {
		buffer.updateStatusErrorFor(2, true);
		buffer.rotateLeading(Collections.emptyList());
		assertEquals(List.of(3, 4, 1), indexes(buffer.getDemandedAggregates(3)));
		// The array is indexed by aggregate index, with slot 0 unused at -1. After rotateLeading,
		// 3 leads and 2, which is in error, drops to last.
		assertArrayEquals(new int[] { -1, 3, 4, 1, 2 }, buffer.getCurrentPrioritiesOfAggregates());
		buffer.rotateFollowing(Collections.emptyList());
		// rotateFollowing keeps 3 in the lead and rotates the followers from 4, 1, 2 to 1, 2, 4.
		assertArrayEquals(new int[] { -1, 2, 3, 1, 4 }, buffer.getCurrentPrioritiesOfAggregates());
		// Two in priority order, leaving out 3 and skipping 2 in error, gives 1 and then 4.
		assertEquals(List.of(1, 4), indexes(buffer.getDemandedAggregatesExcept(2, 3)));
	}

	@Test
	void aggregatesWithTheSameIndexAreOneInAHashSet() {
		// Two aggregates with index 1 but different other fields collapse into one entry.
		assertEquals(1, new HashSet<>(List.of(new Aggregate(1, 5, false), new Aggregate(1, 9, true))).size());
	}

	private static List<Integer> indexes(List<Aggregate> aggregates) {
		return aggregates.stream().map(Aggregate::getIndex).collect(Collectors.toList());
	}
}
