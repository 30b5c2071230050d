/*
 * Type 5 message that holds only a message id: it is parsed at the supplied offset and serialized
 * as two big-endian bytes.
 */
package com.valradex.packet;

public class MqttPubRec extends MqttWireMessage {
    public MqttPubRec() {
        this.setType((short)5);
    }

    public MqttPubRec(final byte[] array, final int messageId) {
        super(array);
        this.setType((short)5);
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
        // Id 1 gives 0x50 0x02 0x00 0x01; an id above 65535 keeps only its low 16 bits.
        this.buffer[1] = (byte)(messageId / 256);
        this.buffer[2] = (byte)(messageId % 256);
        this.encodeRemainingLength();
        return this.buffer;
    }
}
