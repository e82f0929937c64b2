/*
 * Writes and reads int arrays through the buffer's bulk array put and get, at 4 bytes per element;
 * a single value decodes as an Integer boxed from getInt.
 */
package com.talmetra.cejournal.codec;

import com.talmetra.cejournal.Buffers;
import com.talmetra.cejournal.CEJournal;
import com.talmetra.cejournal.CETransactionException;

public class IntCodec extends AbstractCodec<int[]> {

	public IntCodec() {
		super(new int[1]);
	}

	@Override
	protected void encodeSimple(CEJournal journal, int[] value, final Buffers buf) {
		buf.put(value);
	}

	@Override
	public int[] decodeSimple(final CEJournal journal, final Buffers buffer, final Class<?> elementType, final int length) {
		final int[] array = new int[length];
		buffer.get(array);
		return array;
	}

	@Override
	public Object decodeValue(final CEJournal journal, final Buffers buffers, final Class<?> elementType)
			throws CETransactionException {
		return buffers.getInt();
	}

	@Override
	public int simpleSizeAndIds(CEJournal journal, final int[] values) {
		// No ids are needed, so the size is the element count times 4, e.g. 10 ints give 40.
		return values.length * 4;
	}

}
