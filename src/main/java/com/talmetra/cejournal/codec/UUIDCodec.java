/*
 * Writes UUIDs inline as four ints, 16 bytes each, and rebuilds them from the same ints on read,
 * without using the journal.
 */
package com.talmetra.cejournal.codec;

import com.talmetra.cejournal.Buffers;
import com.talmetra.cejournal.CEJournal;
import com.talmetra.cejournal.CETransactionException;

import java.util.UUID;

import org.corebounce.util.UUIDGen;

public class UUIDCodec extends AbstractCodec<UUID[]> {

	public UUIDCodec() {
		super(new UUID[1]);
	}

	@Override
	protected void encodeSimple(CEJournal journal, UUID[] uuids, Buffers buffers) {
		buffers.put(UUIDGen.asInts(uuids));
	}

	@Override
	public UUID[] decodeSimple(CEJournal journal, Buffers buffers, Class<?> type, int count) {
		int[] ints = new int[count * 4];
		buffers.get(ints);
		return UUIDGen.createUUIDsfromInts(ints, true);
	}

	@Override
	public Object decodeValue(CEJournal journal, Buffers buffers, Class<?> type) throws CETransactionException {
		// Java evaluates arguments left to right, so the four ints are taken in stream order.
		return UUIDGen.createUUIDfromInts(buffers.getInt(), buffers.getInt(), buffers.getInt(), buffers.getInt(), true);
	}

	@Override
	public int simpleSizeAndIds(CEJournal journal, UUID[] uuids) {
		// No ids are needed, so the size is just 16 bytes per UUID.
		return uuids.length * 16;
	}

}
