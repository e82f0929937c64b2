/*
 * Encodes arrays of BitSets, each as an int count of 32-bit words followed by those words, bit i
 * of word j holding bit j*32+i of the set. A null set is written as the count -1 and decoded back
 * to null.
 */
package com.talmetra.cejournal.codec;

import com.talmetra.cejournal.Buffers;
import com.talmetra.cejournal.CEJournal;

import java.util.BitSet;

public class BitSetCodec extends AbstractCodec<BitSet[]> {

	public BitSetCodec() {
		super(new BitSet[1]);
	}

	@Override
	protected void encodeSimple(CEJournal journal, BitSet[] ba, Buffers buffers) {
		for (int i = 0; i < ba.length; i++) {
			BitSet bs = ba[i];
			if (bs != null) {

				// Rounds the highest set bit up to whole words, e.g. length 33 needs 2 ints.
				int numInts = (bs.length() + (32 - 1)) >> 5;
				buffers.putInt(numInts);
				for (int j = 0; j < numInts; j++) {
					int integer = 0x0;
					for (int bit = 0; bit < 32; bit++) {
						int mask = 1 << bit;
						if (bs.get(j * 32 + bit)) {
							integer |= mask;
						}
					}
					buffers.putInt(integer);
				}
			} else {
				buffers.putInt(-1);
			}
		}
	}

	@Override
	public BitSet[] decodeSimple(CEJournal state, Buffers buffers, Class<?> ct,
			int size) {
		BitSet[] result = new BitSet[size];
		for (int i = 0; i < result.length; i++) {
			int numInts = buffers.getInt();
			// A count of -1 leaves the slot null.
			if (numInts == -1) {
			} else {
				BitSet set = new BitSet(numInts * 32);

				for (int j = 0; j < numInts; j++) {
					int integer = buffers.getInt();
					for (int bit = 0; bit < 32; bit++) {
						int mask = 1 << bit;
						if ((integer & mask) != 0) {
							int idx = j * 32 + bit;
							set.set(idx);
						}
					}
				}
				result[i] = set;
			}
		}
		return result;
	}

	@Override
	public int simpleSizeAndIds(CEJournal journal, BitSet[] ba) {
		int result = 0;
		for (BitSet bs : ba) {
			result += 4;
			if (bs != null) {
				// Byte count rounded down to whole words; length 33 gives 64 >> 3 = 8 bytes,
				// matching the 2 words encodeSimple writes, and length 0 gives 0.
				int numInts = (bs.length() + 31) >> 3;
				// Bytes used by the storage integers.
				numInts &= ~3;
				result += numInts;
			}
		}
		return result;
	}

}
