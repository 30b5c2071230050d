package backend;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/** Placeholder images: a 64x64 PNG of one colour, written by hand (no java.awt). */
public final class Png {
	private static final int SIZE = 64;

	private Png() {
	}

	/** A solid PNG whose colour comes from seed (a muted shade, so text over it stays readable). */
	public static byte[] solid(int seed) throws IOException {
		byte[] rgb = { (byte) (96 + (seed & 0x7f)), (byte) (96 + (seed >> 8 & 0x7f)), (byte) (96 + (seed >> 16 & 0x7f)) };
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
			for (int y = 0; y < SIZE; y++) {
				z.write(0);
				for (int x = 0; x < SIZE; x++)
					z.write(rgb);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(ihdr);
		d.writeInt(SIZE);
		d.writeInt(SIZE);
		d.write(new byte[] { 8, 2, 0, 0, 0 }); // 8-bit RGB
		chunk(png, "IHDR", ihdr.toByteArray());
		chunk(png, "IDAT", raw.toByteArray());
		chunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		DataOutputStream d = new DataOutputStream(out);
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		d.writeInt(data.length);
		d.write(t);
		d.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		d.writeInt((int) crc.getValue());
	}
}
