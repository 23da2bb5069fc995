package fr.dalrirex.exmo.cpsparql.automate;

import java.util.BitSet;
import java.util.Vector;

/**
 * The automaton of a path expression, with no empty transitions: one state for the start and one
 * for each symbol of the expression (a position), entered when that symbol is read. The
 * transitions leaving the start read the symbols that can come first; those leaving a position
 * read the symbols that can follow it. The states of the positions that can come last are final,
 * and so is the start when the expression matches the empty path.
 *
 * <pre>
 * path  := seq ('|' seq)*          unary := '+' '(' path ')' | '*' '(' path ')' | '(' path ')'
 * seq   := unary ('.' unary)*               | '{' path '}' '%' C '%' | '-' atom | '!' atom
 *                                           | '#' ['%' C '%'] | atom
 * </pre>
 * Symbols: an atom (IRI or variable), "-" + atom, "!" + atom, "#", "#" + C, "{" and "}" + C.
 */
public class Automate {

	/** What a part of the expression contributes: whether it matches the empty path, the
	 *  positions it can start and end with. */
	private static class Part {
		boolean nullable;
		BitSet first = new BitSet(), last = new BitSet();
	}

	private Vector symbols = new Vector();
	private Vector follow = new Vector();
	private Vector transitions = new Vector();
	private Vector[] aftU;
	private BitSet finals = new BitSet();
	/**
	 * At least 1, even when no state has any transition.
	 */
	private int maxConcepts = 1;
	private String text;
	private int pos;

	/**
	 * @throws IllegalArgumentException when E is not a path expression
	 */
	public Automate(String E) {
		text = E;
		Part all = path();
		// The whole text must be read; characters after a complete path are an error, not ignored.
		if (peek() != 0)
			throw new IllegalArgumentException("unexpected '" + text.charAt(pos) + "' in the path " + E);
		// State 0 is the start and position p of symbols is state p + 1, hence one more state than
		// symbols.
		aftU = new Vector[symbols.size() + 1];
		for (int state = 0; state < aftU.length; state++) {
			aftU[state] = new Vector();
			BitSet next = state == 0 ? all.first : (BitSet) follow.get(state - 1);
			for (int p = next.nextSetBit(0); p >= 0; p = next.nextSetBit(p + 1)) {
				// Transitions are numbered as built, state by state; aftU holds these numbers, not
				// the transitions.
				aftU[state].add(new Integer(transitions.size()));
				// The transition reads the symbol of position p and enters its state, p + 1.
				transitions.add(new Transition((String) symbols.get(p), p + 1));
			}
			maxConcepts = Math.max(maxConcepts, aftU[state].size());
		}
		for (int p = all.last.nextSetBit(0); p >= 0; p = all.last.nextSetBit(p + 1))
			finals.set(p + 1);
		// The start is final only when the whole expression matches the empty path, as *(a) does.
		if (all.nullable)
			finals.set(0);
	}

	public int getStartState() {
		return 0;
	}

	public int getMaxStates() {
		return aftU.length;
	}

	/** the largest number of transitions leaving one state */
	public int getMaxConcepts() {
		return maxConcepts;
	}

	/** per state, the indexes (Integer) of the transitions leaving it */
	public Vector[] getAftU() {
		return aftU;
	}

	public Transition TransitionAt(int i) {
		return (Transition) transitions.get(i);
	}

	public boolean finalState(int state) {
		return finals.get(state);
	}

	/** s from index i on */
	public String copy(String s, int i) {
		return s.substring(i);
	}

	/** The next character that is not blank, 0 at the end. */
	private char peek() {
		// Blanks are skipped here, so every call moves pos past them.
		while (pos < text.length() && " \t\r\n".indexOf(text.charAt(pos)) >= 0)
			pos++;
		return pos < text.length() ? text.charAt(pos) : 0;
	}

	private void expect(char c) {
		if (peek() != c)
			throw new IllegalArgumentException("'" + c + "' expected at " + pos + " in the path " + text);
		pos++;
	}

