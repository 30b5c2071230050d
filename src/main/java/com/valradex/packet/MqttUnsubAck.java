/*
 * Type 11 message that carries only a message id, read at the given offset and written big-endian.
 */
package com.valradex.packet;

public class MqttUnsubAck extends MqttWireMessage {
    public MqttUnsubAck() {
        this.setType((short)11);
    }

    public MqttUnsubAck(final byte[] array, final int messageId) {
        super(array);
        this.setType((short)11);
        this.setMessageId(MqttCodec.readMessageId(array, messageId));
    }

    @Override
    public void accept(final MqttWireVisitor mqttWireVisitor) {
        mqttWireVisitor.visit(this);
    }

    @Override
    public byte[] toBytes() {
        this.buffer = new byte[3];
        // The base header forces QoS 1 for type 11, so id 7 encodes as 0xB2 0x02 0x00 0x07.
        this.buffer[0] = super.toBytes()[0];
        final int messageId = this.getMessageId();
        this.buffer[1] = (byte)(messageId / 256);
        this.buffer[2] = (byte)(messageId % 256);
        this.encodeRemainingLength();
        return this.buffer;
    }
}
