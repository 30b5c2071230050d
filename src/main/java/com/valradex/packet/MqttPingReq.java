/*
 * Header-only type 12 message; the byte-array constructor reads the flags from the first byte and
 * does not use its offset.
 */
package com.valradex.packet;

public class MqttPingReq extends MqttWireMessage {
    public MqttPingReq() {
        this.setType((short)12);
    }

    public MqttPingReq(final byte[] array, final int n) {
        super(array);
        this.setType((short)12);
    }

    @Override
    public void accept(final MqttWireVisitor mqttWireVisitor) {
        mqttWireVisitor.visit(this);
    }

    @Override
    public byte[] toBytes() {
        (this.buffer = new byte[1])[0] = super.toBytes()[0];
        // The remaining length is 0, so the default encoding is 0xC0 0x00.
        this.encodeRemainingLength();
        return this.buffer;
    }
}
