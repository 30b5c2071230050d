package com.valradex.packet;

/**
 * What every client callback hears: the connection went away without being asked to.
 */
public interface MqttListener
{
    void onConnectionLost();
}
