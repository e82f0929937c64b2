// Stand-in for the unserved org.corebounce library: only the members cejournal calls.
package org.corebounce.rcp;

public final class IDUtilities {
	private IDUtilities() {
	}

	/** The plug-in id of a class: its package name. */
	public static String id(Class<?> cls) {
		return cls.getPackage().getName();
	}
}
