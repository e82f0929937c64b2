/*
 * Runs the library as a caller would, one test per job. The jobs are saving in memory or streamed
 * through a spool file, loading and replaying, encoding each value kind, and recording only
 * members that differ from a template. They also cover the container life cycle, legacy and
 * renamed types, format and version checks, the object history, checkpoints, the string and UUID
 * dictionary, the plug-in activator and messages, text descriptions, and template caching. Most
 * tests rest on the Fixtures helpers and the graph() and assertGraph() pair. Tests that change
 * static maps, fields or System.err restore them in finally blocks.
 */
package com.talmetra.cejournal;

import static com.talmetra.cejournal.Fixtures.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.swt.graphics.RGB;
import org.junit.jupiter.api.Test;

import com.talmetra.cejournal.Fixtures.AllKinds;
import com.talmetra.cejournal.Fixtures.Box;
import com.talmetra.cejournal.Fixtures.Bytes;
import com.talmetra.cejournal.Fixtures.Color;
import com.talmetra.cejournal.Fixtures.Disposable;
import com.talmetra.cejournal.Fixtures.Legacy;
import com.talmetra.cejournal.Fixtures.Life;
import com.talmetra.cejournal.Fixtures.Saved;
import com.talmetra.cejournal.codec.StringCodec;

/** One test for each job in JOBS.md, as a caller runs it. */
class JobsTest {

	@Test
	void savesAGraphInMemoryInTheAnnouncedSize() throws Exception {
		CEJournal journal = new CEJournal();
		CETransaction tx = new CETransaction(journal, graph());
		journal.add(tx);
		ByteBuffer bb = ByteBuffer.allocate(journal.size());
		journal.write(bb);
		assertEquals(journal.size(), bb.position());
		// The first int of the written bytes is the version-3 magic.
		assertEquals(CEJournal.V_3_MAGIC, bb.getInt(0));
	}

	@Test
	void streamsAJournalAndRemovesTheSpoolFile() throws Exception {
		File tmp = new File(System.getProperty("java.io.tmpdir"));
		// Listing the directory first lets the new spool file be told apart from files left over
		// before the test.
		List<String> before = Arrays.asList(tmp.list());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		CEJournal journal = new CEJournal(out);
		CETransaction tx = new CETransaction(journal, graph());
		// The spool file already exists once the transaction is built, before add or write is
		// called.
		String[] spooled = tmp.list((dir, name) -> name.endsWith(".cejtx.tmp") && !before.contains(name));
		assertEquals(1, spooled.length);
		journal.add(tx);
		journal.write(null);

		// Writing removes the spool file.
		assertFalse(new File(tmp, spooled[0]).exists());
		// The stream receives exactly the announced number of bytes.
		assertEquals(journal.size(), out.size());
		assertGraph(load(ByteBuffer.wrap(out.toByteArray())));
	}

	@Test
	void loadsAndReplaysAJournal() throws Exception {
		ByteBuffer bb = save(graph());
		// SubMonitor.convert(null) supplies a monitor that can be used even though no monitor is
		// given.
		CEJournal journal = new CEJournal(bb, SubMonitor.convert(null), "graph.cej", new Object[0]);
		Box read = (Box) journal.currentCheckPoint().get(0).executeAndDispose(journal, new NullProgressMonitor());
		assertGraph(read);

		CEJournal again = new CEJournal(save(graph()));
		// Plain execute rebuilds the same graph without the dispose step.
		assertGraph((Box) again.currentCheckPoint().get(0).execute(again));

		// A journal cut short is refused, wherever the cut falls; a list and a map end with their adds.
		for (Object root : new Object[] { graph(), new ArrayList<>(List.of("a", 7)), new HashMap<>(Map.of("k", 2.5)) }) {
			ByteBuffer whole = save(root);
			// Tries every shorter length, from limit - 1 down to 0. A 100-byte journal, for
			// example, is tried at 100 cut lengths, and each one must throw.
			for (int cut = whole.limit() - 1; cut >= 0; cut--) {
				ByteBuffer part = ByteBuffer.wrap(whole.array(), 0, cut).slice();
				assertThrows(Exception.class, () -> new CEJournal(part), root + " cut at " + cut);
			}
		}
	}

