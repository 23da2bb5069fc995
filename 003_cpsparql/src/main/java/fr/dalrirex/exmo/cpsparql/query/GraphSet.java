package fr.dalrirex.exmo.cpsparql.query;

import java.util.Vector;

/**
 * The groups of a WHERE clause, joined by UNION.
 */
public class GraphSet {

	private Vector patterns = new Vector();

	public GraphPattern[] getGraphPattern() {
		// A new array on each call, with the groups in the order they were added.
		return (GraphPattern[]) patterns.toArray(new GraphPattern[patterns.size()]);
	}

	/** the index of the last group */
	public int getGraphPatternNom() {
		// Gives -1 when no group was added, so loops run up to and including this index.
		return patterns.size() - 1;
	}

	public void addGraphPattern(GraphPattern pattern) {
		patterns.add(pattern);
	}
}
