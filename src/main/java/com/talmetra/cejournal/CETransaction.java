/*
 * Collects the journal operations of one transaction and either keeps them in an array or, when
 * the journal has a writer, encodes each one at once into a temporary file. One constructor builds
 * a transaction from a container through its codec. The other decodes a serialized transaction
 * from buffers and drops operations whose classes cannot be loaded. The byte size starts at the
 * 8-byte header and grows with every add, so either write method knows the total before writing
 * the header. execute and executeAndDispose run the stored operations with this transaction pushed
 * as the journal's current one.
 */
package com.talmetra.cejournal;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.corebounce.collections.IntList;
import org.corebounce.io.IOUtilities;
import org.corebounce.rcp.Log;
import org.corebounce.util.TextUtilities;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * A transaction of journal operations, kept in memory or spooled to a
 * temporary file when the journal has a writer.
 */
public final class CETransaction {
	private static final Log log = Activator.getDefault().log;
	/**
	 * Header bytes: the opcode int plus the operation count int.
	 */
	private static final int BASE_SZ = 2 * 4;
	private static final int PROGRESS_STEPS = 100;
	/**
	 * In-memory store, null in spool mode; add, write and toString tell the two modes apart by
	 * this null.
	 */
	private CEOperation[] ceOperations = new CEOperation[65536];
	/**
	 * Total encoded bytes including the header; it is written as size() >> 2, so it is expected to
	 * stay a multiple of 4.
	 */
	private int size = BASE_SZ;
	private int numOps;
	private File txFile;
	private OutputStream txWriter;
	private CEJournal state;
	/**
	 * Container ids gathered by addInit until appendAndPurgeInits turns them into one
	 * InitContainer operation.
	 */
	private IntList inits = new IntList();
	private SubMonitor initMonitor;

	public CETransaction(CEJournal state, Object container)
			throws CETransactionException {
		this.state = state;
		// With no container the transaction stays in memory, empty, and is never pushed on the
		// journal.
		if (container == null) {
			return;
		}
		if (state.hasWriter()) {
			// Writer here. Write to temp file.
			try {
				txFile = File.createTempFile("ceTransaction", ".cejtx.tmp");
				// In spool mode the file is closed, copied and deleted by write(CEJournal,
				// OutputStream).
				txFile.deleteOnExit();
				txWriter = new BufferedOutputStream(new FileOutputStream(txFile));
				// Operations go to the temp file instead of memory.
				this.ceOperations = null;
			} catch (Throwable e) {
				throw new CETransactionException(e);
			}
		}
		// The push and the pop in finally keep the journal's transaction stack balanced even when
		// the codec throws.
		state.pushCurrentTransaction(this);
		try {
			state.findContainerCodec(container.getClass()).addToTransaction(state,
					container);
		} finally {
			state.popCurrentTransaction();
		}
	}

	/**
	 * Shared by all instances: one entry per exception class and message, so each distinct read
	 * error is logged only once.
	 */
	private static final Set<String> EXCEPTIONS = new HashSet<String>();

	public CETransaction(final CEJournal state, final Buffers buffers,
			SubMonitor monitor) throws CETransactionException {
		this.state = state;
		int header = buffers.getInt();
		if ((header & CEOperation.OP_MASK) != CEOperation.OP_TRANSACTION) {
			throw new IllegalArgumentException("Expected OP_TRANSACTION, got:"
					+ Integer.toHexString((header & CEOperation.OP_MASK)));
		}
		int numOps = buffers.getInt();
		if (numOps < 0) {
			throw new IllegalArgumentException("Illegal operation count:"
					+ numOps);
		}
		// Example: 250 operations give a stepping of 2, so one unit of work is reported every
		// second operation; under 100 operations every one reports.
		int stepping = Math.max(1, numOps / PROGRESS_STEPS);
		monitor.setWorkRemaining(PROGRESS_STEPS);
		// Grown by add() as operations are actually read.
		ceOperations = new CEOperation[Math.min(numOps, ceOperations.length)];
		while (--numOps >= 0) {
			try {
				// The upper 4 bits hold the opcode, the lower 28 bits its argument.
				int opId = buffers.getInt();
				int argBits = opId & CEOperation.OP_ARG_MASK;
				// An argument with every argument bit set is read as CEOperation.NULL.
				int arg = (argBits == CEOperation.OP_ARG_MASK ? CEOperation.NULL : argBits);
				int op = opId & CEOperation.OP_MASK;
				switch (op) {
				case CEOperation.OP_NEW_CONTAINER:
					add(new CEOperation.NewContainer(state, buffers, arg));
					break;
				case CEOperation.OP_INIT_CONTAINER:
					add(new CEOperation.InitContainer(state, buffers, arg));
					break;
				case CEOperation.OP_SET_MEMBER:
					add(new CEOperation.SetMember(state, buffers, arg));
					break;
				case CEOperation.OP_ADD_TO_MAP:
					add(new CEOperation.AddToMap(state, buffers, arg));
					break;
				case CEOperation.OP_ADD_TO_LIST:
					add(new CEOperation.AddToList(state, buffers, arg));
					break;
				case CEOperation.OP_REMOVE_FROM_LIST:
					add(new CEOperation.RemoveFromList(state, buffers, arg));
					break;
				case CEOperation.OP_SET_MEMBERS:
					add(new CEOperation.SetMembers(state, buffers, arg));
					break;
				case CEOperation.OP_REMOVE_FROM_MAP:
					break;
				default:
					throw new IllegalArgumentException(
							"Illegal opcode:"
									+ Integer.toHexString((op & CEOperation.OP_MASK)));
				}
				if (numOps % stepping == 0)
					monitor.worked(1);
			} catch (CETransactionException e) {
				// An operation whose class cannot be loaded is logged once and dropped; the loop
				// moves on without reporting progress for it.
				if (e.getTargetException() instanceof ClassNotFoundException) {
					String exName = e.getClass().getName() + ':'
							+ e.getMessage();
					if (EXCEPTIONS.add(exName))
						log.severe(e.getMessage(), e);
					continue;
				} else {
					throw e;
				}
			} catch (Throwable e) {
				// Any other failure is logged once and aborts the whole read.
				String exName = e.getClass().getName() + ':' + e.getMessage();
				if (EXCEPTIONS.add(exName))
					log.severe("Could not load file.", e);
				throw new CETransactionException(e);
			}

		}
	}

