/*
 * Stores Long arrays one element at a time as 8-byte longs and boxes them again on read.
 */
package com.talmetra.cejournal.codec;

import com.talmetra.cejournal.Buffers;
import com.talmetra.cejournal.CEJournal;
import com.talmetra.cejournal.CETransactionException;

public class LongWrapperCodec extends AbstractCodec<Long[]> {

	public LongWrapperCodec() {
		super(new Long[1]);
	}

	@Override
	public Long[] decodeSimple(final CEJournal journal, final Buffers buffer, final Class<?> elementType,
			final int length) throws CETransactionException {
		final Long[] array = new Long[length];
		for (int i = 0; i < length; i++) {
			array[i] = buffer.getLong();
		}
		return array;
	}

	@Override
	protected void encodeSimple(final CEJournal journal, Long[] value, Buffers buf) throws CETransactionException {
		for (Long v : value) {
			// A null element is written as 0L, so it reads back as 0 and can't be told apart from
			// a stored zero.
			buf.putLong(v == null ? 0L : v.longValue());
		}
	}

	@Override
	public Object decodeValue(final CEJournal journal, final Buffers buffers, final Class<?> elementType)
			throws CETransactionException {
		return buffers.getLong();
	}

	@Override
	public int simpleSizeAndIds(CEJournal journal, final Long[] values) throws CETransactionException {
		// Eight bytes per slot with nulls included, e.g. 2 values give 16.
		return values.length * 8;
	}
}
