// Stand-in for the unserved org.corebounce library: only the members cejournal calls.
package org.corebounce.util;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * A UUID as bytes or ints is its most significant long, then its least significant one, each
 * big-endian.
 */
public final class UUIDGen {
	private UUIDGen() {
	}

	public static UUID newUUID(long msb, long lsb) {
		return new UUID(msb, lsb);
	}

	public static byte[] asBytes(UUID uuid) {
		return ByteBuffer.allocate(16).putLong(uuid.getMostSignificantBits())
				.putLong(uuid.getLeastSignificantBits()).array();
	}

	public static int[] asInts(UUID[] uuids) {
		int[] result = new int[uuids.length * 4];
		for (int i = 0; i < uuids.length; i++)
			ByteBuffer.wrap(asBytes(uuids[i])).asIntBuffer().get(result, i * 4, 4);
		return result;
	}

	/** msbFirst: the ints come in the order asInts writes; else the least significant long first. */
	public static UUID createUUIDfromInts(int i0, int i1, int i2, int i3, boolean msbFirst) {
		long first = (long) i0 << 32 | (i1 & 0xFFFFFFFFL);
		long second = (long) i2 << 32 | (i3 & 0xFFFFFFFFL);
		return msbFirst ? newUUID(first, second) : newUUID(second, first);
	}

	public static UUID[] createUUIDsfromInts(int[] ints, boolean msbFirst) {
		UUID[] result = new UUID[ints.length / 4];
		for (int i = 0; i < result.length; i++)
			result[i] = createUUIDfromInts(ints[i * 4], ints[i * 4 + 1], ints[i * 4 + 2], ints[i * 4 + 3], msbFirst);
		return result;
	}
}
