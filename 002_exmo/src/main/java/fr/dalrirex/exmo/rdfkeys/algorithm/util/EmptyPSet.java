/*
 * Represents an empty pset with no last predicate, an empty partition and class size zero. Its
 * product returns a new pset built from the other operand's predicate, partition and class size.
 */
package fr.dalrirex.exmo.rdfkeys.algorithm.util;

import fr.dalrirex.exmo.rdfkeys.algorithm.PSet2;

import java.util.Collections;

/**
 * A {@link PSet2} implementation used to represent empty
 * psets
 *
 */
public class EmptyPSet extends PSet2 {

	public EmptyPSet() {
		super(null, Collections.emptyList(), 0);
	}
	
    @Override
	public PSet2 product(PSet2 p2) {
    	PSet2 result = new PSet2(p2.getLastPredicate(), p2.getPartition(), p2.getClassSize());
    	p2.keepOnlyIndex();
    	return result;
    }

}
