/*
 * Records one place where a template variable occurs: the element and the attribute holding its
 * value. It also holds the node that later stands in for a sparqlmm:var element once that element
 * has been replaced.
 */
package fr.dalrirex.exmo.sparqlmm2;

import org.w3c.dom.Attr;
import org.w3c.dom.Node;

public class NodeAttributePair {
	
	private Node node ;
	/**
	 * Stays null until setSPARQLMMNode is called.
	 */
	private Node sparqlmmNode ;
	private Attr attribute;
	
	public NodeAttributePair(Node node, Attr attribute){
		this.node = node;
		this.attribute = attribute;
	}
	
	public String getAttributeValue() {
		return attribute.getValue();
	}
	
	public void setAttributeNewValue(String value) {
		attribute.setValue(value);
	}
	
	public Node getNode() {
		return node;
	}
	
	public Node getSPARQLMMNode() {
		return sparqlmmNode;
	}
	
	public void setSPARQLMMNode(Node node) {
		sparqlmmNode = node;
	}
	
	public Attr getAttribute() {
		return attribute;
	}
	
	@Override
	public String toString(){
		return "<" + node.toString() + "," + attribute.toString() + ">";
	}

}
