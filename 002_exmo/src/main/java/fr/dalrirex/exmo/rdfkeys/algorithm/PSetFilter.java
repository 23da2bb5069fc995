/*
 * A yes-or-no test on a pset, which KeyAlgorithm uses to select or prune.
 */
package fr.dalrirex.exmo.rdfkeys.algorithm;

public interface PSetFilter {

	public boolean accept(PSet2 pSet);

}
