/*
 * Defines the annotated containers the tests save and load. Box is a general graph node, AllKinds
 * has one member of each value kind, and further containers cover the life cycle, disposal and
 * loading data under a changed class. The helpers build an in-memory journal around one root,
 * write it to a buffer of exactly the announced size, and load it by replaying the first
 * transaction of the current checkpoint. graph() and assertGraph() are a matched pair: what one
 * builds, the other checks after a round trip. LogRecords captures root-logger output, and Bytes
 * assembles journals by hand in the buffer's default big-endian order.
 */
package com.talmetra.cejournal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.services.IDisposable;

import com.talmetra.cejournal.annotation.CEContainer;
import com.talmetra.cejournal.annotation.CEMember;

/** The callers' containers and the helpers the tests share. */
final class Fixtures {

	enum Color {
		RED, GREEN
	}

	@CEContainer
	public static class Box {
		@CEMember
		String name;
		@CEMember
		int count;
		/**
		 * Starts at "default". graph() never changes it, and assertGraph expects "default" back
		 * after loading.
		 */
		@CEMember
		String label = "default";
		@CEMember
		List<Object> list = new ArrayList<>();
		@CEMember
		Map<Object, Object> map = new HashMap<>();
		@CEMember
		Box child;

		public Box(CEJournal journal) {
		}
	}

	/** One member of each encoding. */
	@CEContainer
	public static class AllKinds {
		@CEMember
		boolean flag;
		@CEMember
		Boolean flagW;
		@CEMember
		byte b;
		@CEMember
		Byte bW;
		@CEMember
		int i;
		@CEMember
		Integer iW;
		@CEMember
		long l;
		@CEMember
		Long lW;
		@CEMember
		float f;
		@CEMember
		Float fW;
		@CEMember
		double d;
		@CEMember
		Double dW;
		@CEMember
		boolean[] flags;
		@CEMember
		Boolean[] flagsW;
		@CEMember
		byte[] bytes;
		@CEMember
		Byte[] bytesW;
		@CEMember
		Integer[] intsW;
		@CEMember
		long[] longs;
		@CEMember
		Long[] longsW;
		@CEMember
		float[] floats;
		@CEMember
		Float[] floatsW;
		@CEMember
		double[] doubles;
		@CEMember
		Double[] doublesW;
		@CEMember
		int[][] grid;
		@CEMember
		byte[][] rows;
		@CEMember
		String[] strings;
		@CEMember
		UUID uuid;
		@CEMember
		UUID[] uuids;
		@CEMember
		Color color;
		@CEMember
		Color[] colors;
		@CEMember
		BitSet bits;
		@CEMember
		RGB rgb;
		@CEMember
		RGB[] rgbs;
		@CEMember
		Box[] boxes;

		public AllKinds(CEJournal journal) {
		}
	}

	@CEContainer
	public static class Life implements ICEContainer {
		@CEMember
		String state;
		/**
		 * Copies state as it was when postDeserialized ran. This lets a test see the value loaded
		 * from the bytes.
		 */
		String stateWhenLoaded;
		IProgressMonitor monitor;
		/**
		 * Counts postDeserialized calls. The tests expect exactly 1 for each loaded Life.
		 */
		int loads;

		public Life(CEJournal journal) {
		}

		@Override
		public void init(IProgressMonitor monitor) {
		}

		@Override
		public void preSerialize(CEJournal journal) {
			// Runs on the caller's object during saving, so the saved state is "prepared" whatever
			// it was before.
			state = "prepared";
		}

		@Override
		public void postDeserialized(CEJournal journal, IProgressMonitor monitor) {
			stateWhenLoaded = state;
			this.monitor = monitor;
			loads++;
		}
	}

	@CEContainer
	public static class Disposable implements IDisposable {
		@CEMember
		int first = 1;
		@CEMember
		int second = 2;
		int disposed;

		public Disposable(CEJournal journal) {
		}

		@Override
		public void dispose() {
			// JobsTest expects 2 on the journal's template and 0 on the saved root.
			disposed++;
		}
	}

	/** The saved form of a container whose class changed before it is loaded as {@link Legacy}. */
	@CEContainer
	public static class Saved {
		@CEMember
		String gone;
		@CEMember
		int kept;
		@CEMember
		int retyped;

		public Saved(CEJournal journal) {
		}
	}

	@CEContainer
	public static class Legacy implements ILegacyHandler {
		/**
		 * Has the same name and type as Saved.kept, so it is set directly and is never handed to
		 * handle.
		 */
		int kept;
		/**
		 * Saved wrote this member as an int, so the value cannot be stored in this String field
		 * and goes to handle instead. Saved.gone has no field here at all.
		 */
		String retyped;
		Map<String, Object> handled = new HashMap<>();

		public Legacy(CEJournal journal) {
		}

		@Override
		public void handle(CEOperation ceOperation, CEJournal state, int memberId, Object value) {
			// Keys each value by the member name found in the journal's dictionary under memberId,
			// giving for example "gone" -> "old value".
			handled.put(state.getString(memberId), value);
		}
	}

