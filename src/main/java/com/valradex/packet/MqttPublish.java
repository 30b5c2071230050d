package com.valradex.packet;

public class MqttPublish extends MqttWireMessage {
    public String topic;

    public MqttPublish() {
        this.setType((short)3);
    }

    /**
     * The int argument is the offset of the topic string. A message id follows it only for QoS 1
     * and 2; the payload runs to the end of the array.
     */
    public MqttPublish(final byte[] array, final int offset) {
        super(array);
        this.setType((short)3);
        this.topic = MqttCodec.readString(array, offset);
        int position = offset + 2 + MqttCodec.readMessageId(array, offset);
        if (this.getQos() > 0) {
            this.setMessageId(MqttCodec.readMessageId(array, position));
            position += 2;
        }
        this.setPayload(MqttCodec.sliceBytes(array, position, array.length - position));
    }

    @Override
    public void accept(final MqttWireVisitor mqttWireVisitor) {
        mqttWireVisitor.visit(this);
    }

    /**
     * Header and topic (and id); the remaining length counts the payload, which the sender writes
     * after these bytes.
     */
    @Override
    public byte[] toBytes() {
        this.buffer = MqttCodec.concat(super.toBytes(), MqttCodec.encodeString(this.topic));
        if (this.getQos() > 0) {
            final int messageId = this.getMessageId();
            this.buffer = MqttCodec.concat(this.buffer, new byte[] { (byte)(messageId / 256), (byte)(messageId % 256) });
        }
        this.encodeRemainingLength();
        return this.buffer;
    }
}
