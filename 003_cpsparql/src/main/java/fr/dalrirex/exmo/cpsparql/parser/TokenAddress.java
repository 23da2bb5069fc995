package fr.dalrirex.exmo.cpsparql.parser;

public class TokenAddress {

	public int	address;	//offset of the token in the query text
	public String	text;		//text associated with the token

	/**
	 * address starts at -10, which is never a valid list index.
	 */
	public TokenAddress(){
		//initialisation
		address = -10;
		text = "";
	}
}
