/*
 * Writes and reads float arrays with the buffer's bulk array put and get, at 4 bytes per element
 * as simpleSizeAndIds reports; a single value is boxed through NumberUtilities.valueOf.
 */
package com.talmetra.cejournal.codec;

import com.talmetra.cejournal.Buffers;
import com.talmetra.cejournal.CEJournal;

import org.corebounce.util.NumberUtilities;

public final class FloatCodec extends AbstractCodec<float[]> {

	public FloatCodec() {
		super(new float[1]);
	}

	@Override
	protected void encodeSimple(CEJournal journal, float[] value, final Buffers buf) {
		buf.put(value);
	}

	@Override
	public float[] decodeSimple(final CEJournal journal, final Buffers buffer, final Class<?> elementType,
			final int length) {
		final float[] array = new float[length];
		buffer.get(array);
		return array;
	}

	@Override
	public Object decodeValue(final CEJournal journal, final Buffers buffers, final Class<?> elementType) {
		return NumberUtilities.valueOf(buffers.getFloat());
	}

	@Override
	public int simpleSizeAndIds(CEJournal journal, final float[] values) {
		// Four bytes per float, e.g. 6 floats give 24.
		return values.length * 4;
	}
}
