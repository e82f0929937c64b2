/*
 * Writes and reads long arrays through the buffer's bulk array put and get, at 8 bytes per
 * element; a single value decodes as a Long boxed from getLong.
 */
package com.talmetra.cejournal.codec;

import com.talmetra.cejournal.Buffers;
import com.talmetra.cejournal.CEJournal;
import com.talmetra.cejournal.CETransactionException;

public class LongCodec extends AbstractCodec<long[]> {

	public LongCodec() {
		super(new long[1]);
	}

	@Override
	protected void encodeSimple(CEJournal journal, long[] value, final Buffers buf) {
		buf.put(value);
	}

	@Override
	public long[] decodeSimple(final CEJournal journal, final Buffers buffer, final Class<?> elementType, final int length) {
		final long[] array = new long[length];
		buffer.get(array);
		return array;
	}

	@Override
	public Object decodeValue(final CEJournal journal, final Buffers buffers, final Class<?> elementType)
			throws CETransactionException {
		return buffers.getLong();
	}

	@Override
	public int simpleSizeAndIds(CEJournal journal, final long[] values) {
		// The size is the element count times 8, e.g. 4 longs give 32; no journal ids are
		// involved.
		return values.length * 8;
	}

}
