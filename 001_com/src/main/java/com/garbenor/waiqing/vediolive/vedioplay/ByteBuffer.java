package com.garbenor.waiqing.vediolive.vedioplay;

import java.io.ByteArrayOutputStream;

/**
 * Collects the first bytes of a download and reads the big-endian box sizes in them.
 */
public class ByteBuffer {
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();

	public void WriteByteBuffer(byte[] bytes) {
		out.write(bytes, 0, bytes.length);
	}

	public int bufferlength() {
		return out.size();
	}

	public byte[] Data() {
		return out.toByteArray();
	}

	/**
	 * The big-endian 32-bit value at offset, or -1 when fewer than 4 bytes are there.
	 */
	public int ReadInt32(int offset) {
		byte[] b = out.toByteArray();
		if (offset < 0 || offset + 4 > b.length) {
			return -1;
		}
		return ((b[offset] & 0xff) << 24) | ((b[offset + 1] & 0xff) << 16) | ((b[offset + 2] & 0xff) << 8)
				| (b[offset + 3] & 0xff);
	}
}
