// Stand-in for the unserved org.corebounce library: only the members cejournal calls.
package org.corebounce.util;

/** bitsN_M: bits N to M of an int as a byte. */
public final class ByteUtilities {
	private ByteUtilities() {
	}

	public static byte bits0_7(int value) {
		return (byte) value;
	}

	public static byte bits8_15(int value) {
		return (byte) (value >> 8);
	}

	public static byte bits16_23(int value) {
		return (byte) (value >> 16);
	}

	public static byte bits24_31(int value) {
		return (byte) (value >> 24);
	}
}
