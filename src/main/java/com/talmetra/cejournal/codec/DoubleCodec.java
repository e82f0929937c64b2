/*
 * Writes and reads double arrays through the buffer's bulk array put and get, at 8 bytes per
 * element as simpleSizeAndIds reports; a single value decodes to a boxed Double through
 * NumberUtilities.valueOf.
 */
package com.talmetra.cejournal.codec;

import com.talmetra.cejournal.Buffers;
import com.talmetra.cejournal.CEJournal;
import com.talmetra.cejournal.CETransactionException;

import org.corebounce.util.NumberUtilities;

public final class DoubleCodec extends AbstractCodec<double[]> {

	public DoubleCodec() {
		super(new double[1]);
	}

	@Override
	protected void encodeSimple(CEJournal journal, double[] value, final Buffers buf) {
		buf.put(value);
	}

	@Override
	public double[] decodeSimple(final CEJournal journal, final Buffers buffer, final Class<?> elementType,
			final int length) {
		final double[] array = new double[length];
		buffer.get(array);
		return array;
	}

	@Override
	public Object decodeValue(final CEJournal journal, final Buffers buffers, final Class<?> elementType)
			throws CETransactionException {
		return NumberUtilities.valueOf(buffers.getDouble());
	}

	@Override
	public int simpleSizeAndIds(CEJournal journal, final double[] values) {
		// No journal ids are involved, so the size is just 8 bytes per element, e.g. 5 doubles
		// give 40.
		return values.length * 8;
	}
}
