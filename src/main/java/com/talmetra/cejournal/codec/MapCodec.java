/*
 * Encodes maps as references: each element of a Map array is written as a 4-byte journal id and
 * decoded by looking the container up by that id. simpleSizeAndIds passes any map the journal has
 * no id for to the container codec found for its runtime class. For maps, addToTransaction records
 * a NewContainer operation followed by one AddToMap operation per key/value pair in the current
 * transaction.
 */
package com.talmetra.cejournal.codec;

import com.talmetra.cejournal.Buffers;
import com.talmetra.cejournal.CEJournal;
import com.talmetra.cejournal.CEOperation;
import com.talmetra.cejournal.CETransaction;
import com.talmetra.cejournal.CETransactionException;

import java.util.Map;

public class MapCodec extends AbstractCodec<Map<?, ?>[]> implements IContainerCodec<Map<?, ?>[]> {

	public MapCodec() {
		super(new Map<?, ?>[1]);
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public int addToTransaction(CEJournal journal, Object map) throws CETransactionException {
		// A map that already has an id is returned as is, so a map reached twice is created only
		// once in the transaction.
		if (journal.getId(map) != null)
			return journal.getId(map);

		final CETransaction tr = journal.getCurrentTransaction();

		// create an operation that will create a new map
		CEOperation.NewContainer op = new CEOperation.NewContainer(journal, map);
		journal.register(op);
		tr.add(op);

		// include one operation for each entry in this map
		for (Map.Entry entry : ((Map<?, ?>) map).entrySet()) {
			tr.add(new CEOperation.AddToMap(journal, op.id, entry.getKey(), entry.getValue()));
		}

		return op.id;
	}

	@Override
	public boolean canHandle(Class<?> p) {
		return Map.class.isAssignableFrom(p);
	}

	@Override
	protected void encodeSimple(CEJournal journal, Map<?, ?>[] value, Buffers buf) throws CETransactionException {
		for (int i = 0; i < value.length; i++)
			buf.putInt(journal.getId(value[i]));
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public Map<?, ?>[] decodeSimple(CEJournal journal, Buffers buffer, Class<?> elementType, int length) {
		final Map<?, ?>[] array = new Map[length];
		for (int i = 0; i < length; i++) {
			array[i] = (Map<?, ?>) journal.getContainer(buffer.getInt());
		}
		return array;
	}

	@Override
	public Object decodeValue(final CEJournal journal, final Buffers buffers, final Class<?> elementType)
			throws CETransactionException {
		return journal.getContainer(buffers.getInt());
	}

	@Override
	public int simpleSizeAndIds(CEJournal journal, final Map<?, ?>[] values) throws CETransactionException {
		for (int i = 0; i < values.length; i++) {
			if (journal.getId(values[i]) == null) {
				journal.findContainerCodec(values[i].getClass()).addToTransaction(journal, values[i]);
			}
		}
		// Four bytes per id, e.g. 2 maps give 8.
		return values.length * 4;
	}
}
