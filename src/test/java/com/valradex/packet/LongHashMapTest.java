/*
 * Tests LongHashMap, keyed by primitive long. put returns the previous value or null, remove
 * returns the removed value or null, and entries stay reachable through repeated resizing.
 */
package com.valradex.packet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class LongHashMapTest {
	@Test
	public void putGetRemove() {
		LongHashMap map = new LongHashMap();
		// 4 and 0x100000005 share bucket 4 of the 128 slots.
		assertNull(map.put(4L, "four"));
		assertNull(map.put(0x100000005L, "big"));
		assertEquals("four", map.get(4L));
		assertEquals("big", map.get(0x100000005L));
		// Replacing a key returns the old value and leaves the size unchanged.
		assertEquals("four", map.put(4L, "FOUR"));
		assertEquals(2, map.size());

		assertEquals("FOUR", map.remove(4L));
		assertNull(map.get(4L));
		assertEquals("big", map.get(0x100000005L));
		assertNull(map.remove(4L));
		assertFalse(map.containsKey(4L));
		assertEquals(1, map.size());
	}

	@Test
	public void growsAndShrinksKeepingEntries() {
		// A capacity of 4 makes the 1000 inserts force repeated growth.
		LongHashMap map = new LongHashMap(4);
		for (long k = 0; k < 1000; k++) {
			map.put(k * 7919, k);
		}
		for (long k = 0; k < 1000; k++) {
			assertEquals(k, map.get(k * 7919));
		}
		for (long k = 0; k < 990; k++) {
			assertEquals(k, map.remove(k * 7919));
		}
		assertEquals(10, map.size());
		assertEquals(999L, map.get(999 * 7919L));
	}
}
