/*
 * Type 2 message that carries a session-present flag and a return code.
 */
package com.valradex.packet;

public class MqttConnAck extends MqttWireMessage {
    public boolean sessionPresent;
    public short returnCode;

    public MqttConnAck() {
        this.setType((short)2);
    }

    public MqttConnAck(final byte[] array, final int returnCode) {
        super(array);
        this.setType((short)2);
        // The int is the offset of the variable header: bit 0 of that byte is the session flag,
        // and the next byte is the return code.
        this.sessionPresent = ((array[returnCode] & 0x1) != 0x0);
        this.returnCode = (short)array[returnCode + 1];
    }

    @Override
    public void accept(final MqttWireVisitor mqttWireVisitor) {
        mqttWireVisitor.visit(this);
    }

    @Override
    public byte[] toBytes() {
        // With sessionPresent true and returnCode 0, the result is 0x20 0x02 0x01 0x00.
        this.buffer = new byte[3];
        this.buffer[0] = super.toBytes()[0];
        this.buffer[1] = (this.sessionPresent ? ((byte)1) : 0);
        this.buffer[2] = (byte)this.returnCode;
        this.encodeRemainingLength();
        return this.buffer;
    }
}
