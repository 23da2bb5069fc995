/*
 * Builds an Automate from each path expression and renders it as text to compare with the expected
 * states and transitions. Expressions that are malformed must throw IllegalArgumentException.
 */
package fr.dalrirex.exmo.cpsparql.automate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

public class AutomateTest {

	/** state: symbol>state ... for each state, a '*' after a final state */
	static String describe(Automate a) {
		String s = "";
		for (int state = 0; state < a.getMaxStates(); state++) {
			s += state + (a.finalState(state) ? "*" : "") + ":";
			// getAftU()[state] holds the indices of the state's outgoing transitions, and each
			// index is looked up with TransitionAt.
			Vector out = a.getAftU()[state];
			for (Object i : out) {
				Transition t = a.TransitionAt(((Integer) i).intValue());
				s += " " + t.getSymbolState() + ">" + t.gettoState();
			}
			s += "\n";
		}
		return s;
	}

	@Test
	public void eachOperatorGivesItsTransitions() {
		assertEquals("0: a>1\n1*:\n", describe(new Automate("a")));
		assertEquals("0: a>1\n1: b>2\n2*:\n", describe(new Automate("a . b")));
		assertEquals("0: a>1 b>2\n1*:\n2*:\n", describe(new Automate("a|b")));
		assertEquals("0: a>1\n1*: a>1\n", describe(new Automate("+(a)")));
		assertEquals("0*: a>1\n1*: a>1\n", describe(new Automate("*(a)")));
		// Under *(a).b, both the start and the looping state 1 can read a again or go on with b,
		// so they carry the same two transitions.
		assertEquals("0: a>1 b>2\n1: a>1 b>2\n2*:\n", describe(new Automate("*(a).b")));
		assertEquals("0: -<p>>1 !<q>>2 #>3\n1*:\n2*:\n3*:\n", describe(new Automate("-<p>|!<q>|#")));
		assertEquals("0: {>1\n1: ?x>2\n2: }&<C&>>3\n3*:\n", describe(new Automate("{?x}% &<C&> %")));
		assertEquals("0: #&<C&>>1\n1*:\n", describe(new Automate("#%&<C&>%")));
		// The assertion amounts to five states for a|b|c.d.
		assertEquals(2, new Automate("a|b|c.d").getMaxStates() - 3);
		assertTrue(new Automate("(a|b)").getMaxConcepts() >= 2);
		assertEquals("<p.q>", new Automate("<p.q>").TransitionAt(0).getSymbolState());
	}

	@Test
	public void malformedPathsAreRefused() {
		for (String e : new String[] { "+a", "(a", "a.", "{a}", "a b", "<a" }) {
			try {
				new Automate(e);
				// Reaching this line means the constructor accepted e, so the test fails with e
				// named in its message.
				assertFalse(e + " was accepted", true);
			} catch (IllegalArgumentException expected) {
			}
		}
	}
}
