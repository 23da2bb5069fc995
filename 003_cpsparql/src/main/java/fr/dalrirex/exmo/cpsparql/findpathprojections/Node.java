package fr.dalrirex.exmo.cpsparql.findpathprojections;

import java.util.Vector;

/**
 * A node of a MultiGraph: its label (an IRI with its brackets, a literal or a blank node), its
 * index in the graph, its outgoing edges and its incoming edges.
 */
public class Node {

	private String label;
	private int id;
	private Vector edges = new Vector();
	private Vector inEdges = new Vector();

	/**
	 * id must be the node's index in its MultiGraph; MultiGraph.addNode assigns it that way.
	 */
	public Node(String label, int id) {
		this.label = label;
		this.id = id;
	}

	public String getLabel() {
		return label;
	}

	public int getId() {
		return id;
	}

	/** the outgoing edges; getNode(1) of each is the edge's target */
	public Vector getEdges() {
		return edges;
	}

	/** the incoming edges; getNode(1) of each is the edge's source */
	public Vector getInEdges() {
		return inEdges;
	}
}
