// Stand-in for the unserved org.corebounce library: only the members cejournal calls.
package org.corebounce.collections;

import java.util.Arrays;

/** A growing list of ints. */
public class IntList {
	private int[] values = new int[4];
	private int size;

	public void add(int value) {
		if (size == values.length)
			values = Arrays.copyOf(values, size * 2);
		values[size++] = value;
	}

	public int get(int index) {
		return values[index];
	}

	public int size() {
		return size;
	}

	public boolean isEmpty() {
		return size == 0;
	}

	@Override
	public String toString() {
		return Arrays.toString(Arrays.copyOf(values, size));
	}
}
