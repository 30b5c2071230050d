/*
 * Type 6 message whose body is a two-byte message id, read at the given offset.
 */
package com.valradex.packet;

public class MqttPubRel extends MqttWireMessage {
    public MqttPubRel() {
        this.setType((short)6);
    }

    public MqttPubRel(final byte[] array, final int messageId) {
        super(array);
        this.setType((short)6);
        this.setMessageId(MqttCodec.readMessageId(array, messageId));
    }

    @Override
    public void accept(final MqttWireVisitor mqttWireVisitor) {
        mqttWireVisitor.visit(this);
    }

    @Override
    public byte[] toBytes() {
        this.buffer = new byte[3];
        // The base header forces QoS 1 for type 6, so the first byte is 0x62 unless retain or dup
        // is set; id 258 gives 0x62 0x02 0x01 0x02.
        this.buffer[0] = super.toBytes()[0];
        final int messageId = this.getMessageId();
        this.buffer[1] = (byte)(messageId / 256);
        this.buffer[2] = (byte)(messageId % 256);
        this.encodeRemainingLength();
        return this.buffer;
    }
}
