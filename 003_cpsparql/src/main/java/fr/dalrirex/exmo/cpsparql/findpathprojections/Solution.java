package fr.dalrirex.exmo.cpsparql.findpathprojections;

import java.util.Vector;

/**
 * One answer of a graph pattern: the variables (such as ?X) and, at the same indexes, their
 * values.
 */
public class Solution {

	/**
	 * Both lists must stay the same length: the variable at index i has its value at index i.
	 */
	private Vector concepts = new Vector();
	private Vector images = new Vector();

	public Vector getConcepts() {
		return concepts;
	}

	public Vector getImages() {
		return images;
	}

	public void setConcepts(Vector concepts) {
		this.concepts = concepts;
	}

	public void setImages(Vector images) {
		this.images = images;
	}
}