	@Test
	void encodesEveryKindOfValue() throws Exception {
		AllKinds k = new AllKinds(null);
		k.flag = true;
		k.flagW = true;
		k.b = -3;
		k.bW = 4;
		k.i = -5;
		k.iW = 6;
		k.l = 1L << 40;
		k.lW = -8L;
		k.f = 1.5f;
		k.fW = 2.5f;
		k.d = 3.25;
		k.dW = -4.5;
		k.flags = new boolean[] { true, false, true };
		k.flagsW = new Boolean[] { false, true };
		k.bytes = new byte[] { 1, 2, 3, 4, 5 };
		// The null entry comes back as 0, as checked further down.
		k.bytesW = new Byte[] { 9, null, 8 };
		k.intsW = new Integer[] { 1, 2 };
		k.longs = new long[] { 3, -4 };
		k.longsW = new Long[] { 5L };
		k.floats = new float[] { 0.5f };
		k.floatsW = new Float[] { 1.5f, 2f };
		k.doubles = new double[] { 1, 2, 3 };
		k.doublesW = new Double[] { 4.0 };
		// The rows include a null and an empty array. assertArrayEquals compares them deeply.
		k.grid = new int[][] { { 1, 2 }, null, {} };
		k.strings = new String[] { "x", null, "y" };
		k.uuid = UUID.randomUUID();
		k.uuids = new UUID[] { k.uuid, UUID.randomUUID() };
		k.color = Color.GREEN;
		k.colors = new Color[] { null, Color.RED };
		k.bits = new BitSet();
		k.bits.set(3);
		k.bits.set(40);
		k.rgb = new RGB(255, 0, 128);
		k.rgbs = new RGB[] { new RGB(1, 2, 3) };
		Box box = new Box(null);
		box.name = "in array";
		k.boxes = new Box[] { box };

		AllKinds r = roundTrip(k);
		assertTrue(r.flag);
		assertTrue(r.flagW);
		assertEquals(-3, r.b);
		// The cast keeps the expected value a Byte, so it compares equal to the Byte member.
		assertEquals((byte) 4, r.bW);
		assertEquals(-5, r.i);
		assertEquals(6, r.iW);
		assertEquals(1L << 40, r.l);
		assertEquals(-8L, r.lW);
		assertEquals(1.5f, r.f);
		assertEquals(2.5f, r.fW);
		assertEquals(3.25, r.d);
		assertEquals(-4.5, r.dW);
		assertArrayEquals(k.flags, r.flags);
		assertArrayEquals(k.flagsW, r.flagsW);
		assertArrayEquals(k.bytes, r.bytes);
		assertArrayEquals(new Byte[] { 9, 0, 8 }, r.bytesW);
		assertArrayEquals(k.intsW, r.intsW);
		assertArrayEquals(k.longs, r.longs);
		assertArrayEquals(k.longsW, r.longsW);
		assertArrayEquals(k.floats, r.floats);
		assertArrayEquals(k.floatsW, r.floatsW);
		assertArrayEquals(k.doubles, r.doubles);
		assertArrayEquals(k.doublesW, r.doublesW);
		assertArrayEquals(k.grid, r.grid);
		assertArrayEquals(k.strings, r.strings);
		assertEquals(k.uuid, r.uuid);
		assertArrayEquals(k.uuids, r.uuids);
		assertEquals(Color.GREEN, r.color);
		assertArrayEquals(k.colors, r.colors);
		assertEquals(k.bits, r.bits);
		assertEquals(k.rgb, r.rgb);
		assertArrayEquals(k.rgbs, r.rgbs);
		assertEquals("in array", r.boxes[0].name);
	}

