/*
 * Encodes collections for the journal as references: each element of a Collection array is written
 * as a 4-byte journal id, and decoding looks the container up again by that id. Before ids are
 * written, simpleSizeAndIds passes any collection the journal has no id for to the container codec
 * found for its runtime class. For collections, addToTransaction records a NewContainer operation
 * followed by one AddToList operation per entry in the current transaction.
 */
package com.talmetra.cejournal.codec;

import com.talmetra.cejournal.Buffers;
import com.talmetra.cejournal.CEJournal;
import com.talmetra.cejournal.CEOperation;
import com.talmetra.cejournal.CETransaction;
import com.talmetra.cejournal.CETransactionException;

import java.util.Collection;

public final class CollectionCodec extends AbstractCodec<Collection<?>[]> implements IContainerCodec<Collection<?>[]> {

	public CollectionCodec() {
		super(new Collection<?>[1]);
	}

	@Override
	public int addToTransaction(CEJournal journal, Object list) throws CETransactionException {
		// A collection that already has an id is returned as is, so a collection reached twice
		// produces only one NewContainer.
		if (journal.getId(list) != null)
			return journal.getId(list);

		final CETransaction tr = journal.getCurrentTransaction();

		// create an operation that will create a new list
		CEOperation.NewContainer op = new CEOperation.NewContainer(journal, list);
		journal.register(op);
		tr.add(op);

		// include one operation for each entry in this collection
		for (Object entry : (Collection<?>) list) {
			tr.add(new CEOperation.AddToList(journal, op.id, -1, entry));
		}

		return op.id;
	}

	@Override
	public boolean canHandle(Class<?> p) {
		return Collection.class.isAssignableFrom(p);
	}

	@Override
	protected void encodeSimple(CEJournal journal, Collection<?>[] value, Buffers buf) throws CETransactionException {
		for (int i = 0; i < value.length; i++)
			buf.putInt(journal.getId(value[i]));
	}

	@Override
	public Collection<?>[] decodeSimple(final CEJournal journal, final Buffers buffer, final Class<?> elementType,
			final int length) {
		final Collection<?>[] array = new Collection<?>[length];
		for (int i = 0; i < length; i++) {
			array[i] = (Collection<?>) journal.getContainer(buffer.getInt());
		}
		return array;
	}

	@Override
	public Object decodeValue(final CEJournal journal, final Buffers buffers, final Class<?> elementType)
			throws CETransactionException {
		return journal.getContainer(buffers.getInt());
	}

	@Override
	public int simpleSizeAndIds(CEJournal journal, final Collection<?>[] values) throws CETransactionException {
		for (int i = 0; i < values.length; i++) {
			if (journal.getId(values[i]) == null) {
				journal.findContainerCodec(values[i].getClass()).addToTransaction(journal, values[i]);
			}
		}
		// Four bytes per element id, so three collections size to 12.
		return values.length * 4;
	}
}
