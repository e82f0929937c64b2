// Stand-in for the unserved org.corebounce library: only the members cejournal calls.
package org.corebounce.util;

public final class NumberUtilities {
	private NumberUtilities() {
	}

	public static Double valueOf(double value) {
		return Double.valueOf(value);
	}

	public static Float valueOf(float value) {
		return Float.valueOf(value);
	}
}
