/*
 * Accepts a pset whose support, as a fraction of the total number of individuals, reaches the
 * threshold; an empty domain is always rejected.
 */
package fr.dalrirex.exmo.rdfkeys.algorithm;

public class SupportFilter implements PSetFilter {

	private final double supportThreshold;
	private final int totalNbOfIndividuals;

	public SupportFilter(double supportThreshold, int totalNbOfIndividuals) {
		this.supportThreshold = supportThreshold;
		this.totalNbOfIndividuals = totalNbOfIndividuals;
	}

	public boolean accept(PSet2 pSet) {
		// Example: a support of 30 out of 200 individuals gives 0.15, which passes a threshold of
		// 0.15 but fails one of 0.2.
		return pSet.getSupport() > 0
				&& pSet.getSupport() / (double) totalNbOfIndividuals >= supportThreshold;
	}

}
