package crypto.cmac;

import java.util.Arrays;

public abstract class CmacBlocks {
	// Pads a partial block with a single 0x80 byte followed by zeros.
	public static byte[] pad(byte[] x) {
		// Only partial blocks of 0 to 15 bytes are accepted. An empty input yields 0x80 followed
		// by fifteen zeros.
		if (x.length >= 16) {
			throw new IllegalArgumentException("x must be smaller than a block.");
		}
		byte[] out = Arrays.copyOf(x, 16);
		out[x.length] = (byte) 0x80;
		return out;
	}

	// Shifts the block left by one bit and reduces with 0x87 when the top bit was set.
	public static byte[] doubleBlock(byte[] block) {
		if (block.length != 16) {
			throw new IllegalArgumentException("value must be a block.");
		}
		byte[] out = new byte[16];
		for (int i = 0; i < 16; i++) {
			out[i] = (byte) ((block[i] << 1) & 0b11111110);
			if (i < 15) {
				out[i] |= (byte) ((block[i + 1] >> 7) & 0b00000001);
			}
		}
		// block[0] >> 7 sign-extends to all ones or zero, so the mask yields 0x87 or 0.
		out[15] ^= (byte) ((block[0] >> 7) & 0b10000111);
		return out;
	}
}
