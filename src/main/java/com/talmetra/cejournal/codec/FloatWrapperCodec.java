/*
 * Stores Float arrays one element at a time as 4-byte floats, and rebuilds boxed values with
 * NumberUtilities.valueOf when reading.
 */
package com.talmetra.cejournal.codec;

import com.talmetra.cejournal.Buffers;
import com.talmetra.cejournal.CEJournal;
import com.talmetra.cejournal.CETransactionException;

import org.corebounce.util.NumberUtilities;

public final class FloatWrapperCodec extends AbstractCodec<Float[]> {

	public FloatWrapperCodec() {
		super(new Float[1]);
	}

	@Override
	public Float[] decodeSimple(final CEJournal journal, final Buffers buffer, final Class<?> elementType,
			final int length) throws CETransactionException {
		final Float[] array = new Float[length];
		for (int i = 0; i < length; i++) {
			array[i] = NumberUtilities.valueOf(buffer.getFloat());
		}
		return array;
	}

	@Override
	protected void encodeSimple(final CEJournal journal, Float[] value, Buffers buf) throws CETransactionException {
		for (Float v : value) {
			// A null element is written as NaN, so after decoding it is a NaN Float rather than
			// null, and it can't be told apart from a stored NaN.
			buf.putFloat(v == null ? Float.NaN : v.floatValue());
		}
	}

	@Override
	public Object decodeValue(final CEJournal journal, final Buffers buffers, final Class<?> elementType) {
		return NumberUtilities.valueOf(buffers.getFloat());
	}

	@Override
	public int simpleSizeAndIds(CEJournal journal, final Float[] values) throws CETransactionException {
		// The size is 4 bytes per slot with nulls included, e.g. 5 values give 20.
		return values.length * 4;
	}
}
