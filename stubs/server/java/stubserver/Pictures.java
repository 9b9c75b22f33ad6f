/*
 * Part of the stand-in for the car dealer's backend: the pictures its records name (avatars, car
 * and coupon pictures, QR codes), drawn on request as small PNGs. A path /img/qr/NAME.png gets a QR
 * code of the text NAME (a voucher's number, a code's id); any other path a plain square in a colour
 * taken from the path.
 */
package stubserver;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class Pictures {

	private Pictures() {
	}

	static byte[] png(String path) throws IOException {
		if (path.startsWith("/img/qr/")) {
			try {
				BitMatrix m = new QRCodeWriter().encode(path.substring("/img/qr/".length()).replaceFirst("\\.png$", ""),
						BarcodeFormat.QR_CODE, 160, 160);
				return encode(m.getWidth(), m.getHeight(), (x, y) -> m.get(x, y) ? 0x000000 : 0xFFFFFF);
			} catch (WriterException e) {
				throw new IOException(e);
			}
		}
		int rgb = path.hashCode() & 0x7F7F7F | 0x404040;
		return encode(64, 64, (x, y) -> rgb);
	}

	interface Pixels {
		int rgb(int x, int y);
	}

	/** A truecolour PNG: signature, IHDR, one IDAT, IEND. */
	private static byte[] encode(int w, int h, Pixels px) throws IOException {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
			for (int y = 0; y < h; y++) {
				z.write(0);
				for (int x = 0; x < w; x++) {
					int c = px.rgb(x, y);
					z.write(c >> 16 & 0xFF);
					z.write(c >> 8 & 0xFF);
					z.write(c & 0xFF);
				}
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n' });
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2)
				.put((byte) 0).put((byte) 0).put((byte) 0).array());
		chunk(out, "IDAT", raw.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		out.write(ByteBuffer.allocate(4).putInt(data.length).array());
		out.write(t);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}
}
