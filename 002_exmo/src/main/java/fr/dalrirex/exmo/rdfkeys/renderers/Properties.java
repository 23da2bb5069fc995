/*
 * Wraps the key vocabulary's full names as Jena properties so the renderer can use them as
 * predicates.
 */
package fr.dalrirex.exmo.rdfkeys.renderers;

import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.ResourceFactory;

/**
 * Jena properties for the key vocabulary, built from the full names in Vocabulary.
 */
public class Properties {
    /**
     * These fields are package-private and not final, so other classes in this package can read
     * and reassign them.
     */
    static Property MELINDA_SUPPORT = ResourceFactory.createProperty(Vocabulary.MELINDA_SUPPORT);
    static Property MELINDA_DISCRIMINABILITY = ResourceFactory.createProperty(Vocabulary.MELINDA_DISCRIMINABILITY);
    static Property MELINDA_PROPERTY  = ResourceFactory.createProperty(Vocabulary.MELINDA_PROPERTY);
    static Property MELINDA_HASKEY = ResourceFactory.createProperty(Vocabulary.MELINDA_HASKEY);
    static Property MELINDA_HASEXCEPTION = ResourceFactory.createProperty(Vocabulary.MELINDA_HASEXCEPTION);
}
