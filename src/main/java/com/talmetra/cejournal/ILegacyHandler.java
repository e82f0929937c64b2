package com.talmetra.cejournal;

public interface ILegacyHandler {

	/**
	 * @param ceOperation
	 *            The CEOperation to handle
	 * @param state
	 *            The state executing the transaction
	 * @param memberId
	 *            The id of the member's name
	 * @param value
	 *            The value to be set.
	 */
	void handle(CEOperation ceOperation, CEJournal state, int memberId,
			Object value);

}
