package com.talmetra.cejournal.codec;

import com.talmetra.cejournal.CEJournal;
import com.talmetra.cejournal.CETransactionException;

/**
 * Codecs implementing this interface are used to create transactions for data-structures implementing collection like
 * functionality, such as arrays, lists, maps, ...
 */
public interface IContainerCodec<T> {

	/**
	 * Adds the operations for this container to the journal's current transaction, unless the container is already
	 * present in this journal
	 * 
	 * @return the ID of the container
	 */
	int addToTransaction(CEJournal journal, Object container) throws CETransactionException;
}
