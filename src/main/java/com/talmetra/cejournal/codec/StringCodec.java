/*
 * Encodes string arrays as one 4-byte journal id per string, and turns the ids back into strings
 * on read. Static helpers also handle an inline form: a 4-byte big-endian length, then the UTF-8
 * bytes, then zero padding to a 4-byte boundary, with four 0xff bytes standing for null.
 */
package com.talmetra.cejournal.codec;

import com.talmetra.cejournal.Activator;
import com.talmetra.cejournal.Buffers;
import com.talmetra.cejournal.CEJournal;
import com.talmetra.cejournal.CETransactionException;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.corebounce.rcp.Log;
import org.corebounce.util.ByteUtilities;
import org.corebounce.util.TextUtilities;

public class StringCodec extends AbstractCodec<String[]> {

	private static final Log log = Activator.getDefault().log;

	/**
	 * These four bytes read back as length -1, which fromAlignedBytes returns as null.
	 */
	private static final byte[] NULL_STR = { (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff };

	private static final int READ_CHUNK_SIZE = 8192;

	public StringCodec() {
		super(new String[1]);
	}

	@Override
	protected void encodeSimple(CEJournal journal, String[] stringArr, Buffers buffers) {
		for (int i = 0; i < stringArr.length; i++) {
			buffers.putInt(journal.getId(stringArr[i]));
		}
	}

	@Override
	public String[] decodeSimple(CEJournal journal, Buffers buffers, Class<?> type, int count) {
		String[] arr = new String[count];
		for (int j = 0; j < arr.length; j++) {
			arr[j] = journal.getString(buffers.getInt());
		}
		return arr;
	}

	@Override
	public Object decodeValue(CEJournal journal, Buffers buffers, Class<?> type) throws CETransactionException {
		return journal.getString(buffers.getInt());
	}

	public static int getMaxEncodableStringLength() {
		return (int) Math.pow(2.0, 31.0) - 1;
	}

	public static byte[] toAlignedBytes(String value) {
		if (value == null) {
			return NULL_STR;
		}
		try {
			byte[] stringData = value.getBytes(StandardCharsets.UTF_8);

			// 4-byte big-endian length followed by the UTF-8 bytes, padded to a multiple of 4
			byte[] encodedBytes = new byte[((stringData.length + 5 + 2) / 4) * 4];
			encodedBytes[0] = ByteUtilities.bits24_31(stringData.length);
			encodedBytes[1] = ByteUtilities.bits16_23(stringData.length);
			encodedBytes[2] = ByteUtilities.bits8_15(stringData.length);
			encodedBytes[3] = ByteUtilities.bits0_7(stringData.length);

			System.arraycopy(stringData, 0, encodedBytes, 4, stringData.length);

			return encodedBytes;
		} catch (Exception e) {
			log.severe("Failed to align string.", e);
		}
		return null;
	}

	public static String fromAlignedBytes(boolean wideLength, Buffers buffers) {
		try {
			int len = (wideLength ? buffers.getInt() : buffers.getShort());
			if (len == -1) {
				if (!wideLength)
					buffers.getShort(); // move pointer past the marker's other 2 bytes and return null
				return null;
			}
			// Any failure here, such as a negative length, is logged by the catch below and yields
			// null, the same result as the null marker.
			if (len < 0) {
				throw new IllegalArgumentException("Invalid string length: " + len);
			}
			byte[] strDat = readBytes(buffers, len);

			// skip padding up to the next multiple of 4
			buffers.position((buffers.position() + 3) / 4 * 4);
			// The rounding assumes the string began on a 4-byte boundary; starting from 0, a
			// 5-byte string ends at 9 and the position moves to 12. Equal results share one
			// interned instance.
			return TextUtilities.intern(new String(strDat, StandardCharsets.UTF_8));
		} catch (Exception e) {
			log.severe("Failed to create string.", e);
		}
		return null;
	}

	/**
	 * Reads in chunks of at most 8192 bytes, so memory grows only as bytes are actually taken
	 * rather than being reserved from len up front; 10000 bytes come as 8192 and then 1808.
	 */
	private static byte[] readBytes(Buffers buffers, int len) {
		ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(len, READ_CHUNK_SIZE));
		byte[] chunk = new byte[Math.min(len, READ_CHUNK_SIZE)];
		int remaining = len;
		while (remaining > 0) {
			int n = Math.min(remaining, chunk.length);
			if (n != chunk.length) {
				chunk = new byte[n];
			}
			buffers.get(chunk);
			out.write(chunk, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}

	@Override
	public int simpleSizeAndIds(CEJournal journal, String[] strings) {
		for (int i = 0; i < strings.length; i++) {
			journal.getId(strings[i]);
		}
		return strings.length * 4;
	}
}
