package fr.dalrirex.exmo.cpsparql.findpathprojections;

import java.util.Vector;

/**
 * One graph pattern: its triple patterns, its FILTERs (each the Vector of its expression's
 * tokens) and the patterns of its CONSTRAINT declarations, in their order of declaration.
 */
public class Graph {

	private Vector triples = new Vector();
	private Vector constraints = new Vector();
	/**
	 * Element k is the pattern that parser1 gives the code with (char) k, so the order must not
	 * change.
	 */
	private Vector constraintPatterns = new Vector();

	public int size() {
		return triples.size();
	}

	/** The i-th triple; a pattern holds a single graph, number 0. */
	public Triple TripleAt(int i, int graph) {
		// graph is not read; i must be below size().
		return (Triple) triples.get(i);
	}

	public void addTriple(Triple triple) {
		triples.add(triple);
	}

	/** the FILTERs */
	public Vector getConstraints() {
		return constraints;
	}

	/** the patterns of the CONSTRAINT declarations */
	public Vector getConstraintPatterns() {
		return constraintPatterns;
	}
}
