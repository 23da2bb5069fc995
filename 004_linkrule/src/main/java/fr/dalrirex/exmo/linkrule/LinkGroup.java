/*
 * Holds one candidate link rule: a set of predicate pairs (links), the instance pairs it matches,
 * and scores computed from them. LinkruleDiscovery creates one group per distinct predicate-pair
 * set. It adds exactly matching pairs with addLink and pairs from superset groups with addLinks.
 * computeMetrics later fills the public judgment sets. Equality and hashing use only links, so
 * groups with the same rule from separate runs are equal.
 */
package fr.dalrirex.exmo.linkrule;

import fr.dalrirex.exmo.linkrule.eval.LinkPair;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public final class LinkGroup {

	public final Set links;
	private final String key;
	
	private Set sourceIds = new HashSet();
	private Set targetIds = new HashSet();
	
	//only correct matches
	private Set linkSet;
	//all
	private Set allLinks;
	private int sourceTotal;
	private int targetTotal;
	
	public Set correctLinks;
	public Set wrongLinks;
	public Set unjudgedLinks;
	public int totalLinkCount;
	
	public LinkGroup(Set links, String[] uris, int sourceTotal, int targetTotal) {
		// display name: sorted pairs of local names after '#'
		String[] pairLinks = new String[links.size()];
		int n = 0;
		for (Iterator iterator = links.iterator(); iterator.hasNext();) {
			LinkPair link = (LinkPair) iterator.next();
			
			// Here uris holds predicate names. A URI without '#' makes indexOf return -1, so the
			// whole URI is kept.
			String uA = uris[((Integer) link.a).intValue()];
			String aName = uA.substring(uA.indexOf('#')+1);
			String uB = uris[((Integer) link.b).intValue()];
			String bName = uB.substring(uB.indexOf('#')+1);
			
			pairLinks[n++] = "(" + aName + ',' + bName + ")";
		}
		Arrays.sort(pairLinks);
		StringBuffer sb = new StringBuffer();
		sb.append('{');
		for (String s : pairLinks) {
			sb.append(s).append(',');
		}
		sb.deleteCharAt(sb.length()-1);
		sb.append('}');
		this.key = sb.toString();
		
		// links is kept by reference; changing it while the group is a map key would change its
		// hash.
		this.links = links;
		this.sourceTotal = sourceTotal;
		this.targetTotal = targetTotal;
		this.linkSet = new HashSet();
		this.allLinks = new HashSet();
	}
	
	public final void addLink(LinkPair linkPair) {
		sourceIds.add(linkPair.a);
		targetIds.add(linkPair.b);
		linkSet.add(linkPair);
		allLinks.add(linkPair);
	}
	
	/**
	 * These pairs go only into allLinks, not linkSet, so they lower precision but still add to the
	 * source and target counts.
	 */
	public final void addLinks(Collection c) {
		allLinks.addAll(c);
		
		for (Iterator iterator = c.iterator(); iterator.hasNext();) {
			LinkPair link = (LinkPair) iterator.next();
			sourceIds.add(link.a);
			targetIds.add(link.b);
		}
	}
	
	public final double getDensity() {
		// For example, the pairs (s1,t1), (s1,t2) and (s2,t3) have 2 sources and 3 targets, giving
		// 2/3. A one-to-one set scores 1.
		return (double) (Math.min(sourceIds.size(), targetIds.size())) / this.allLinks.size();
	}
	
	public final Set getCorrectLinks() {
		return Collections.unmodifiableSet(linkSet);
	}
	
	public final Set getAllLinks() {
		return Collections.unmodifiableSet(allLinks);
	}
	
	public final int size() {
		return this.allLinks.size();
	}

	public final double getPrecision() {
		// This is the share of all matched pairs that match exactly this rule; 4 exact pairs out
		// of 8 gives 0.5.
		return (double) (linkSet.size()) / this.size();
	}
	
	public final double getRecall() {
		// Measures instance coverage: 2 sources and 3 targets out of 10 + 10 subjects gives 0.25.
		return (double) (sourceIds.size() + targetIds.size()) / (sourceTotal + targetTotal);
	}
	
	public final double getFMeasure() {
		return 2 * this.getDensity() * this.getRecall() / (this.getDensity() + this.getRecall());
	}

	@Override
	public final String toString() {
		return key;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((this.links == null) ? 0 : this.links.hashCode());
		return result;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public final boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (this.getClass() != obj.getClass()) {
			return false;
		}
		LinkGroup other = (LinkGroup) obj;
		if (this.links == null) {
			if (other.links != null) {
				return false;
			}
		} else if (!this.links.equals(other.links)) {
			return false;
		}
		return true;
	}
	
}