	@Test
	void recordsOnlyMembersThatDifferFromTheTemplate() throws Exception {
		Box box = new Box(null);
		box.name = "changed";
		CEJournal journal = journalOf(box);
		String ops = journal.toString();
		// name differs from the template, so it is recorded. label still equals the template's
		// "default" and count is 0 like the template's, so neither is recorded.
		assertTrue(ops.contains(",name,java.lang.String"), ops);
		assertFalse(ops.contains(",label,"), ops);
		assertFalse(ops.contains(",count,"), ops);

		Disposable disposable = new Disposable(null);
		CEJournal second = journalOf(disposable);
		// Returns the template the journal used while recording Disposable.
		Disposable template = (Disposable) second.getTemplate(second, Disposable.class);
		// By now the template's dispose has run twice, while the caller's saved object was never
		// disposed.
		assertEquals(2, template.disposed);
		assertEquals(0, disposable.disposed);
	}

	@Test
	void callsTheContainerLifeCycle() throws Exception {
		Life life = new Life(null);
		ByteBuffer bb = save(life);
		// preSerialize changed the caller's own object while it was saved.
		assertEquals("prepared", life.state);

		CEJournal journal = new CEJournal(bb);
		CETransaction tx = journal.currentCheckPoint().get(0);
		Life read = (Life) tx.executeAndDispose(journal, new NullProgressMonitor());
		assertEquals(1, read.loads);
		assertEquals("prepared", read.stateWhenLoaded);
		// postDeserialized received the same monitor that the transaction reports from
		// getInitMonitor.
		assertSame(tx.getInitMonitor(), read.monitor);
	}

	@Test
	void handsMissingAndUnsettableMembersToTheLegacyHandler() throws Exception {
		Saved saved = new Saved(null);
		saved.gone = "old value";
		saved.kept = 3;
		saved.retyped = 5;
		ByteBuffer bb = save(saved);
		// Makes the saved bytes load as Legacy. TYPE_MAP is static, so the entry is removed in
		// finally.
		CEJournal.TYPE_MAP.put(Saved.class.getName(), Legacy.class.getName());
		try {
			Legacy read = load(bb);
			// gone has no field in Legacy, and retyped's int cannot go into a String field. kept
			// is set directly and so is missing from handled.
			assertEquals(Map.of("gone", "old value", "retyped", 5), read.handled);
			assertEquals(3, read.kept);
		} finally {
			CEJournal.TYPE_MAP.remove(Saved.class.getName());
		}
	}

	@Test
	void checksFormatAndVersion() throws Exception {
		ByteBuffer bb = save(graph());
		bb.putInt(0, 0x12345678);
		// A wrong magic gives the WrongCEJFormat message.
		assertEquals(CEJournal.WrongCEJFormat, assertThrows(IllegalArgumentException.class, () -> new CEJournal(bb)).getMessage());

		// Raising the major version at offset 4 is refused. Raising the minor at offset 8 still
		// loads, but logs a warning.
		ByteBuffer major = save(graph()).putInt(4, CEJournalVersion.major + 1);
		String error = assertThrows(IllegalArgumentException.class, () -> new CEJournal(major)).getMessage();
		assertEquals(CEJournal.createMajorErrorString(CEJournalVersion.major + 1, CEJournalVersion.minor), error);
		assertTrue(error.startsWith("The journal version is too new"), error);

		ByteBuffer minor = save(graph()).putInt(8, CEJournalVersion.minor + 1);
		try (LogRecords log = new LogRecords()) {
			assertGraph(load(minor));
			assertTrue(log.text().contains("WARNING The journal version is newer than this version, problems might occur ("
					+ CEJournalVersion.major + "." + (CEJournalVersion.minor + 1)), log.text());
		}
	}

