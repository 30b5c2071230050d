/*
 * Type 10 message that lists topic strings after a message id; parsing and encoding both place the
 * topics directly after the two id bytes.
 */
package com.valradex.packet;

import java.util.Vector;

public class MqttUnsubscribe extends MqttWireMessage {
    public String[] topics;

    public MqttUnsubscribe() {
        this.setType((short)10);
    }

    public MqttUnsubscribe(final byte[] array, final int messageId) {
        super(array);
        this.setType((short)10);
        this.setMessageId(MqttCodec.readMessageId(array, messageId));
        // The strings are read from two bytes past the offset, which skips the id.
        final Vector strings = MqttCodec.readStrings(array, messageId + 2);
        final int size = strings.size();
        this.topics = new String[size];
        for (int i = 0; i < size; ++i) {
            this.topics[i] = strings.elementAt(i).toString();
        }
    }

    @Override
    public void accept(final MqttWireVisitor mqttWireVisitor) {
        mqttWireVisitor.visit(this);
    }

    @Override
    public byte[] toBytes() {
        this.buffer = new byte[3];
        // Type 10 forces QoS 1, so without retain or dup the header is 0xA2. topics must be
        // non-null here, and each encoded topic is appended in array order.
        this.buffer[0] = super.toBytes()[0];
        final int messageId = this.getMessageId();
        this.buffer[1] = (byte)(messageId / 256);
        this.buffer[2] = (byte)(messageId % 256);
        for (int i = 0; i < this.topics.length; ++i) {
            this.buffer = MqttCodec.concat(this.buffer, MqttCodec.encodeString(this.topics[i]));
        }
        this.encodeRemainingLength();
        return this.buffer;
    }
}