	/**
	 * The list mixes a String and an Integer, and the map holds a Double. The child has only its
	 * name set, so child.child stays null.
	 */
	static Box graph() {
		Box root = new Box(null);
		root.name = "root";
		root.count = 3;
		root.list.add("a");
		root.list.add(7);
		root.map.put("k", 2.5);
		root.child = new Box(null);
		root.child.name = "leaf";
		return root;
	}

	static void assertGraph(Box read) {
		assertEquals("root", read.name);
		assertEquals(3, read.count);
		assertEquals("default", read.label);
		assertEquals(List.of("a", 7), read.list);
		assertEquals(Map.of("k", 2.5), read.map);
		assertEquals("leaf", read.child.name);
		assertNull(read.child.child);
	}

	/**
	 * The no-argument constructor keeps the journal in memory, and the root's whole graph goes
	 * into one transaction.
	 */
	static CEJournal journalOf(Object root) throws CETransactionException {
		CEJournal journal = new CEJournal();
		journal.add(new CETransaction(journal, root));
		return journal;
	}

	/** Writes the journal to a buffer of the size it announces; the buffer must be filled. */
	static ByteBuffer write(CEJournal journal) throws CETransactionException {
		// The capacity is the announced size, so writing any more would overflow the buffer.
		ByteBuffer bb = ByteBuffer.allocate(journal.size());
		journal.write(bb);
		// Fails unless the writer filled the buffer exactly, for example 120 announced and 120
		// written.
		assertEquals(journal.size(), bb.position());
		// Rewinding resets the position to 0 and leaves the limit at the size, ready for reading.
		return bb.rewind();
	}

	static ByteBuffer save(Object root) throws CETransactionException {
		return write(journalOf(root));
	}

	@SuppressWarnings("unchecked")
	static <T> T load(ByteBuffer bb) throws CETransactionException {
		CEJournal journal = new CEJournal(bb);
		// The cast is unchecked, so the caller's target type decides what the result is treated
		// as.
		return (T) journal.currentCheckPoint().get(0).executeAndDispose(journal, new NullProgressMonitor());
	}

	/** Saves each root in a transaction of its own, each class given written under its old name, as REVERSE_TYPE_MAP does. */
	static ByteBuffer saveRenamed(Map<Class<?>, String> oldNames, Object... roots) throws CETransactionException {
		// REVERSE_TYPE_MAP is static and shared by every journal in the JVM.
		oldNames.forEach((cls, old) -> CEJournal.REVERSE_TYPE_MAP.put(cls.getName(), old));
		try {
			CEJournal journal = new CEJournal();
			for (Object root : roots)
				journal.add(new CETransaction(journal, root));
			return write(journal);
		} finally {
			// Runs even when writing fails, so later tests see the real class names again.
			oldNames.keySet().forEach(cls -> CEJournal.REVERSE_TYPE_MAP.remove(cls.getName()));
		}
	}

	static <T> T roundTrip(Object root) throws CETransactionException {
		return load(save(root));
	}

	/** Collects what is logged while it is open. */
	static final class LogRecords extends Handler implements AutoCloseable {
		final List<LogRecord> records = new ArrayList<>();

		LogRecords() {
			// Registering on the root logger collects records from every logger that passes them
			// up to the root. Use this in try-with-resources so close removes the handler.
			Logger.getLogger("").addHandler(this);
		}

		String text() {
			StringBuilder sb = new StringBuilder();
			for (LogRecord r : records)
				sb.append(r.getLevel()).append(' ').append(r.getMessage()).append(' ').append(r.getThrown()).append('\n');
			return sb.toString();
		}

		@Override
		public void publish(LogRecord record) {
			records.add(record);
		}

		@Override
		public void flush() {
		}

		@Override
		public void close() {
			Logger.getLogger("").removeHandler(this);
		}
	}

	/** Writes a journal by hand, for the older formats that the library only reads. */
	static final class Bytes {
		/**
		 * Fixed at 4096 bytes. Writing past that throws BufferOverflowException.
		 */
		final ByteBuffer bb = ByteBuffer.allocate(4096);

		Bytes ints(int... values) {
			for (int v : values)
				bb.putInt(v);
			return this;
		}

		Bytes magic(String magic) {
			bb.put(magic.getBytes(StandardCharsets.US_ASCII));
			return this;
		}

		/** A dictionary string with a short length, padded to 4 bytes. */
		Bytes shortString(int id, String s) {
			byte[] data = s.getBytes(StandardCharsets.UTF_8);
			bb.putInt(id).putShort((short) data.length).put(data);
			// Rounds the position up to the next multiple of 4. For example, an entry that starts
			// at 8 and writes id 4 + length 2 + "name" 4 ends at 18, and the next entry then
			// starts at 20.
			bb.position((bb.position() + 3) / 4 * 4);
			return this;
		}

		ByteBuffer done() {
			// The slice starts at 0 and ends at the bytes written. It shares the backing array
			// rather than copying it.
			return ByteBuffer.wrap(bb.array(), 0, bb.position()).slice();
		}
	}
}