	@Test
	void mapsRenamedTypes() throws Exception {
		Box root = graph();
		root.list.add(new Life(null));
		ByteBuffer bb = saveRenamed(Map.of(Box.class, "old.Box", Life.class, "old.Life"), root);
		// ISO-8859-1 maps each byte to one char, so contains searches the raw bytes.
		String bytes = new String(bb.array(), StandardCharsets.ISO_8859_1);
		assertTrue(bytes.contains("old.Box") && bytes.contains("old.Life"));
		assertFalse(bytes.contains(Box.class.getName()));

		// Maps the old names back to the current classes so the bytes can load.
		CEJournal.TYPE_MAP.put("old.Box", Box.class.getName());
		CEJournal.TYPE_MAP.put("old.Life", Life.class.getName());
		try {
			Box read = load(bb);
			assertEquals("root", read.name);
			assertEquals("leaf", read.child.name);
			// Index 2, because graph() already put "a" and 7 into the list.
			assertEquals(1, ((Life) read.list.get(2)).loads);
		} finally {
			CEJournal.TYPE_MAP.remove("old.Box");
			CEJournal.TYPE_MAP.remove("old.Life");
		}
	}

	@Test
	void keepsTheObjectHistory() throws Exception {
		StringBuilder given = new StringBuilder("given");
		// Objects given to the constructor can be found by their own class and by an interface
		// they implement.
		CEJournal journal = new CEJournal(save(graph()), new Object[] { given });
		assertSame(given, journal.getObject(StringBuilder.class));
		assertSame(given, journal.getObject(CharSequence.class));

		Box root = (Box) journal.currentCheckPoint().get(0).execute(journal);
		// For Box, the object kept after replay is the child rather than the root.
		assertSame(root.child, journal.getObject(Box.class));
	}

	@Test
	void writesAndReadsCheckpoints() throws Exception {
		CEJournal journal = new CEJournal();
		CECheckPoint first = journal.currentCheckPoint();
		journal.add(new CETransaction(journal, graph()));
		// The second checkpoint has the first as its parent, and the Life transaction goes into
		// it.
		CECheckPoint second = new CECheckPoint(first);
		journal.add(second);
		Life life = new Life(null);
		journal.add(new CETransaction(journal, life));
		ByteBuffer bb = write(journal);

		// Loading numbers its checkpoints from the id the saving journal's first one had.
		Field idCnt = CECheckPoint.class.getDeclaredField("idCnt");
		idCnt.setAccessible(true);
		// Setting the static counter to first.id makes the loaded checkpoints' ids match the saved
		// journal's, so getCheckpoint(first.id) finds the loaded parent.
		idCnt.setInt(null, first.id);
		CEJournal read = new CEJournal(bb);
		CECheckPoint readSecond = read.currentCheckPoint();
		assertSame(read.getCheckpoint(first.id), readSecond.getParent());
		// The first checkpoint has no parent.
		assertNull(readSecond.getParent().getParent());
		assertGraph((Box) readSecond.getParent().get(0).execute(read));
		assertEquals(1, ((Life) readSecond.get(0).execute(read)).loads);
	}

	@Test
	void keepsOneIdPerStringAndUUIDInTheDictionary() throws Exception {
		CEJournal journal = journalOf(graph());
		UUID uuid = UUID.randomUUID();
		// Asking for the same string or UUID twice returns the same id, and a string and a UUID
		// get different ids.
		int name = journal.getId("root");
		assertEquals(name, journal.getId("root"));
		int uuidId = journal.getId(uuid);
		assertEquals(uuidId, journal.getId(uuid));
		assertNotEquals(name, uuidId);

		// The ids keep their meaning after a write and read.
		CEJournal read = new CEJournal(write(journal));
		assertEquals("root", read.getString(name));
		assertEquals(uuid, read.getUUID(uuidId));

		// The null string marker takes the four bytes of a wide length, and the next entry follows it.
		Bytes marked = new Bytes().ints(CEJournal.V_3_MAGIC, CEJournalVersion.major, CEJournalVersion.minor, 2, 1);
		marked.bb.put(StringCodec.toAlignedBytes(null)).putInt(2).put(StringCodec.toAlignedBytes("after"));
		CEJournal withNull = new CEJournal(marked.ints(0).done());
		assertNull(withNull.getString(1));
		assertEquals("after", withNull.getString(2));
	}

