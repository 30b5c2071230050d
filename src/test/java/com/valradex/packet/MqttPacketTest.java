/*
 * Encodes packets with toBytes() and compares them with literal MQTT byte sequences. It also
 * decodes byte sequences through ClientComms.readMessage and checks each decoded field. The
 * bytes() and read() helpers build the input, and read() also demands that decoding consume the
 * stream exactly. Further tests cover the variable-length remaining-length field and
 * SUBACK/UNSUBACK round trips.
 */
package com.valradex.packet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.junit.Test;

/** Packets against the MQTT 3.1 byte layout. */
public class MqttPacketTest {
	/**
	 * Narrows each int to its low 8 bits, so bytes such as 0x82 can be written as positive
	 * literals.
	 */
	private static byte[] bytes(int... values) {
		byte[] out = new byte[values.length];
		for (int i = 0; i < values.length; i++) {
			out[i] = (byte) values[i];
		}
		return out;
	}

	/**
	 * The EOF check fails if the decoder reads fewer or more bytes than the remaining length says.
	 */
	private static MqttWireMessage read(int... values) throws IOException {
		InputStream in = new ByteArrayInputStream(bytes(values));
		MqttWireMessage message = ClientComms.readMessage(in);
		assertEquals("whole packet consumed", -1, in.read());
		return message;
	}

	@Test
	public void encodesClientPackets() {
		MqttSubscribe subscribe = new MqttSubscribe();
		subscribe.setMessageId(10);
		subscribe.topics = new String[] { "a/b" };
		subscribe.qosLevels = new byte[] { 1 };
		// 0x82 is type 8 (SUBSCRIBE) in the high nibble with flags 0x2. The remaining length is 8
		// = 2 id + 2 length + 3 topic + 1 QoS.
		assertArrayEquals(bytes(0x82, 8, 0, 10, 0, 3, 'a', '/', 'b', 1), subscribe.toBytes());

		MqttUnsubscribe unsubscribe = new MqttUnsubscribe();
		unsubscribe.setMessageId(2);
		unsubscribe.topics = new String[] { "a", "bc" };
		// 0xA2 is type 10 (UNSUBSCRIBE). The remaining length is 9 = 2 id + (2 + 1) + (2 + 2).
		assertArrayEquals(bytes(0xA2, 9, 0, 2, 0, 1, 'a', 0, 2, 'b', 'c'), unsubscribe.toBytes());

		MqttPublish publish = new MqttPublish();
		publish.topic = "a/b";
		publish.setQos(1);
		publish.setRetain(true);
		publish.setMessageId(1);
		// The header byte is 0x33 = type 3 shifted up, with QoS 1 in bits 1–2 (0x02) and retain in
		// bit 0. The remaining length is 9 = 2 + 3 topic + 2 id + 2 payload.
		publish.setPayload(bytes('h', 'i'));
		// The remaining length counts the payload, which follows the returned bytes.
		assertArrayEquals(bytes(0x33, 9, 0, 3, 'a', '/', 'b', 0, 1), publish.toBytes());

		MqttPubAck ack = new MqttPubAck();
		ack.setMessageId(513);
		// Message ids are big-endian: 513 = 2 * 256 + 1, giving the bytes 2, 1.
		assertArrayEquals(bytes(0x40, 2, 2, 1), ack.toBytes());
		MqttPubRec rec = new MqttPubRec();
		rec.setMessageId(258);
		assertArrayEquals(bytes(0x50, 2, 1, 2), rec.toBytes());
		MqttPubComp comp = new MqttPubComp();
		comp.setMessageId(70);
		assertArrayEquals(bytes(0x70, 2, 0, 70), comp.toBytes());
		MqttConnAck connAck = new MqttConnAck();
		// A default ConnAck encodes a session byte of 0 and a return code of 0.
		assertArrayEquals(bytes(0x20, 2, 0, 0), connAck.toBytes());
		// Ping packets have a remaining length of 0.
		assertArrayEquals(bytes(0xC0, 0), new MqttPingReq().toBytes());
		assertArrayEquals(bytes(0xD0, 0), new MqttPingResp().toBytes());
	}

