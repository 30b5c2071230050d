/*
 * Hash map from primitive long keys to objects, chaining MapNode lists in a power-of-two table.
 * put doubles the table once the count passes three quarters of capacity, and remove halves it
 * when the table grows sparse; both retry on the resized table. Removed nodes may be parked on a
 * free list that newEntry uses before it allocates.
 */
package com.valradex.packet;

public class LongHashMap
{
    private int entryCount;
    private MapNode freeList = null;
    private int freeCount = 0;
    public int capacity;
    private int threshold;
    /**
     * Static, so every constructor call overwrites it for all maps; remove compares against it
     * when deciding whether to shrink.
     */
    private static int minCapacity;
    /**
     * Its length always equals capacity, and the index mask capacity - 1 relies on that.
     */
    public MapNode[] table;

    public LongHashMap()
    {
        this(101);
    }

    public LongHashMap(int required_capacity) {
        this.entryCount = 0;
        // The default of 101 becomes 128, which gives a threshold of 96.
        this.capacity = tableSizeFor(required_capacity);
        minCapacity = this.capacity;
        this.threshold = this.capacity * 3 / 4;
        this.table = new MapNode[this.capacity];
    }

    // Smallest power of two, at least 4, that is not below the requested size.
    private int tableSizeFor(final int requested) {
        int size = 2;
        do {
            size *= 2;
        } while (size < requested);
        return size;
    }

    // Reuses a node from the free list when one is available.
    private MapNode newEntry(final long key, final MapNode next, final Object value) {
        MapNode newNode;
        if (this.freeList != null) {
            newNode = this.freeList;
            this.freeList = this.freeList.next;
            --this.freeCount;
            newNode.key = key;
            newNode.next = next;
            newNode.value = value;
        }
        else {
            newNode = new MapNode(key, next, value);
        }
        return newNode;
    }

    private void rehash(final int capacity) {
        // Callers update this.capacity first and pass the old size, so the new table gets the new
        // size while the loop walks the old one. Nodes are relinked, not copied, and each chain
        // comes out reversed.
        final MapNode[] table = this.table;
        final MapNode[] table2 = this.table = new MapNode[this.capacity];
        for (int n = 0; n < capacity; ++n) {
            MapNode next;
            for (MapNode node = table[n]; node != null; node = next) {
                next = node.next;
                final int index = (int)((node.key ^ node.key >>> 32) & this.capacity - 1);
                node.next = table2[index];
                table2[index] = node;
            }
        }
    }

    public Object put(final long key, Object o) {
            // Checked before every put, updates included: with capacity 128, the put that finds 97
            // entries doubles the table to 256 (threshold 192) and then recurses.
            if (this.entryCount > this.threshold) {
                final int capacity = this.capacity;
                this.capacity <<= 1;
                this.threshold = this.capacity * 3 / 4;
                this.rehash(capacity);
                return this.put(key, o);
            }
            // XOR folds the high 32 bits into the low ones before masking, so keys that differ
            // only above bit 31 still spread across buckets.
            final int index = (int) ((key >>> 32 ^ key) & this.capacity - 1);
            final MapNode node = this.table[index];
            if (node == null) {
                this.table[index] = this.newEntry(key, null, o);
                ++this.entryCount;
                return null;
            }
            MapNode current = node;
            while (current != null) {
                if (current.matches(key)) {
                    final Object previous = current.value;
                    current.value = o;
                    return previous;
                }
                current = current.next;
            }
            this.table[index] = this.newEntry(key, node, o);
            ++this.entryCount;
            return null;
    }

    /**
     * Only the buckets and the count are reset; capacity, threshold and the free list stay as they
     * were.
     */
    public void clear() {
        for (int n = 0; n < this.capacity; ++n) {
            this.table[n] = null;
        }
        this.entryCount = 0;
    }

    public boolean containsKey(final long key) {
            // A key mapped to null is reported as absent, since get returns null in both cases.
            return this.get(key) != null;
    }

    public int size() {
        return this.entryCount;
    }

    public Object get(final long key) {
            final int index = (int) ((key >>> 32 ^ key) & this.capacity - 1);
            Object value = null;
            for (MapNode node = this.table[index]; node != null; node = node.next) {
                if (node.matches(key)) {
                    value = node.value;
                    break;
                }
            }
            return value;
    }

    public Object remove(final long key) {
            Object o = null;
            // Shrinks only when the count is below a quarter of the threshold and at least twice
            // minCapacity: with minCapacity 128 and capacity 2048 (threshold 1536), counts from
            // 256 to 383 halve the table to 1024.
            if (this.entryCount < this.threshold / 4 && this.entryCount >= minCapacity << 1) {
                final int capacity = this.capacity;
                this.capacity >>= 1;
                this.threshold = this.capacity * 3 / 4;
                this.rehash(capacity);
                return this.remove(key);
            }
            final int index = (int) ((key >>> 32 ^ key) & this.capacity - 1);
            MapNode node = this.table[index];
            MapNode previous = null;
            while (node != null) {
                if (node.matches(key)) {
                    if (previous == null) {
                        this.table[index] = node.next;
                    }
                    else {
                        previous.next = node.next;
                    }
                    --this.entryCount;
                    // Parked nodes are capped at an eighth of the remaining entries, and the
                    // removed value is still returned either way.
                    if (this.freeCount < this.entryCount / 8) {
                        node.next = this.freeList;
                        this.freeList = node;
                        ++this.freeCount;
                    }
                    return node.value;
                }
                previous = node;
                node = node.next;
            }
            return o;
    }
}
