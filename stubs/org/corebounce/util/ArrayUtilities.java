// Stand-in for the unserved org.corebounce library: only the members cejournal calls.
package org.corebounce.util;

import java.lang.reflect.Array;

/** Element access on any array, primitive ones too. */
public final class ArrayUtilities {
	private ArrayUtilities() {
	}

	public static Object get(Object array, int index) {
		return Array.get(array, index);
	}

	public static void set(Object array, int index, Object value) {
		Array.set(array, index, value);
	}
}
