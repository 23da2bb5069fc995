/*
 * Holds a token's text and address; a new one has empty text and address -10.
 */
package ZenneZo;

public class tokenAddress {

	public int address;
	public String text;
	
	//CONSTRUCTOR
	public tokenAddress() {
		text = "";
		address = -10;
		}

}
