/*
 * MqttException subtype with no state of its own, built with or without a message.
 */
package com.valradex.packet;

public class MqttConnectException extends MqttException {
    public MqttConnectException() {
    }

    public MqttConnectException(final String s) {
        super(s);
    }
}
