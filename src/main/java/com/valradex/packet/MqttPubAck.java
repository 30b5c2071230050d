/*
 * Type 4 message that carries only a message id, read at the given offset and written back as two
 * big-endian bytes.
 */
package com.valradex.packet;

public class MqttPubAck extends MqttWireMessage {
    public MqttPubAck() {
        this.setType((short)4);
    }

    public MqttPubAck(final byte[] array, final int messageId) {
        super(array);
        this.setType((short)4);
        this.setMessageId(MqttCodec.readMessageId(array, messageId));
    }

    @Override
    public void accept(final MqttWireVisitor mqttWireVisitor) {
        mqttWireVisitor.visit(this);
    }

    @Override
    public byte[] toBytes() {
        this.buffer = new byte[3];
        this.buffer[0] = super.toBytes()[0];
        final int messageId = this.getMessageId();
        // Only the low 16 bits of a non-negative id survive; id 300 gives 0x40 0x02 0x01 0x2C.
        this.buffer[1] = (byte)(messageId / 256);
        this.buffer[2] = (byte)(messageId % 256);
        this.encodeRemainingLength();
        return this.buffer;
    }
}
