/*
 * Stores Double arrays one element at a time as 8-byte doubles, and rebuilds boxed values with
 * NumberUtilities.valueOf when reading.
 */
package com.talmetra.cejournal.codec;

import com.talmetra.cejournal.Buffers;
import com.talmetra.cejournal.CEJournal;
import com.talmetra.cejournal.CETransactionException;

import org.corebounce.util.NumberUtilities;

public final class DoubleWrapperCodec extends AbstractCodec<Double[]> {

	public DoubleWrapperCodec() {
		super(new Double[1]);
	}

	@Override
	public Double[] decodeSimple(final CEJournal journal, final Buffers buffer, final Class<?> elementType,
			final int length) throws CETransactionException {
		final Double[] array = new Double[length];
		for (int i = 0; i < length; i++) {
			array[i] = NumberUtilities.valueOf(buffer.getDouble());
		}
		return array;
	}

	@Override
	protected void encodeSimple(final CEJournal journal, Double[] value, Buffers buf) throws CETransactionException {
		for (Double v : value) {
			// Null has no slot in the 8-byte format, so it is written as NaN and comes back as a
			// NaN Double, not null; after decoding, a stored NaN and a null look the same.
			buf.putDouble(v == null ? Double.NaN : v.doubleValue());
		}
	}

	@Override
	public Object decodeValue(final CEJournal journal, final Buffers buffers, final Class<?> elementType)
			throws CETransactionException {
		return NumberUtilities.valueOf(buffers.getDouble());
	}

	@Override
	public int simpleSizeAndIds(CEJournal journal, final Double[] values) throws CETransactionException {
		// Eight bytes per slot with nulls included, e.g. 4 values give 32.
		return values.length * 8;
	}
}
