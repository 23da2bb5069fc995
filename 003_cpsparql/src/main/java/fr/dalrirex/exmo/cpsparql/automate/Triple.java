package fr.dalrirex.exmo.cpsparql.automate;

import java.util.Vector;

/**
 * A step of the search: a graph node, an automaton state, the bindings made so far, the nodes
 * visited with the constraint-set markers among them, and the path text.
 */
public class Triple {

	/**
	 * node is an index into the graph's nodes, state a state number of the automaton.
	 */
	private int node, state;
	private Vector lambda, visitedNodes, constraintDelimiters;
	private String path;

	/**
	 * The Vectors are stored without copying, so a caller changing one changes this step as well.
	 */
	public Triple(int node, int state, Vector lambda, Vector visitedNodes, Vector constraintDelimiters, String path) {
		this.node = node;
		this.state = state;
		this.lambda = lambda;
		this.visitedNodes = visitedNodes;
		this.constraintDelimiters = constraintDelimiters;
		this.path = path;
	}

	/** the node */
	public int getSubject() {
		return node;
	}

	/** the state */
	public int getPredicate() {
		return state;
	}

	/** the bindings */
	public Vector getobject() {
		return lambda;
	}

	public Vector getVisitedNodes() {
		return visitedNodes;
	}

	public Vector getConstraintDelimiters() {
		return constraintDelimiters;
	}

	public String getPath() {
		return path;
	}
}
