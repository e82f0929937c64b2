/*
 * Encodes byte arrays as their raw bytes padded with zeros to a multiple of 4 bytes, the decoder
 * skipping the same padding.
 */
package com.talmetra.cejournal.codec;

import com.talmetra.cejournal.Buffers;
import com.talmetra.cejournal.CEJournal;
import com.talmetra.cejournal.CETransactionException;

public class ByteCodec extends AbstractCodec<byte[]> {

	public ByteCodec() {
		super(new byte[1]);
	}

	@Override
	protected void encodeSimple(CEJournal journal, byte[] bs, Buffers buffers) {
		buffers.put(bs);
		// Padding to the next 4-byte boundary, e.g. 5 bytes get 3 zeros and 8 bytes get none.
		int alignTo4 = (4 - (bs.length % 4)) % 4;
		while (--alignTo4 >= 0)
			buffers.put((byte) 0);
	}

	@Override
	public byte[] decodeSimple(CEJournal journal, Buffers buffers, Class<?> ct, int size) {
		byte[] s = new byte[size];
		buffers.get(s);
		int alignTo4 = (4 - (size % 4)) % 4;
		// Align to 4
		while (--alignTo4 >= 0)
			buffers.get();
		return s;
	}

	@Override
	public int simpleSizeAndIds(CEJournal journal, byte[] a) {
		return ((a.length + 3) / 4) * 4;
	}

	@Override
	public Object decodeValue(CEJournal state, Buffers buffers, Class<?> ct)
			throws CETransactionException {
		// A single byte takes a whole 4-byte slot, so the 3 padding bytes are skipped.
		Byte b = buffers.get();
		buffers.position(buffers.position() + 3);
		return b;
	}
}
