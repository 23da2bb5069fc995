/*
 * Orders LinkGroup objects alphabetically by display key, which fixes the column order of the
 * output tables.
 */
package fr.dalrirex.exmo.linkrule;

import java.util.Comparator;

final class ToStringComparator implements Comparator {

	/* (non-Javadoc)
	 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
	 */
	@Override
	public final int compare(Object o1, Object o2) {
		LinkGroup l1 = (LinkGroup) o1;
		LinkGroup l2 = (LinkGroup) o2;
		return l1.toString().compareTo(l2.toString());
	}

}
