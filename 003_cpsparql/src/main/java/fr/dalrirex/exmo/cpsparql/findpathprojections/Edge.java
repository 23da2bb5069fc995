package fr.dalrirex.exmo.cpsparql.findpathprojections;

/**
 * A labelled edge as seen from the node it is stored in: getNode(0) is that node, getNode(1)
 * the node reached when the edge is followed.
 */
public class Edge {

	private String label;
	private Node[] nodes;

	public Edge(String label, Node from, Node to) {
		this.label = label;
		// Only 0 and 1 are valid for getNode; any other index throws
		// ArrayIndexOutOfBoundsException.
		this.nodes = new Node[] { from, to };
	}

	public String getLabel() {
		return label;
	}

	public Node getNode(int i) {
		return nodes[i];
	}
}
