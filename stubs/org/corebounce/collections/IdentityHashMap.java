// Stand-in for the unserved org.corebounce library: only the members cejournal calls.
package org.corebounce.collections;

/** A map that compares keys by identity. */
public class IdentityHashMap<K, V> extends java.util.IdentityHashMap<K, V> {
	private static final long serialVersionUID = 1L;

	public IdentityHashMap() {
	}

	public IdentityHashMap(int expectedMaxSize) {
		super(expectedMaxSize);
	}
}
