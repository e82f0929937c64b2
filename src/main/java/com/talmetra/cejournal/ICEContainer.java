/*
 * Callbacks a journaled container implements: init with a progress monitor, a hook after
 * deserialization and one before serialization.
 */
package com.talmetra.cejournal;

import org.eclipse.core.runtime.IProgressMonitor;

public interface ICEContainer {

	public void init(IProgressMonitor monitor) throws CETransactionException;

	/**
	 * Called after this container has been deserialized.
	 */
	public void postDeserialized(CEJournal state, IProgressMonitor monitor)
			throws CETransactionException;

	public void preSerialize(CEJournal state);
}
