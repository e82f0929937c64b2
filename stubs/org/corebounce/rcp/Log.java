// Stand-in for the unserved org.corebounce library: only the members cejournal calls.
package org.corebounce.rcp;

import java.util.logging.Level;
import java.util.logging.Logger;

/** A log for an owner, handing on to java.util.logging. */
public final class Log {
	private final Logger logger;

	private Log(Logger logger) {
		this.logger = logger;
	}

	public static Log get(Object owner) {
		return new Log(Logger.getLogger(owner.getClass().getName()));
	}

	public void warning(String msg) {
		logger.warning(msg);
	}

	public void severe(String msg) {
		logger.severe(msg);
	}

	public void severe(String msg, Throwable t) {
		logger.log(Level.SEVERE, msg, t);
	}
}
