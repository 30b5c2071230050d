/*
 * MqttException subtype with no state of its own, taking an optional message.
 */
package com.valradex.packet;

public class MqttPersistenceException extends MqttException {
    public MqttPersistenceException() {
    }

    public MqttPersistenceException(final String s) {
        super(s);
    }
}
