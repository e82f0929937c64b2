/*
 * Checked exception for journal transactions that keeps a single level of wrapping: wrapping
 * another CETransactionException stores its target instead, and the message-only form has a null
 * target.
 */
package com.talmetra.cejournal;

import java.lang.reflect.InvocationTargetException;

public class CETransactionException extends InvocationTargetException {

	private static final long serialVersionUID = 6814515714585579470L;

	public CETransactionException(String msg) {
		super(null, msg);

	}

	public CETransactionException(Throwable t) {
		super(unwrap(t));

	}

	private static Throwable unwrap(Throwable t) {
		if (t instanceof CETransactionException) {
			return ((CETransactionException) t).getTargetException();
		}
		return t;
	}
}
