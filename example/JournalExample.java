/*
 * Builds a two-node tree of annotated containers and streams it as one transaction into the file
 * named on the command line. It then reads the whole file back, replays the first transaction of
 * the current checkpoint and prints the rebuilt root below the original, so the two printouts can
 * be compared.
 */
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.talmetra.cejournal.CEJournal;
import com.talmetra.cejournal.CETransaction;
import com.talmetra.cejournal.annotation.CEContainer;
import com.talmetra.cejournal.annotation.CEMember;

import org.eclipse.core.runtime.NullProgressMonitor;

/** Saves a small object graph to a journal file, loads it back and prints the rebuilt root. */
public class JournalExample {

	@CEContainer
	public static class Node {
		@CEMember
		String name;
		@CEMember
		int count;
		@CEMember
		double[] weights;
		@CEMember
		List<String> tags = new ArrayList<>();
		@CEMember
		Map<String, Integer> scores = new HashMap<>();
		@CEMember
		Node child;

		/**
		 * The journal argument is not used here, and the example itself passes null.
		 */
		public Node(CEJournal journal) {
		}

		@Override
		public String toString() {
			return "name=" + name + " count=" + count + " weights=" + Arrays.toString(weights) + " tags=" + tags
					+ " scores=" + scores + " child=" + (child == null ? null : "(" + child + ")");
		}
	}

	public static void main(String[] args) throws Exception {
		if (args.length != 1) {
			System.out.println("usage: JournalExample FILE");
			return;
		}
		Node root = new Node(null);
		root.name = "root";
		root.count = 3;
		root.weights = new double[] { 0.5, 1.5 };
		root.tags.add("red");
		root.tags.add("blue");
		root.scores.put("a", 1);
		root.child = new Node(null);
		root.child.name = "leaf";
		root.child.count = 7;
		System.out.println("written: " + root);

		// Closing the stream in try-with-resources happens only after write has run, so the file
		// is complete before it is read back.
		try (OutputStream out = new FileOutputStream(args[0])) {
			CEJournal journal = new CEJournal(out);
			CETransaction tx = new CETransaction(journal, root);
			journal.add(tx);
			journal.write(null);
		}

		CEJournal journal = new CEJournal(ByteBuffer.wrap(Files.readAllBytes(Path.of(args[0]))));
		// The root comes back as a plain Object, and the journal rebuilds it from the bytes rather
		// than from the tree above.
		Object read = journal.currentCheckPoint().get(0).executeAndDispose(journal, new NullProgressMonitor());
		System.out.println("read:    " + read);
	}
}
