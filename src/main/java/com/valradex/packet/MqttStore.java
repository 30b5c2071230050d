/*
 * Storage contract with int keys and byte-array values, string properties, bulk retrieval of keys
 * and values as arrays of byte arrays, and close.
 */
package com.valradex.packet;

public interface MqttStore
{
    void close();

    void remove(final int p0);

    void put(final int p0, final byte[] p1);

    void setProperty(final String p0, final String p1);

    void clear();

    void discard(final int p0);

    void add(final int p0, final byte[] p1);

    void replace(final int p0, final byte[] p1);

    byte[][] getKeys();

    byte[][] getValues();
}
