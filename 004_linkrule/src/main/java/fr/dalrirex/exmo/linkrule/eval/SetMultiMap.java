/*
 * Maps each key to a HashSet of values, creating the set on the first addValue; addValue returns
 * false for a duplicate.
 */
package fr.dalrirex.exmo.linkrule.eval;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class SetMultiMap extends HashMap
{
	public final boolean addValue(Object key, Object value)
	{
		Set values = (Set) get(key);
		if (values == null)
			put(key, values = new HashSet());
		return values.add(value);
	}
}
