/*
 * Encodes Byte wrapper arrays in the primitive byte layout, raw bytes padded to a multiple of 4,
 * with null elements stored as 0.
 */
package com.talmetra.cejournal.codec;

import com.talmetra.cejournal.Buffers;
import com.talmetra.cejournal.CEJournal;
import com.talmetra.cejournal.CETransactionException;

public class ByteWrapperCodec extends AbstractCodec<Byte[]> {

	public ByteWrapperCodec() {
		super(new Byte[1]);
	}

	@Override
	protected void encodeSimple(CEJournal journal, Byte[] cs, Buffers buffers) {
		// Sized up to whole 4-byte words; the zero-filled tail supplies the padding, e.g. 5
		// elements produce 8 bytes.
		byte[] simpleCopy = new byte[((cs.length + 3) / 4) * 4];
		for (int i = 0; i < cs.length; i++) {
			simpleCopy[i] = cs[i] == null ? 0 : cs[i]; // a null element is written as 0
		}
		buffers.put(simpleCopy);
	}

	@Override
	public Byte[] decodeSimple(CEJournal journal, Buffers buffers, Class<?> ct, int size) {
		Byte[] vals = new Byte[size];
		for (int i = 0; i < size; i++) {
			vals[i] = buffers.get();
		}
		// Skips the padding written after the bytes, e.g. 3 bytes for size 5.
		int alignTo4 = (4 - (size % 4)) % 4;
		while (--alignTo4 >= 0)
			buffers.get();
		return vals;
	}

	@Override
	public int simpleSizeAndIds(CEJournal journal, Byte[] a) {
		return ((a.length + 3) / 4) * 4;
	}

	@Override
	public Object decodeValue(CEJournal state, Buffers buffers, Class<?> ct)
			throws CETransactionException {
		// A single value sits in one 4-byte slot; the 3 trailing bytes are skipped.
		Byte b = buffers.get();
		buffers.position(buffers.position() + 3);
		return b;
	}
}
