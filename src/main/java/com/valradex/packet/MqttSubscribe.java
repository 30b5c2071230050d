/*
 * Type 8 message that lists topics with one QoS byte per topic. Parsing reads the message id at
 * the offset and the topic entries after it. Encoding writes the id and then appends each encoded
 * topic, handing its QoS to MqttCodec.appendQos.
 */
package com.valradex.packet;

import java.util.Vector;

public class MqttSubscribe extends MqttWireMessage {
    public byte[] qosLevels;
    public String[] topics;

    public MqttSubscribe() {
        this.setType((short)8);
    }

    public MqttSubscribe(final byte[] array, final int messageId) {
        super(array);
        this.setType((short)8);
        this.setMessageId(MqttCodec.readMessageId(array, messageId));
        // The topic entries are sliced from two bytes past the offset, which skips the id.
        final Vector topics = MqttCodec.readTopics(MqttCodec.sliceBytes(array, messageId + 2, array.length - (messageId + 2)));
        final int size = topics.size();
        this.qosLevels = new byte[size];
        this.topics = new String[size];
        for (int i = 0; i < size; ++i) {
            final String string = topics.elementAt(i).toString();
            // Each element's text ends in a single QoS digit: "a/b1" splits into topic "a/b" and
            // QoS 1. A non-digit last character makes Character.digit return -1.
            this.topics[i] = string.substring(0, string.length() - 1);
            this.qosLevels[i] = (byte)Character.digit(string.charAt(string.length() - 1), 10);
        }
    }

    @Override
    public void accept(final MqttWireVisitor mqttWireVisitor) {
        mqttWireVisitor.visit(this);
    }

    @Override
    public byte[] toBytes() {
        this.buffer = new byte[3];
        // Type 8 forces QoS 1, so the header starts at 0x82. topics must be set before this call,
        // and an empty array encodes only the id.
        this.buffer[0] = super.toBytes()[0];
        final int messageId = this.getMessageId();
        this.buffer[1] = (byte)(messageId / 256);
        this.buffer[2] = (byte)(messageId % 256);
        for (int i = 0; i < this.topics.length; ++i) {
            final byte[] encodeString = MqttCodec.encodeString(this.topics[i]);
            final byte[] joined = MqttCodec.concat(this.buffer, encodeString);
            final int length = this.buffer.length;
            // The position passed is the old buffer length plus the encoded topic length, which is
            // the end of joined.
            this.buffer = MqttCodec.appendQos(joined, 0, encodeString.length + length, this.qosLevels, i, 1);
        }
        this.encodeRemainingLength();
        return this.buffer;
    }
}
