// Stand-in for the unserved org.corebounce library: only the members cejournal calls.
package org.corebounce.collections;

import java.util.HashMap;

/** A hash map with String keys. */
public class StringHashMap<V> extends HashMap<String, V> {
	private static final long serialVersionUID = 1L;
}