	private Part path() {
		Part a = seq();
		while (peek() == '|') {
			pos++;
			Part b = seq();
			// An alternative may be empty if either side may; its first and last positions are the
			// union of both sides.
			a.nullable |= b.nullable;
			a.first.or(b.first);
			a.last.or(b.last);
		}
		return a;
	}

	private Part seq() {
		Part a = unary();
		while (peek() == '.') {
			pos++;
			a = concat(a, unary());
		}
		return a;
	}

	private Part concat(Part a, Part b) {
		// Any position that can end a may be followed by any that can start b.
		for (int p = a.last.nextSetBit(0); p >= 0; p = a.last.nextSetBit(p + 1))
			((BitSet) follow.get(p)).or(b.first);
		Part ab = new Part();
		ab.nullable = a.nullable && b.nullable;
		ab.first.or(a.first);
		// When a may be empty, b's first positions can also start the sequence: *(a).b can start
		// with a or b.
		if (a.nullable)
			ab.first.or(b.first);
		ab.last.or(b.last);
		// Likewise, when b may be empty, a's last positions can also end it.
		if (b.nullable)
			ab.last.or(a.last);
		return ab;
	}

	private Part unary() {
		char c = peek();
		if (c == '+' || c == '*') {
			pos++;
			expect('(');
			Part a = path();
			expect(')');
			// A position that can end the body may be followed by one that starts it again; *
			// differs from + only in also matching the empty path.
			for (int p = a.last.nextSetBit(0); p >= 0; p = a.last.nextSetBit(p + 1))
				((BitSet) follow.get(p)).or(a.first);
			a.nullable |= c == '*';
			return a;
		} else if (c == '(') {
			pos++;
			Part a = path();
			expect(')');
			return a;
		} else if (c == '{') {
			pos++;
			// The braces are positions of their own: {p}%C% gives the symbols {, p and }C.
			Part open = symbol("{");
			Part inner = path();
			expect('}');
			return concat(concat(open, inner), symbol("}" + constraint()));
		} else if (c == '-' || c == '!') {
			pos++;
			// The operator sticks to the atom: -p becomes the single symbol "-p".
			return symbol(c + atom());
		} else if (c == '#') {
			pos++;
			// A bare # is a symbol; with a constraint it becomes # followed by it, so #%x% gives
			// #x.
			return symbol(peek() == '%' ? "#" + constraint() : "#");
		}
		return symbol(atom());
	}

	/** A new position reading the symbol. */
	private Part symbol(String symbol) {
		Part a = new Part();
		a.first.set(symbols.size());
		a.last.set(symbols.size());
		symbols.add(symbol);
		follow.add(new BitSet());
		return a;
	}

	/** The constraint between two '%'. */
	private String constraint() {
		expect('%');
		// The constraint runs to the next '%', so it cannot contain one; blanks around it are
		// trimmed.
		int end = text.indexOf('%', pos);
		if (end < 0)
			throw new IllegalArgumentException("'%' expected after " + pos + " in the path " + text);
		String c = text.substring(pos, end).trim();
		pos = end + 1;
		return c;
	}

	/** An IRI in angle brackets, or a name that ends before a blank or an operator. */
	private String atom() {
		char c = peek();
		int start = pos;
		if (c == '<') {
			// With no '>', indexOf gives -1 and pos becomes 0, which the check below catches.
			pos = text.indexOf('>', pos) + 1;
			if (pos == 0)
				throw new IllegalArgumentException("'>' expected after " + start + " in the path " + text);
		} else {
			// A name stops at a blank or an operator character; '-' is not among them, so a '-'
			// inside a name is kept.
			while (pos < text.length() && " \t\r\n()|.{}%+*#!".indexOf(text.charAt(pos)) < 0)
				pos++;
		}
		// Nothing read means an operator, or the end of the text, stands where an atom should.
		if (pos == start)
			throw new IllegalArgumentException("IRI or variable expected at " + start + " in the path " + text);
		return text.substring(start, pos);
	}
}
