/*
 * Encodes Boolean wrapper arrays with the same packed-bit layout as the primitive codec, flag i in
 * bit i & 31 of int i >> 5.
 */
package com.talmetra.cejournal.codec;

import com.talmetra.cejournal.Buffers;
import com.talmetra.cejournal.CEJournal;
import com.talmetra.cejournal.CETransactionException;

public class BooleanWrapperCodec extends AbstractCodec<Boolean[]> {

	public BooleanWrapperCodec() {
		super(new Boolean[1]);
	}

	@Override
	protected void encodeSimple(CEJournal journal, Boolean[] b, Buffers buffers) {
		int[] bools = new int[(b.length + 31) / 32];
		// Null elements are written as false, so they decode as false rather than null.
		for (int i = 0; i < b.length; i++)
			if (b[i] != null && b[i])
				bools[i >> 5] |= 1 << (i & 31);
		buffers.put(bools);
	}

	@Override
	public Boolean[] decodeSimple(CEJournal journal, Buffers buffers, Class<?> ct,
			int size) {
		int[] bools = new int[(size + 31) / 32];
		buffers.get(bools);
		Boolean[] s = new Boolean[size];
		// Every decoded element is non-null.
		for (int i = 0; i < s.length; i++)
			s[i] = (bools[i >> 5] & 1 << (i & 31)) != 0;
		return s;
	}

	@Override
	public int simpleSizeAndIds(CEJournal journal, Boolean[] b) {
		return (b.length + 31) / 32 * 4;
	}

	@Override
	public Object decodeValue(CEJournal state, Buffers buffers, Class<?> ct)
			throws CETransactionException {
		// A single value occupies one int; any nonzero int reads as true.
		return buffers.getInt() != 0;
	}
}
