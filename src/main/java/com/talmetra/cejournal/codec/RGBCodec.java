/*
 * Stores SWT RGB colors as 4 bytes each, red, green, blue and a fixed alpha of 0xFF, and reads
 * them back in the same order, skipping the alpha byte.
 */
package com.talmetra.cejournal.codec;

import com.talmetra.cejournal.Buffers;
import com.talmetra.cejournal.CEJournal;

import org.eclipse.swt.graphics.RGB;

public class RGBCodec extends AbstractCodec<RGB[]> {

	public RGBCodec() {
		super(new RGB[1]);
	}

	@Override
	protected void encodeSimple(CEJournal journal, RGB[] value, final Buffers buf) {
		for (int i = 0; i < value.length; i++) {
			// Each channel from 0 to 255 is cast to a byte, e.g. 200 is stored as -56.
			buf.put((byte) value[i].red);
			buf.put((byte) value[i].green);
			buf.put((byte) value[i].blue);
			buf.put((byte) 0xFF);
		}
	}

	@Override
	public RGB[] decodeSimple(final CEJournal journal, final Buffers buffer, final Class<?> elementType,
			final int length) {
		final RGB[] array = new RGB[length];
		for (int i = 0; i < array.length; i++) {
			array[i] = decodeValue(journal, buffer, elementType);
		}
		return array;
	}

	@Override
	public RGB decodeValue(final CEJournal journal, final Buffers buffers, final Class<?> elementType) {
		// Masking with 0xFF undoes the sign extension, so the stored -56 reads back as 200.
		final int red = 0xFF & buffers.get();
		final int green = 0xFF & buffers.get();
		final int blue = 0xFF & buffers.get();
		buffers.get(); // skip alpha
		return new RGB(red, green, blue);
	}

	@Override
	public int simpleSizeAndIds(CEJournal journal, final RGB[] values) {
		return values.length * 4;
	}
}
