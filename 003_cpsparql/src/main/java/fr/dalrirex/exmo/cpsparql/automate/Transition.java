package fr.dalrirex.exmo.cpsparql.automate;

/**
 * A transition of an Automate: the symbol it reads and the state it leads to.
 */
public class Transition {

	private String symbol;
	private int toState;

	public Transition() {
		// A transition reading the empty symbol and leading to state 0.
		this("", 0);
	}

	public Transition(String symbol, int toState) {
		this.symbol = symbol;
		this.toState = toState;
	}

	public String getSymbolState() {
		return symbol;
	}

	public int gettoState() {
		return toState;
	}
}
