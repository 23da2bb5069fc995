package fr.dalrirex.exmo.rdfkeys.renderers;

public class Vocabulary {
    /**
     * Namespace registered under the melinda prefix in PSetRenderer.
     */
    static public final String MELINDA_PREFIX 			= "http://data.lirmm.fr/ontologies/keys";
    /**
     * Names carry the melinda prefix and are turned into full names with the namespace registered
     * on the model.
     */
    static public final String MELINDA_KEY 				= "melinda:Key";
    static public final String MELINDA_DISCRIMINABILITY = "melinda:discriminability";
    static public final String MELINDA_SUPPORT 			= "melinda:support";
    static public final String MELINDA_HASKEY 			= "melinda:hasKey";
    static public final String MELINDA_INCONTEXT 		= "melinda:inContext";
    static public final String MELINDA_INSTANCECOUNT 	= "melinda:INSTANCECOUNT";
    static public final String MELINDA_NBPROP 			= "melinda:nbprop";
    static public final String MELINDA_PROPERTY 		= "melinda:property"; 
	static public final String MELINDA_HASEXCEPTION 	= "melinda:hasException";
}
