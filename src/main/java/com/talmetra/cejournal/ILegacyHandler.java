package com.talmetra.cejournal;

public interface ILegacyHandler {

	/**
	 * @param ceOperation
	 *            The CEOperation to handle
	 * @param state
	 *            The state executing the transaction
	 * @param containerId
	 *            The container id
	 * @param value
	 *            The value to be set.
	 */
	void handle(CEOperation ceOperation, CEJournal state, int containerId,
			Object value);

}
