package fr.dalrirex.exmo.rdfkeys.algorithm.util;

import java.util.AbstractSet;
import java.util.IdentityHashMap;
import java.util.Iterator;

/**
 * Set comparing its elements by identity (==), not by equals; two distinct sets with the same
 * content are two elements.
 */
public class IdentityHashSet<E> extends AbstractSet<E> {

	private final IdentityHashMap<E, Boolean> map = new IdentityHashMap<E, Boolean>();

	@Override
	public boolean add(E e) {
		// put returns the previous value, so null means a new element, since every stored value is
		// TRUE.
		return map.put(e, Boolean.TRUE) == null;
	}

	@Override
	public boolean contains(Object o) {
		return map.containsKey(o);
	}

	@Override
	public void clear() {
		map.clear();
	}

	@Override
	public Iterator<E> iterator() {
		// Order follows the identity map, not insertion.
		return map.keySet().iterator();
	}

	@Override
	public int size() {
		return map.size();
	}
}
