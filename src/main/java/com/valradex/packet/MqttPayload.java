/*
 * Wraps a byte array; getBytes returns the same reference that was passed in, with no copying.
 */
package com.valradex.packet;

public class MqttPayload {
    private byte[] bytes = null;

    public MqttPayload(final byte[] bytes) {
        this.bytes = bytes;
    }

    public byte[] getBytes() {
        return this.bytes;
    }
}
