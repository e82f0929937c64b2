// Stand-in for the unserved org.corebounce library: only the members cejournal calls.
package org.corebounce.collections;

import java.util.TreeMap;

/** A map with int keys, iterated in key order. */
public class SortedIntMap<V> extends TreeMap<Integer, V> {
	private static final long serialVersionUID = 1L;
}
