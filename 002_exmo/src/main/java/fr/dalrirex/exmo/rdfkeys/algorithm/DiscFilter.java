/*
 * Accepts a pset whose discJD reaches the threshold; the bound is inclusive.
 */
package fr.dalrirex.exmo.rdfkeys.algorithm;

public class DiscFilter implements PSetFilter {

	private final double discThreshold;
	
	
	public DiscFilter(double discThreshold) {
		this.discThreshold = discThreshold;
	}

	@Override
	public boolean accept(PSet2 pSet) {
		// An empty domain makes discJD compute 0/0, which is NaN, and NaN fails this comparison.
		return pSet.discJD() >= discThreshold;
	}

}
