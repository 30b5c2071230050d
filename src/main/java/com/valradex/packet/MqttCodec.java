package com.valradex.packet;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
 * Encode/decode helpers for MQTT 3.1 fields: 2-byte big-endian message ids, UTF-8 strings with a
 * 2-byte length prefix, and the 1-4 byte remaining length of the fixed header.
 */
public class MqttCodec {
    public static int readMessageId(final byte[] array, final int offset) {
        return (array[offset] & 0xFF) << 8 | (array[offset + 1] & 0xFF);
    }

    // One length-prefixed string at offset; its encoded size is 2 + the UTF-8 byte count.
    public static String readString(final byte[] array, final int offset) {
        try {
            return new String(array, offset + 2, readMessageId(array, offset), "UTF-8");
        }
        catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    // Strings from offset to the end of the array.
    public static Vector readStrings(final byte[] array, int offset) {
        final Vector strings = new Vector();
        while (offset < array.length) {
            strings.addElement(readString(array, offset));
            offset += 2 + readMessageId(array, offset);
        }
        return strings;
    }

    // SUBSCRIBE payload: each topic string is followed by a QoS byte, returned as topic + QoS digit.
    public static Vector readTopics(final byte[] array) {
        final Vector topics = new Vector();
        int offset = 0;
        while (offset < array.length) {
            final int length = readMessageId(array, offset);
            topics.addElement(readString(array, offset) + Character.forDigit(array[offset + 2 + length], 10));
            offset += 3 + length;
        }
        return topics;
    }

    public static byte[] sliceBytes(final byte[] array, final int offset, final int length) {
        final byte[] slice = new byte[length];
        System.arraycopy(array, offset, slice, 0, length);
        return slice;
    }

    public static byte[] encodeString(final String s) {
        try {
            final byte[] utf8 = s.getBytes("UTF-8");
            final byte[] encoded = new byte[utf8.length + 2];
            encoded[0] = (byte)(utf8.length / 256);
            encoded[1] = (byte)(utf8.length % 256);
            System.arraycopy(utf8, 0, encoded, 2, utf8.length);
            return encoded;
        }
        catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static byte[] concat(final byte[] first, final byte[] second) {
        return appendQos(first, 0, first.length, second, 0, second.length);
    }

    // src[offset, offset + length) followed by qos[index, index + count).
    public static byte[] appendQos(final byte[] src, final int offset, final int length, final byte[] qos, final int index, final int count) {
        final byte[] joined = new byte[length + count];
        System.arraycopy(src, offset, joined, 0, length);
        System.arraycopy(qos, index, joined, length, count);
        return joined;
    }

    /**
     * Reads the remaining length that follows a fixed header byte: seven bits per byte, low group
     * first, bit 7 set while more bytes follow. Returns the length bytes themselves.
     */
    public static byte[] readRemainingLength(final InputStream in) throws IOException {
        final byte[] length = new byte[4];
        int n = 0;
        int b;
        do {
            if (n == 4) {
                throw new IOException("Remaining length longer than 4 bytes");
            }
            b = in.read();
            if (b < 0) {
                throw new IOException("Connection closed");
            }
            length[n++] = (byte)b;
        } while ((b & 0x80) != 0);
        return sliceBytes(length, 0, n);
    }

    public static int decodeRemainingLength(final byte[] length) {
        int value = 0;
        for (int i = length.length - 1; i >= 0; --i) {
            value = value * 128 + (length[i] & 0x7F);
        }
        return value;
    }
}