	@Test
	public void decodesEachPacketType() throws IOException {
		MqttConnAck connAck = (MqttConnAck) read(0x20, 2, 0, 5);
		assertFalse(connAck.sessionPresent);
		assertEquals(5, connAck.returnCode);

		// The remaining length is 12 = 2 id + (2 + 3 + 1) + (2 + 1 + 1) for the two topic/QoS
		// pairs.
		MqttSubscribe subscribe = (MqttSubscribe) read(0x82, 12, 0, 10, 0, 3, 'a', '/', 'b', 1, 0, 1, 'c', 2);
		assertEquals(10, subscribe.getMessageId());
		assertArrayEquals(new String[] { "a/b", "c" }, subscribe.topics);
		assertArrayEquals(bytes(1, 2), subscribe.qosLevels);

		MqttSubAck subAck = (MqttSubAck) read(0x90, 4, 0, 10, 1, 0x80);
		assertEquals(10, subAck.getMessageId());
		assertArrayEquals(bytes(1, 0x80), subAck.grantedQos);

		MqttUnsubscribe unsubscribe = (MqttUnsubscribe) read(0xA2, 9, 0, 2, 0, 1, 'a', 0, 2, 'b', 'c');
		assertEquals(2, unsubscribe.getMessageId());
		assertArrayEquals(new String[] { "a", "bc" }, unsubscribe.topics);
		// 0xB0 is type 11 (UNSUBACK). Its id is 300 = 1 * 256 + 0x2C.
		assertEquals(300, read(0xB0, 2, 1, 0x2C).getMessageId());

		// QoS 0 carries no message id, so the payload follows the topic directly: 7 = 2 + 3 + 2.
		MqttPublish publish = (MqttPublish) read(0x30, 7, 0, 3, 'a', '/', 'b', 'h', 'i');
		assertEquals("a/b", publish.topic);
		assertEquals(0, publish.getQos());
		assertArrayEquals(bytes('h', 'i'), publish.getPayload());
		// Header 0x35 gives QoS (0x5 >> 1) & 3 = 2 and retain bit 1. QoS above 0 places the id
		// 0x1234 after the topic: 7 = 2 + 1 + 2 + 2.
		publish = (MqttPublish) read(0x35, 7, 0, 1, 't', 0x12, 0x34, 'x', 'y');
		assertEquals(2, publish.getQos());
		assertTrue(publish.isRetain());
		assertEquals(0x1234, publish.getMessageId());
		assertArrayEquals(bytes('x', 'y'), publish.getPayload());

		assertEquals(513, ((MqttPubAck) read(0x40, 2, 2, 1)).getMessageId());
		assertEquals(258, ((MqttPubRec) read(0x50, 2, 1, 2)).getMessageId());
		// Type 6 carries flags 0x2. The id is 1000 = 3 * 256 + 0xE8.
		assertEquals(1000, ((MqttPubRel) read(0x62, 2, 3, 0xE8)).getMessageId());
		assertEquals(70, ((MqttPubComp) read(0x70, 2, 0, 70)).getMessageId());
		// The type is the high nibble: 12 for 0xC0 and 13 for 0xD0.
		assertEquals(12, read(0xC0, 0).getType());
		assertEquals(13, read(0xD0, 0).getType());
	}

	@Test
	public void remainingLengthTakesSevenBitsPerByte() throws IOException {
		byte[] payload = new byte[200];
		payload[199] = 'z';
		MqttPublish publish = new MqttPublish();
		publish.topic = "a/b";
		publish.setPayload(payload);
		// 2 + 3 + 200 = 205 = 0x4D + 1 * 128.
		byte[] head = publish.toBytes();
		// 205 & 0x7F = 0x4D, and the continuation bit 0x80 makes it 0xCD; 205 >> 7 = 1 then
		// follows as the last byte.
		assertArrayEquals(bytes(0x30, 0xCD, 1, 0, 3, 'a', '/', 'b'), head);

		// toBytes() leaves out the payload, so the full packet is the head followed by the
		// payload.
		byte[] packet = MqttCodec.concat(head, payload);
		MqttPublish read = (MqttPublish) ClientComms.readMessage(new ByteArrayInputStream(packet));
		assertEquals("a/b", read.topic);
		assertArrayEquals(payload, read.getPayload());
		// 0xC1 & 0x7F = 65, and 65 + 2 * 128 = 321.
		assertEquals(321, MqttCodec.decodeRemainingLength(bytes(0xC1, 2)));
		// Four bytes is the largest length: 127 + 127·128 + 127·128² + 127·128³ = 268435455, which
		// is 2^28 − 1.
		assertEquals(268435455, MqttCodec.decodeRemainingLength(bytes(0xFF, 0xFF, 0xFF, 0x7F)));
	}

	@Test
	public void subAckAndUnsubAckRoundTrip() throws IOException {
		MqttSubAck subAck = new MqttSubAck();
		subAck.setMessageId(7);
		subAck.grantedQos = bytes(0, 2);
		byte[] encoded = subAck.toBytes();
		// This skips the header byte and checks remaining length 4 = 2 id + 2 codes, followed by
		// the id 0, 7 and the codes 0, 2.
		assertArrayEquals(bytes(4, 0, 7, 0, 2), MqttCodec.sliceBytes(encoded, 1, 5));
		MqttSubAck read = (MqttSubAck) ClientComms.readMessage(new ByteArrayInputStream(encoded));
		assertEquals(7, read.getMessageId());
		assertArrayEquals(bytes(0, 2), read.grantedQos);

		MqttUnsubAck unsubAck = new MqttUnsubAck();
		unsubAck.setMessageId(300);
		assertEquals(300, ClientComms.readMessage(new ByteArrayInputStream(unsubAck.toBytes())).getMessageId());
	}
}
