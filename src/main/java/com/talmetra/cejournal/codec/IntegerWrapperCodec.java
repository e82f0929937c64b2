/*
 * Stores Integer arrays one element at a time as 4-byte ints and boxes them again on read.
 */
package com.talmetra.cejournal.codec;

import com.talmetra.cejournal.Buffers;
import com.talmetra.cejournal.CEJournal;
import com.talmetra.cejournal.CETransactionException;

public class IntegerWrapperCodec extends AbstractCodec<Integer[]> {

	public IntegerWrapperCodec() {
		super(new Integer[1]);
	}

	@Override
	public Integer[] decodeSimple(final CEJournal journal, final Buffers buffer, final Class<?> elementType,
			final int length) throws CETransactionException {
		final Integer[] array = new Integer[length];
		for (int i = 0; i < length; i++) {
			array[i] = buffer.getInt();
		}
		return array;
	}

	@Override
	protected void encodeSimple(final CEJournal journal, Integer[] value, Buffers buf) throws CETransactionException {
		for (Integer v : value) {
			// Null has no slot in the int format and is written as 0, so a null element reads back
			// as 0 and can't be told apart from a stored zero.
			buf.putInt(v == null ? 0 : v.intValue());
		}
	}

	@Override
	public Object decodeValue(final CEJournal journal, final Buffers buffers, final Class<?> elementType)
			throws CETransactionException {
		return buffers.getInt();
	}

	@Override
	public int simpleSizeAndIds(CEJournal journal, final Integer[] values) throws CETransactionException {
		// Four bytes per element with nulls included, e.g. 3 values give 12.
		return values.length * 4;
	}
}
