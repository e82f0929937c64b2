/*
 * Encodes enum constants through the journal's string table. Each element is written as the 4-byte
 * id that journal.getId gives for the constant. Decoding fetches the string for that id and
 * resolves it with Enum.valueOf against the requested element type. simpleSizeAndIds calls getId
 * on every constant first, so the ids are collected before encodeSimple writes them.
 */
package com.talmetra.cejournal.codec;

import com.talmetra.cejournal.Buffers;
import com.talmetra.cejournal.CEJournal;
import com.talmetra.cejournal.CETransactionException;

import java.lang.reflect.Array;

public class EnumCodec extends AbstractCodec<Enum<?>[]> {

	public EnumCodec() {
		super(new Enum<?>[1]);
	}

	@Override
	public boolean canHandle(Class<?> p) {
		return Enum.class.isAssignableFrom(p);
	}

	@Override
	protected void encodeSimple(final CEJournal journal, final Enum<?>[] value, final Buffers buf) {
		for (int i = 0; i < value.length; i++) {
			buf.putInt(journal.getId(value[i]));
		}
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public Enum<?>[] decodeSimple(final CEJournal journal, final Buffers buffer, final Class<?> elementType,
			final int length) {
		// The array is created reflectively with the concrete element type, so the result is an
		// array of that enum class and not a plain Enum array, and callers can cast it to their
		// own array type.
		final Enum<?>[] array = (Enum<?>[]) Array.newInstance(elementType, length);
		for (int i = 0; i < length; i++) {
			final int id = buffer.getInt();
			final String name = journal.getString(id);
			// Constants are restored by name through a journal string id; id -1 is a null element.
			// A renamed constant no longer matches, and Enum.valueOf throws IllegalArgumentException.
			array[i] = name == null ? null : Enum.valueOf((Class) elementType, name);
		}
		return array;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public Object decodeValue(final CEJournal journal, final Buffers buffers, final Class<?> elementType)
			throws CETransactionException {
		return Enum.valueOf((Class) elementType, journal.getString(buffers.getInt()));
	}

	@Override
	public int simpleSizeAndIds(final CEJournal journal, final Enum<?>[] values) {
		// collect string IDs
		for (int i = 0; i < values.length; i++) {
			journal.getId(values[i]);
		}

		// Four bytes per id, e.g. 3 constants size to 12.
		return values.length * 4;
	}
}
