/*
 * Hand-builds journals in the older CEJ1 layout and in the CEJ2 and short CEJ3 layouts, then
 * replays each into an Old container. Each test checks that the name and the UUID survive, and
 * that only CEJ1 reports a conversion task to the monitor. The last test saves a journal whose
 * major version is one too high, then loads CEJournal again in a fresh class loader while
 * skipCEJVersionCheck is set. It expects the constructor to accept the journal and report the
 * raised major.
 */
package com.talmetra.cejournal;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.junit.jupiter.api.Test;

import com.talmetra.cejournal.Fixtures.Bytes;
import com.talmetra.cejournal.annotation.CEContainer;
import com.talmetra.cejournal.annotation.CEMember;

/** The older headers the library still reads, and the switch that skips the version check. */
class FormatTest {

	@CEContainer
	public static class Old {
		@CEMember
		String name;
		@CEMember
		UUID id;

		public Old(CEJournal journal) {
		}
	}

	static class TaskMonitor extends NullProgressMonitor {
		String task;

		@Override
		public void setTaskName(String name) {
			task = name;
		}
	}

	/** A dictionary with short string lengths, then one Old container set to "old value" and uuid. */
	static Bytes oldJournal(Bytes header, int dictionaryCount) {
		// Dictionary ids 1 to 6 hold the class name, the two member names, their two type names
		// and the name's value. The caller passes 6 for CEJ1, or 7 when a UUID entry follows.
		header.ints(dictionaryCount).shortString(1, Old.class.getName()).shortString(2, "name").shortString(3, "id")
				.shortString(4, "java.lang.String").shortString(5, "java.util.UUID").shortString(6, "old value");
		return header;
	}

	static void transaction(Bytes bytes) {
		bytes.ints(1, 0xE0000000, -1, 1); // one checkpoint without parent, one transaction
		bytes.ints(0x10000000, 2); // two operations
		bytes.ints(0x20000001, 9); // NewContainer of type 1, id 9
		bytes.ints(0x90000000, 9, 2, 1, 2, 4, 6, 1, 3, 5); // SetMembers: name = string 6, id = ...
	}

	static Old replay(ByteBuffer bb, TaskMonitor monitor) throws CETransactionException {
		// The file name passed here shows up in the task name that CEJ1 reports. execute rebuilds
		// the container without disposing anything.
		CEJournal journal = new CEJournal(bb, SubMonitor.convert(monitor), "old.cej", new Object[0]);
		return (Old) journal.currentCheckPoint().get(0).execute(journal);
	}

	@Test
	void readsCej1WithInlineUUIDsAndConvertsIt() throws Exception {
		UUID uuid = UUID.randomUUID();
		Bytes bytes = oldJournal(new Bytes().magic("CEJ1"), 6);
		transaction(bytes);
		// In CEJ1 the UUID's two longs follow the operations inline, most significant first.
		bytes.bb.putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits());
		TaskMonitor monitor = new TaskMonitor();

		Old old = replay(bytes.done(), monitor);
		assertEquals("old value", old.name);
		assertEquals(uuid, old.id);
		// The monitor's task name is set only by CEJ1, as the assertNull in the next test shows.
		assertEquals("Converting old.cej to the new format", monitor.task);
	}

	@Test
	void readsCej2AndShortCej3WithUUIDsInTheDictionary() throws Exception {
		UUID uuid = UUID.randomUUID();
		// The CEJ3 header here has two more ints after its magic than CEJ2.
		for (Bytes header : new Bytes[] { new Bytes().magic("CEJ2"), new Bytes().magic("CEJ3").ints(3, 0) }) {
			Bytes bytes = oldJournal(header, 7);
			// Entry 7 carries the 0x80000000 flag and is followed by the UUID's 16 bytes instead
			// of a string.
			bytes.ints(7 | 0x80000000).bb.putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits());
			transaction(bytes);
			// The id member's value is dictionary id 7, where CEJ1 put the UUID bytes themselves.
			bytes.ints(7);
			TaskMonitor monitor = new TaskMonitor();

			Old old = replay(bytes.done(), monitor);
			assertEquals("old value", old.name);
			assertEquals(uuid, old.id);
			assertNull(monitor.task);
		}
	}

	@Test
	void skipsTheVersionCheckOnRequest() throws Exception {
		// Offset 4 holds the major version. The absolute putInt leaves the buffer's position
		// unchanged.
		ByteBuffer tooNew = Fixtures.save(Fixtures.graph()).putInt(4, CEJournalVersion.major + 1);
		// The property is read when CEJournal is loaded, so a class loader of its own loads it anew.
		List<URL> urls = new ArrayList<>();
		for (String path : System.getProperty("java.class.path").split(File.pathSeparator))
			urls.add(new File(path).toURI().toURL());
		System.setProperty("skipCEJVersionCheck", "");
		// With the platform loader as parent, the class-path classes are not found through
		// delegation. This loader therefore defines a CEJournal of its own, with fresh static
		// state.
		try (URLClassLoader loader = new URLClassLoader(urls.toArray(new URL[0]), ClassLoader.getPlatformClassLoader())) {
			Class<?> cls = loader.loadClass(CEJournal.class.getName());
			// Reflection is needed because this class is a different Class object from the test's
			// CEJournal.
			Object journal = cls.getConstructor(ByteBuffer.class).newInstance(tooNew);
			assertEquals(CEJournalVersion.major + 1, cls.getMethod("getMajor").invoke(journal));
		} finally {
			// Cleared in finally so later tests run with the version check again.
			System.clearProperty("skipCEJVersionCheck");
		}
	}
}