	public void addInit(int id) {
		this.inits.add(id);
	}

	public void add(CEOperation ceOperation) throws CETransactionException {
		// Spool mode: the operation is encoded into a buffer of exactly its size and flushed to
		// the temp file immediately.
		if (ceOperations == null) {
			Buffers buffers = state.resetBuffer(ceOperation.size());
			ceOperation.write(state, buffers);
			CEJournal.writeBuffer(buffers, txWriter);
		} else {
			// Doubles capacity when full, e.g. 4 operations in a 4-slot array grow it to 8.
			if (numOps >= ceOperations.length)
				ceOperations = Arrays.copyOf(ceOperations, numOps * 2);
			ceOperations[numOps] = ceOperation;
		}
		// Counted in both modes so the header can be written before the operations.
		size += ceOperation.size();
		numOps++;
	}

	public int size() {
		return size;
	}

	/**
	 * @param journal
	 * @param buffers
	 * @throws CETransactionException
	 */
	public void write(CEJournal journal, Buffers buffers)
			throws CETransactionException {
		// Memory mode: each operation must write exactly op.size() bytes and the whole must match
		// size(); e.g. operations of 12 and 20 bytes give size 40, sent as 10 words.
		int start = buffers.position();
		CEOperation.opcode(buffers, CEOperation.OP_TRANSACTION, size() >> 2);
		buffers.putInt(numOps);
		for (int i = 0; i < numOps; i++) {
			CEOperation op = this.ceOperations[i];
			int bufferStart = buffers.position();
			op.write(journal, buffers);
			int written = buffers.position() - bufferStart;
			if (written != op.size()) {
				throw new CETransactionException("Size mismatch. Expected "
						+ op.size() + ", got " + written + ':' + op);
			}
		}
		int written = buffers.position() - start;
		if (written != this.size()) {
			throw new CETransactionException("Size mismatch. Expected "
					+ this.size() + ", got " + written);
		}
	}

	public void write(CEJournal journal, OutputStream out)
			throws CETransactionException {
		// Spool mode: writes the 8-byte header, then closes the spool stream and appends the temp
		// file, so no operation can be added afterwards.
		Buffers buffers = journal.resetBuffer(BASE_SZ);
		CEOperation.opcode(buffers, CEOperation.OP_TRANSACTION, size() >> 2);
		buffers.putInt(numOps);
		CEJournal.writeBuffer(buffers, out);
		try {
			txWriter.close();
			IOUtilities.copy(txFile, out);
			txFile.delete();
		} catch (Throwable e) {
			throw new CETransactionException(e);
		}
	}

	@Override
	public String toString() {
		return "CETransaction"
				+ (ceOperations == null ? "<using writer>" : TextUtilities.toString("[",
						", ", "]", ceOperations, 0, 0, numOps));
	}

	/**
	 * Executes each operation and releases it afterwards. Returns the first
	 * non-null result.
	 * 
	 * @param monitor
	 */
	public Object executeAndDispose(CEJournal journal, IProgressMonitor monitor) {
		journal.pushCurrentTransaction(this);
		Object result = null;
		try {
			// Twice the progress steps are allocated, and this monitor is exposed through
			// getInitMonitor while operations run.
			SubMonitor subMonitor = SubMonitor.convert(monitor,
					PROGRESS_STEPS << 1);
			this.initMonitor = subMonitor;

			int stepping = Math.max(1, numOps / PROGRESS_STEPS);
			for (int i = 0; i < numOps; i++) {
				try {
					Object opResult = ceOperations[i].execute(journal);
					// Release memory and allow GC.
					ceOperations[i] = null;
					if (result == null)
						result = opResult;
					if (i % stepping == 0)
						subMonitor.worked(1);
				} catch (Exception e) {
					// A failing operation is logged and skipped; its slot stays filled because the
					// exception bypasses the clearing.
					log.severe("Error while executing journal.", e);
				}
			}
		} finally {
			journal.popCurrentTransaction();

		}
		return result;

	}

	/**
	 * Like executeAndDispose but keeps the operations and reports no progress, so it can run
	 * again.
	 */
	public Object execute(CEJournal journal) {
		journal.pushCurrentTransaction(this);
		Object result = null;
		try {
			for (int i = 0; i < numOps; i++) {
				try {
					Object opResult = ceOperations[i].execute(journal);
					if (result == null)
						result = opResult;
				} catch (Exception e) {
					log.severe("Error while executing journal.", e);
				}
			}
		} finally {
			journal.popCurrentTransaction();

		}
		return result;

	}

	/**
	 * @throws CETransactionException
	 * 
	 */
	public void appendAndPurgeInits() throws CETransactionException {
		// No operation is added when nothing is pending, but the list is replaced either way.
		if (!inits.isEmpty())
			add(new CEOperation.InitContainer(inits));
		inits = new IntList();
	}

	/**
	 * Null until executeAndDispose has run.
	 */
	public IProgressMonitor getInitMonitor() {
		return initMonitor;
	}

}
