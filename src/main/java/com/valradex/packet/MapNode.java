/*
 * Singly linked chain entry with a long key, an Object value and the next entry; matches compares
 * keys by primitive equality.
 */
package com.valradex.packet;

/**
 * Chain node of LongHashMap.
 */
public class MapNode
{
    public long key;
    public MapNode next;
    public Object value;

    public MapNode(final long key, final MapNode next, final Object value) {
        this.key = key;
        this.next = next;
        this.value = value;
    }

    public boolean matches(final long key) {
        return this.key == key;
    }
}
