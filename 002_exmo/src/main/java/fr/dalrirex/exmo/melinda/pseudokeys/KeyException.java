/*
 * Pairs a pseudo-key with the subjects that are its exceptions.
 */
package fr.dalrirex.exmo.melinda.pseudokeys;

public interface KeyException {
	public PseudoKey getKey();
	public Iterable<String> getSubjects();
}
