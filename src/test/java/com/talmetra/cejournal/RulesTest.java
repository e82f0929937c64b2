/*
 * Checks the rules the jobs rest on. The announced size must match what is written, for boolean
 * arrays, ragged and null byte and int rows, null members and a null map value. SetMember and
 * RemoveFromList operations added by hand after the recorded ones must be replayed. One Init
 * operation must cover several life-cycle containers. A transaction naming an unknown class must
 * load as null with a logged ClassNotFoundException, while the next transaction still loads.
 */
package com.talmetra.cejournal;

import static com.talmetra.cejournal.Fixtures.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.talmetra.cejournal.Fixtures.AllKinds;
import com.talmetra.cejournal.Fixtures.Box;
import com.talmetra.cejournal.Fixtures.Life;

/** The rules, branches and error paths the jobs rest on. */
class RulesTest {

	/** In memory each operation's size is checked as it is written; streamed, only the total shows it. */
	static void assertSizes(Object root) throws Exception {
		// save checks the in-memory write against the announced size through Fixtures.write.
		save(root);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		CEJournal journal = new CEJournal(out);
		journal.add(new CETransaction(journal, root));
		journal.write(null);
		assertEquals(journal.size(), out.size());
	}

	@Test
	void announcesTheSizeItWrites() throws Exception {
		AllKinds bools = new AllKinds(null);
		bools.flags = new boolean[10];
		bools.flagsW = new Boolean[10];
		Arrays.fill(bools.flagsW, true);
		assertSizes(bools);
		assertArrayEquals(bools.flagsW, ((AllKinds) roundTrip(bools)).flagsW);

		AllKinds k = new AllKinds(null);
		// Row lengths 0 to 4 cover every remainder modulo 4, plus a null row.
		k.rows = new byte[][] { {}, { 1 }, { 1, 2 }, { 1, 2, 3 }, { 1, 2, 3, 4 }, null, { 5 } };
		k.grid = new int[][] { null, { 1 } };
		assertSizes(k);
		assertArrayEquals(k.rows, ((AllKinds) roundTrip(k)).rows);

		Box nulls = new Box(null);
		nulls.label = null;
		nulls.list = null;
		// A key mapped to null must still be present after loading.
		nulls.map.put("none", null);
		assertSizes(nulls);
		Box read = roundTrip(nulls);
		assertNull(read.label);
		assertNull(read.list);
		assertTrue(read.map.containsKey("none"));
	}

	@Test
	void writesAndReplaysTheSingleMemberAndRemoveOperations() throws Exception {
		Box root = graph();
		CEJournal journal = new CEJournal();
		CETransaction tx = new CETransaction(journal, root);
		// Added after the constructor recorded the graph, so replay ends with name "renamed".
		tx.add(new CEOperation.SetMember(journal, journal.getId(root), Box.class.getDeclaredField("name"), "renamed"));
		tx.add(new CEOperation.RemoveFromList(journal.getId(root.list), 0));
		journal.add(tx);

		Box read = load(write(journal));
		assertEquals("renamed", read.name);
		assertEquals(2, read.list.size());
	}

	@Test
	void initializesEveryContainerOfOneInitOperation() throws Exception {
		Box root = new Box(null);
		root.list.add(new Life(null));
		root.list.add(new Life(null));
		CEJournal journal = journalOf(root);
		// Expects a single Init operation that lists two ids.
		assertTrue(journal.toString().matches(".*Init\\(\\[\\d+, \\d+\\]\\).*"), journal.toString());

		Box read = load(write(journal));
		assertEquals(1, ((Life) read.list.get(0)).loads);
		assertEquals(1, ((Life) read.list.get(1)).loads);
	}

	/** A transaction whose container names a missing class is skipped; the next one still loads. */
	@Test
	void skipsWhatNamesAClassItCannotFind() throws Exception {
		// Life is written under a name that no class has, and the graph goes into a second
		// transaction.
		ByteBuffer bb = saveRenamed(Map.of(Life.class, "no.such.Life"), new Life(null), graph());
		try (LogRecords log = new LogRecords()) {
			CEJournal read = new CEJournal(bb);
			// The transaction naming the missing class yields null instead of throwing.
			assertNull(read.currentCheckPoint().get(0).execute(read));
			assertGraph((Box) read.currentCheckPoint().get(1).execute(read));
			// The logged throwable's cause names the missing class.
			assertTrue(log.records.stream().anyMatch(r -> r.getThrown() != null && String.valueOf(r.getThrown().getCause()).contains("ClassNotFoundException: no.such.Life")), log.text());
		}
	}
}
