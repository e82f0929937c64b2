// Stand-in for the unserved org.corebounce library: only the members cejournal calls.
package org.corebounce.util;

import java.lang.reflect.Array;

public final class TextUtilities {
	private TextUtilities() {
	}

	public static String intern(String str) {
		return str == null ? null : str.intern();
	}

	/** Packs the first four chars of str into an int, the first char in the highest byte. */
	public static int toInt(String str) {
		return str.charAt(0) << 24 | str.charAt(1) << 16 | str.charAt(2) << 8 | str.charAt(3);
	}

	/** A value's text; arrays, primitive ones too, list their elements. */
	public static String toString(Object value) {
		if (value == null || !value.getClass().isArray())
			return String.valueOf(value);
		StringBuilder sb = new StringBuilder("[");
		for (int i = 0; i < Array.getLength(value); i++) {
			if (i != 0)
				sb.append(", ");
			sb.append(toString(Array.get(value, i)));
		}
		return sb.append(']').toString();
	}

	/**
	 * The elements from to to of array between prefix and suffix; a maxLength above 0 cuts the text
	 * to that length.
	 */
	public static String toString(String prefix, String separator, String suffix, Object[] array, int maxLength,
			int from, int to) {
		StringBuilder sb = new StringBuilder(prefix);
		for (int i = from; i < to; i++) {
			if (i != from)
				sb.append(separator);
			sb.append(toString(array[i]));
		}
		if (maxLength > 0 && sb.length() > maxLength)
			sb.setLength(maxLength);
		return sb.append(suffix).toString();
	}
}
