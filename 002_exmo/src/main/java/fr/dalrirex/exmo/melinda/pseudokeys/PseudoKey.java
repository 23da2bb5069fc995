/*
 * Describes a pseudo-key: its predicates, its support and discriminability scores, the class and
 * dataset it belongs to, its concrete domain and its exceptions.
 */
package fr.dalrirex.exmo.melinda.pseudokeys;

import java.util.Collection;

/**
 * A (pseudo) Keys as in ontology terms.
 */
public interface PseudoKey {
	
	
	public Collection<String> getPredicates();
	
	public double getSupport();
	public double getDiscriminability();
		
	
	public String getRDFSClass();
	
	public Dataset getDataset();
	
	public Iterable<String> getConcreteDomain();
	
	public Iterable<KeyException> getExceptions();
	
	
}