	@Test
	void givesThePluginItsLogAndMessages() throws Exception {
		Field plugin = Activator.class.getDeclaredField("plugin");
		plugin.setAccessible(true);
		Object built = plugin.get(null);
		PrintStream err = System.err;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		System.setErr(new PrintStream(captured, true));
		try {
			// With the static field cleared, getDefault builds a new activator, returns it again
			// on the next call, and prints a warning to the captured System.err.
			plugin.set(null, null);
			Activator activator = Activator.getDefault();
			assertSame(activator, Activator.getDefault());
			assertNotSame(built, activator);
			assertTrue(captured.toString().contains("getDefault called before plugin initialization"));
		} finally {
			System.setErr(err);
			// Puts back the activator that existed before the test.
			plugin.set(null, built);
		}
		try (LogRecords log = new LogRecords()) {
			Activator.getDefault().log.severe("plug-in log");
			assertTrue(log.text().contains("SEVERE plug-in log"), log.text());
		}
		// The messages fill their placeholders in argument order.
		assertEquals("NewContainer(a.B,1234)", I18N.NEWCONTAINER_type_getName_id.value("a.B", 1234));
		assertEquals("Converting x.cej to the new format", I18N.CONVERTING_fileName_TO_NEW_FORMAT.value("x.cej"));
	}

	@Test
	void describesJournalsAndOperations() throws Exception {
		CEJournal journal = journalOf(graph());
		String text = journal.toString();
		assertTrue(text.startsWith("CEJournal[CECheckPoint[CETransaction[NewContainer(" + Box.class.getName() + ","), text);
		// The fragments come from graph(): count 3, the list value 7 and the map entry.
		for (String op : new String[] { "SetMembers(", ",count,3", "AddToList(", ",-1,7)", "AddToMap(" })
			assertTrue(text.contains(op), op + " in " + text);

		CEJournal lives = journalOf(new Life(null));
		assertTrue(lives.toString().contains("Init(["), lives.toString());
		Field state = Life.class.getDeclaredField("state");
		// Describes a member set on container id 5 by its class, name and type.
		CEOperation.SetMember set = new CEOperation.SetMember(lives, 5, state, "s");
		assertEquals("SetMember(5:" + Life.class.getName() + ",state,java.lang.String)", set.toString());
		assertEquals("RemoveFromList(3, 1)", new CEOperation.RemoveFromList(3, 1).toString());
		// A transaction of a streaming journal prints "<using writer>" instead of its operations.
		assertEquals("CETransaction<using writer>", new CETransaction(new CEJournal(new ByteArrayOutputStream()), new Box(null)).toString());
	}

	@Test
	void cachesAndPurgesTemplates() throws Exception {
		CEJournal journal = new CEJournal();
		Object template = journal.getTemplate(journal, Box.class);
		// A second request returns the cached template.
		assertSame(template, journal.getTemplate(journal, Box.class));
		journal.getTemplate(journal, Life.class);

		// Purging returns the cached Box template and empties that cache, so the next request
		// builds a new one.
		assertEquals(List.of(template), List.copyOf(journal.getAndPurgeTemplates(Box.class)));
		assertTrue(journal.getAndPurgeTemplates(Box.class).isEmpty());
		assertNotSame(template, journal.getTemplate(journal, Box.class));
		assertNull(journal.getTemplate(journal, Integer.class)); // Integer has no constructor for a template
		// Purging Box left the Life template cached.
		assertEquals(1, journal.getAndPurgeTemplates(Life.class).size());
	}
}
