/*
 * Type 7 message whose whole body is the message id, decoded from the given offset and encoded
 * high byte first.
 */
package com.valradex.packet;

public class MqttPubComp extends MqttWireMessage {
    public MqttPubComp() {
        this.setType((short)7);
    }

    public MqttPubComp(final byte[] array, final int messageId) {
        super(array);
        this.setType((short)7);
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
        // Id 513 encodes as 0x70 0x02 0x02 0x01; bits of the id above bit 15 are not written.
        this.buffer[1] = (byte)(messageId / 256);
        this.buffer[2] = (byte)(messageId % 256);
        this.encodeRemainingLength();
        return this.buffer;
    }
}
