/*
 * Base of every packet type: it holds the fixed-header fields and the message id, decodes them
 * from a received first byte, and encodes the header byte. Each subclass's toBytes sets buffer to
 * that header byte plus its body, then calls encodeRemainingLength, which inserts the length field
 * after byte 0.
 */
package com.valradex.packet;

public abstract class MqttWireMessage {
    private short type;
    private boolean retain;
    private boolean dup;
    private int messageId = 0;
    /**
     * Held by reference; encodeRemainingLength counts its length but never copies it into buffer.
     */
    private byte[] payload = null;
    private int remainingLength;
    private int qos;
    protected byte[] buffer;

    public MqttWireMessage() {
    }

    public MqttWireMessage(final byte[] array) {
        final byte b = array[0];
        this.type = extractType(b);
        this.retain = ((b & 0x1) != 0x0);
        // First-byte layout: type in bits 4–7, dup in bit 3, QoS in bits 1–2, retain in bit 0.
        this.dup = ((b >>> 3 & 0x1) != 0x0);
        this.qos = (b >>> 1 & 0x3);
    }

    protected static short extractType(final byte b) {
        // The byte is sign-extended to int before the shift, so the mask keeps only four bits:
        // 0x82 still yields 8.
        return (short)((b >>> 4) & 0xF);
    }

    public void setMessageId(final int messageId) {
        this.messageId = messageId;
    }

    public abstract void accept(final MqttWireVisitor p0);

    public void setType(final short type) {
        this.type = type;
    }

    public void setDup(final boolean dup) {
        this.dup = dup;
    }

    public void setPayload(final byte[] payload) {
        this.payload = payload;
    }

    public byte[] toBytes() {
        final byte[] array = { (byte)(this.type << 4 & 0xF0) };
        // Types 6 and 8 to 11 always encode QoS 1. This also overwrites the stored qos field.
        if (this.type == 6 | this.type == 8 | this.type == 9 | this.type == 10 | this.type == 11) {
            this.qos = 1;
        }
        final byte[] array2 = array;
        final int n = 0;
        // These bit positions match the ones the byte-array constructor reads.
        array2[n] |= (byte)((this.qos & 0x3) << 1);
        final byte[] array3 = array;
        final int n2 = 0;
        array3[n2] |= (byte)(this.retain ? 1 : 0);
        final byte[] array4 = array;
        final int n3 = 0;
        array4[n3] |= (byte)(this.dup ? 8 : 0);
        return array;
    }

    // Inserts the variable-length remaining-length field after the header byte.
    protected void encodeRemainingLength() {
        int length = this.buffer.length - 1;
        if (this.payload != null) {
            length += this.payload.length;
        }
        this.remainingLength = length;
        final byte[] array = new byte[4];
        int n = 0;
        int n2 = 0;
        // Base-128 digits, least significant first, with 0x80 set when another digit follows: 321
        // becomes 0xC1 0x02. The 4-byte array caps lengths at 268435455; a longer length throws
        // ArrayIndexOutOfBoundsException.
        do {
            n2 = length % 128;
            length /= 128;
            if (length > 0) {
                n2 |= 0x80;
            }
            array[n++] = (byte)n2;
        } while (length > 0);
        final byte[] buffer = new byte[this.buffer.length + n];
        buffer[0] = this.buffer[0];
        System.arraycopy(array, 0, buffer, 1, n);
        System.arraycopy(this.buffer, 1, buffer, n + 1, this.buffer.length - 1);
        this.buffer = buffer;
    }

    public void setQos(final int qos) {
        this.qos = qos;
    }

    public void setRetain(final boolean retain) {
        this.retain = retain;
    }

    public byte[] getPayload() {
        return this.payload;
    }

    public int getMessageId() {
        return this.messageId;
    }

    public short getType() {
        return this.type;
    }

    public int getQos() {
        return this.qos;
    }

    public boolean isRetain() {
        return this.retain;
    }
}
