// Stand-in for the unserved org.corebounce library: only the members cejournal calls.
package org.corebounce.caf;

public final class I18Ncaf {
	private I18Ncaf() {
	}

	/** Marks a key that has no translation. */
	public static String flagText(String key) {
		return "!" + key + "!";
	}
}
