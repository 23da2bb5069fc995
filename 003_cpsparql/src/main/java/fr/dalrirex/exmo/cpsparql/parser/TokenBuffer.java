package fr.dalrirex.exmo.cpsparql.parser;

import java.util.Vector;

/**
 * The tokens of a query text, each a TokenAddress: its text and the offset where it starts.
 */
public class TokenBuffer {

	public Vector tokenBuffer;

	/**
	 * size is only the initial capacity; the Vector grows as tokens are added.
	 */
	public TokenBuffer(int size) {
		tokenBuffer = new Vector(size);
	}
}
