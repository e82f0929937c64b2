/*
 * A checkpoint groups transactions under an optional parent checkpoint and keeps a running count
 * of its serialized size: a 12-byte header plus each added transaction's size. The second
 * constructor reads one back from a buffer, resolves the parent through the journal and registers
 * itself. A checkpoint is written either into one buffer, with a size check, or to a stream as the
 * header followed by the transactions.
 */
package com.talmetra.cejournal;

import java.io.OutputStream;
import java.util.ArrayList;

import org.eclipse.core.runtime.SubMonitor;

public class CECheckPoint {
	/**
	 * The header holds the opcode word, the parent id and the transaction count, four bytes each.
	 */
	private static int BASE_SZ = 12;
	private CECheckPoint parent;
	private int size = BASE_SZ;
	private ArrayList<CETransaction> transactions = new ArrayList<>();

	private static int idCnt = 1;
	/**
	 * Ids come from a static counter starting at 1, one per instance made, read ones included;
	 * written parent ids refer to these.
	 */
	int id = incIdCnt();
	private static int incIdCnt() {
		return idCnt++;
	}

	public CECheckPoint(CECheckPoint parent) {
		this.parent = parent;
	}

	public CECheckPoint(CEJournal journal, Buffers buffers, SubMonitor monitor) throws CETransactionException {
		int header = buffers.getInt();
		// upper four bits hold the opcode, 0xE0000000 marks a checkpoint
		if ((header & CEOperation.OP_MASK) != CEOperation.OP_CHECKPOINT) {
			throw new IllegalArgumentException("Expected OP_CHECKPOINT, got:"
					+ Integer.toHexString(header & CEOperation.OP_MASK));
		}
		int pid = buffers.getInt();
		parent = journal.getCheckpoint(pid);
		int count = buffers.getInt();
		// Each transaction gets one unit of monitor work.
		monitor.setWorkRemaining(count);
		while (--count >= 0) {
			add(new CETransaction(journal, buffers, monitor.newChild(1)));
		}
		journal.register(this);
	}

	public CECheckPoint getParent() {
		return parent;
	}

	public void add(CETransaction transaction) throws CETransactionException {
		transaction.appendAndPurgeInits();
		transactions.add(transaction);
		size += transaction.size();
	}

	public int size() {
		return size;
	}

	public CETransaction get(int index) {
		return transactions.get(index);
	}

	public void write(CEJournal journal, Buffers buffers) throws CETransactionException {
		int chkl = buffers.position();
		// The opcode word carries the size in four-byte words, so an empty checkpoint's 12 bytes
		// give 3.
		CEOperation.opcode(buffers, CEOperation.OP_CHECKPOINT, size() / 4);
		buffers.putInt(parent == null ? -1 : parent.id);
		buffers.putInt(transactions.size());
		for (CETransaction transaction : transactions) {
			transaction.write(journal, buffers);
		}
		int csize = buffers.position() - chkl;
		if (csize != size()) {
			throw new CETransactionException("Size mismatch. Expected " + size() + ", got " + csize);
		}
	}

	public void write(CEJournal journal, OutputStream os) throws CETransactionException {
		// Only the header goes into the journal's buffer; each transaction then writes itself to
		// the stream, so the whole checkpoint never has to fit in one buffer.
		Buffers buffers = journal.resetBuffer(BASE_SZ);
		CEOperation.opcode(buffers, CEOperation.OP_CHECKPOINT, size() / 4);
		buffers.putInt(parent == null ? -1 : parent.id);
		buffers.putInt(transactions.size());
		CEJournal.writeBuffer(buffers, os);

		for (CETransaction transaction : transactions) {
			transaction.write(journal, os);
		}
	}

	@Override
	public String toString() {
		return "CECheckPoint" + transactions;
	}
}
