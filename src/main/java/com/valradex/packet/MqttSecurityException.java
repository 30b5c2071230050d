/*
 * MqttException subtype with no state of its own, taking an optional message.
 */
package com.valradex.packet;

public class MqttSecurityException extends MqttException {
    public MqttSecurityException() {
    }

    public MqttSecurityException(final String s) {
        super(s);
    }
}
