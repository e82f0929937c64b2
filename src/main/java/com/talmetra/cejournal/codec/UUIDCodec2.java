/*
 * Stores each UUID as a 4-byte journal id instead of its 16 raw bytes, and looks the UUID up again
 * by id on read.
 */
package com.talmetra.cejournal.codec;

import com.talmetra.cejournal.Buffers;
import com.talmetra.cejournal.CEJournal;

import java.util.UUID;

import org.corebounce.util.UUIDGen;

public final class UUIDCodec2 extends AbstractCodec<UUID[]> {

	public UUIDCodec2() {
		super(new UUID[1]);
	}

	@Override
	protected void encodeSimple(CEJournal journal, UUID[] uuids, Buffers buffers) {
		for (int i = 0; i < uuids.length; i++) {
			buffers.putInt(journal.getId(uuids[i]));
		}
	}

	@Override
	public UUID[] decodeSimple(CEJournal journal, Buffers buffers, Class<?> type, int count) {
		UUID[] arr = new UUID[count];
		for (int j = 0; j < arr.length; j++) {
			arr[j] = journal.getUUID(buffers.getInt());
		}
		return arr;
	}

	@Override
	public Object decodeValue(CEJournal journal, Buffers buffers, Class<?> type) {
		return journal.getUUID(buffers.getInt());
	}

	@Override
	public int simpleSizeAndIds(CEJournal journal, UUID[] uuids) {
		// Calls getId only for its effect on the journal; the size is 4 bytes per UUID, which is
		// what encodeSimple writes.
		for (int i = 0; i < uuids.length; i++) {
			journal.getId(uuids[i]);
		}
		return uuids.length * 4;
	}

	/**
	 * Unlike the other methods, reads a raw 16-byte UUID as two longs, with the first long read
	 * passed as the first argument.
	 */
	public static UUID fromBytes(Buffers buffers) {
		return UUIDGen.newUUID(buffers.getLong(), buffers.getLong());
	}
}
