package fr.dalrirex.exmo.cpsparql.query;

import fr.dalrirex.exmo.cpsparql.findpathprojections.Graph;

/**
 * One group of a WHERE clause.
 */
public class GraphPattern {

	/**
	 * Every group starts with an empty graph, so getDefaultGraph never returns null.
	 */
	private Graph defaultGraph = new Graph();

	public Graph getDefaultGraph() {
		return defaultGraph;
	}
}
