/*
 * Listener extension with three callbacks, each taking an int and one also taking a byte array.
 */
package com.valradex.packet;

public interface MqttCallback extends MqttListener
{
    void onAck(final int p0);

    void onMessage(final int p0, final byte[] p1);

    void onComplete(final int p0);
}
