/*
 * Iterable source of PSet2 values that accepts triples whose subject is an integer id.
 */
package fr.dalrirex.exmo.rdfkeys;

import fr.dalrirex.exmo.rdfkeys.algorithm.PSet2;

@Deprecated
public interface RDFBase extends Iterable<PSet2> {

    void setCurrentIndividual(int s);
    void addTriple(int s,String prop,String obj);

}
