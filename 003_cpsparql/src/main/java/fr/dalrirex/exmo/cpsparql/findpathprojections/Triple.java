package fr.dalrirex.exmo.cpsparql.findpathprojections;

/**
 * A triple pattern of a query; its predicate may be a path expression.
 */
public class Triple {

	/**
	 * Terms are kept in parser1's form, e.g. <iri>, ?x, _:b or a triple-quoted literal with its
	 * suffix.
	 */
	private String subject, predicate, object;

	public Triple(String subject, String predicate, String object) {
		this.subject = subject;
		this.predicate = predicate;
		this.object = object;
	}

	public String getSubject() {
		return subject;
	}

	public String getPredicate() {
		return predicate;
	}

	public String getobject() {
		return object;
	}
}
