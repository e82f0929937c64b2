// Stand-in for the unserved org.corebounce library: only the members cejournal calls.
package org.corebounce.collections;

import java.lang.reflect.Array;
import java.util.Arrays;

/** A growing list of references kept in an array of the element type given. */
public class RefList {
	private Object[] array;
	private int size;

	public RefList(Class<?> elementType) {
		array = (Object[]) Array.newInstance(elementType, 4);
	}

	public void add(Object value) {
		if (size == array.length)
			array = Arrays.copyOf(array, size * 2);
		array[size++] = value;
	}

	public int size() {
		return size;
	}

	/** The backing array, typed as the element type; only the first size() entries are valid. */
	public Object _getArray() {
		return array;
	}
}
