/*
 * Declares read access to a dataset's classes, properties, individuals and pseudo-keys, and runs a
 * construct query into another dataset.
 */
package fr.dalrirex.exmo.melinda.pseudokeys;

public interface Dataset {
	public Iterable<String> getClasses();
	public Iterable<String> getProperties();
	public Iterable<String> getIndividuals();
	
	public Iterable<PseudoKey> getPseudoKeys();
	public Iterable<PseudoKey> getPseudoKeys(String clazz);
	
	public void execConstruct(String query, Dataset output);
}
