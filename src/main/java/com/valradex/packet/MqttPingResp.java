/*
 * Header-only type 13 message; the array constructor takes the flags from the first byte and
 * ignores its offset argument.
 */
package com.valradex.packet;

public class MqttPingResp extends MqttWireMessage {
    public MqttPingResp() {
        this.setType((short)13);
    }

    public MqttPingResp(final byte[] array, final int n) {
        super(array);
        this.setType((short)13);
    }

    @Override
    public void accept(final MqttWireVisitor mqttWireVisitor) {
        mqttWireVisitor.visit(this);
    }

    @Override
    public byte[] toBytes() {
        (this.buffer = new byte[1])[0] = super.toBytes()[0];
        // With a remaining length of zero, the default encoding is 0xD0 0x00.
        this.encodeRemainingLength();
        return this.buffer;
    }
}
