/*
 * Holds the full names of the key vocabulary as string constants, each formed by appending a local
 * name to one shared namespace.
 */
package fr.dalrirex.exmo.rdfkeys.renderers;

public class Vocabulary {
    /**
     * The namespace ends with '#', so appending a local name produces a hash name such as the one
     * ending in "#support".
     */
    static public final String MELINDA_PREFIX 			= "http://data.lirmm.fr/ontologies/keys#";
    /**
     * Full names in the melinda namespace; writers shorten them with the prefix registered on the
     * model.
     */
    static public final String MELINDA_KEY 				= MELINDA_PREFIX + "Key";
    /**
     * The key name is used as a class through createResource; the names used as predicates are
     * wrapped as properties in Properties.
     */
    static public final String MELINDA_DISCRIMINABILITY = MELINDA_PREFIX + "discriminability";
    static public final String MELINDA_SUPPORT 			= MELINDA_PREFIX + "support";
    static public final String MELINDA_HASKEY 			= MELINDA_PREFIX + "hasKey";
    static public final String MELINDA_INCONTEXT 		= MELINDA_PREFIX + "inContext";
    static public final String MELINDA_INSTANCECOUNT 	= MELINDA_PREFIX + "INSTANCECOUNT";
    static public final String MELINDA_NBPROP 			= MELINDA_PREFIX + "nbprop";
    static public final String MELINDA_PROPERTY 		= MELINDA_PREFIX + "property"; 
	static public final String MELINDA_HASEXCEPTION 	= MELINDA_PREFIX + "hasException";
}
