package com.valradex.packet;

public class MqttSubAck extends MqttWireMessage {
    public byte[] grantedQos;

    public MqttSubAck() {
        this.setType((short)9);
    }

    /**
     * The int argument is the offset of the two-byte identifier; one granted QoS byte per topic
     * follows it to the end of the array.
     */
    public MqttSubAck(final byte[] array, final int messageId) {
        super(array);
        this.setType((short)9);
        this.setMessageId(MqttCodec.readMessageId(array, messageId));
        this.grantedQos = MqttCodec.sliceBytes(array, messageId + 2, array.length - (messageId + 2));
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
        this.buffer[1] = (byte)(messageId / 256);
        this.buffer[2] = (byte)(messageId % 256);
        this.buffer = MqttCodec.concat(this.buffer, this.grantedQos);
        this.encodeRemainingLength();
        return this.buffer;
    }
}
