package fr.dalrirex.exmo.cpsparql.findpathprojections;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A directed graph with labelled edges, several of which may join the same two nodes. Subjects
 * and objects of triples are nodes, found by their label; predicates label the edges.
 */
public class MultiGraph {

	private Vector nodes = new Vector();
	/**
	 * Maps each label to its index in nodes; addNode updates both together, so a node's id is its
	 * index.
	 */
	private Hashtable indexes = new Hashtable();

	public Vector getNodes() {
		return nodes;
	}

	public Node getNode(int i) {
		return (Node) nodes.get(i);
	}

	/** @return the index of the node labelled label, or -1 */
	public int contain(String label) {
		Integer index = (Integer) indexes.get(label);
		return index == null ? -1 : index.intValue();
	}

	/** @return the node labelled label, added when the graph has none */
	public Node addNode(String label) {
		int index = contain(label);
		if (index >= 0)
			return getNode(index);
		Node node = new Node(label, nodes.size());
		indexes.put(label, new Integer(nodes.size()));
		nodes.add(node);
		return node;
	}

	/** Adds the edge subject -predicate-> object, also as an incoming edge of object. */
	public void addTriple(String subject, String predicate, String object) {
		Node s = addNode(subject);
		Node o = addNode(object);
		s.getEdges().add(new Edge(predicate, s, o));
		// The incoming copy is stored with o first, so getNode(1) of either edge is the node at
		// the other end.
		o.getInEdges().add(new Edge(predicate, o, s));
	}
}
