package fr.dalrirex.exmo.cpsparql.maininterface;

import fr.dalrirex.exmo.cpsparql.findpathprojections.Solution;

import java.util.Vector;

/**
 * Keeps the solutions for which every FILTER is true. A FILTER is a tree as parser1 builds it:
 * a term, or a Vector of an operator (|| && ! = != &lt; &gt; &lt;= &gt;=) and its operands.
 * Numbers compare as numbers, other terms as their text. A test on an unbound variable is an
 * error, which fails the FILTER unless || or && decide without it.
 */
public class ApplyConstraint {

	private Vector solutionsAfter = new Vector();

	public ApplyConstraint(Vector solutions, Vector constraints) {
		for (int i = 0; i < solutions.size(); i++) {
			Solution solution = (Solution) solutions.get(i);
			boolean kept = true;
			for (int c = 0; kept && c < constraints.size(); c++)
				kept = Boolean.TRUE.equals(truth(constraints.get(c), solution));
			if (kept)
				solutionsAfter.add(solution);
		}
	}

	public Vector getSolutionsAfter() {
		return solutionsAfter;
	}

	/** TRUE, FALSE, or null for an error. */
	private Boolean truth(Object expression, Solution solution) {
		// A bare term is not an operation and gives an error, so FILTER(?x) rejects every
		// solution.
		if (!(expression instanceof Vector))
			return null;
		Vector e = (Vector) expression;
		String operator = (String) e.get(0);
		if (operator.equals("!")) {
			Boolean a = truth(e.get(1), solution);
			return a == null ? null : Boolean.valueOf(!a.booleanValue());
		}
		if (operator.equals("&&") || operator.equals("||")) {
			Boolean a = truth(e.get(1), solution), b = truth(e.get(2), solution);
			// decisive is TRUE for || and FALSE for &&; one operand equal to it decides even when
			// the other is an error.
			Boolean decisive = Boolean.valueOf(operator.equals("||"));
			if (decisive.equals(a) || decisive.equals(b))
				return decisive;
			return a == null || b == null ? null : Boolean.valueOf(!decisive.booleanValue());
		}
		String a = value(e.get(1), solution), b = value(e.get(2), solution);
		if (a == null || b == null)
			return null;
		if (operator.equals("="))
			return Boolean.valueOf(numeric(a) && numeric(b) ? compare(a, b) == 0 : a.equals(b));
		if (operator.equals("!="))
			return Boolean.valueOf(numeric(a) && numeric(b) ? compare(a, b) != 0 : !a.equals(b));
		// If either side is not numeric, lexical forms compare as text, so "10" comes before "9".
		int c = compare(a, b);
		return Boolean.valueOf(operator.equals("<") ? c < 0 : operator.equals(">") ? c > 0 : operator.equals("<=") ? c <= 0 : c >= 0);
	}

	/** A term's value: a variable's image (null when unbound), else the term. */
	private String value(Object term, Solution solution) {
		if (!(term instanceof String))
			return null;
		String t = (String) term;
		return t.charAt(0) != '?' && t.charAt(0) != '$' ? t : image(solution, t);
	}

	/** The image of a variable in a solution, null when it has none. */
	static String image(Solution solution, String var) {
		int at = solution.getConcepts().indexOf(var);
		return at < 0 ? null : (String) solution.getImages().get(at);
	}

	/** Whether the value is a literal of a numeric type. */
	static boolean numeric(String value) {
		// Only literals parser1 rewrote with triple quotes can be numeric, and only with one of
		// these XML Schema types.
		return value.startsWith("\"\"\"") && value.matches("(?s).*\\^\\^<http://www.w3.org/2001/XMLSchema#(integer|decimal|double|float|int|long)>");
	}

	/** A literal's lexical form, or the value itself. */
	static String lexical(String value) {
		// The text between the opening triple quote and the next one, without the type or
		// language.
		return value.startsWith("\"\"\"") ? value.substring(3, value.indexOf("\"\"\"", 3)) : value;
	}

	/** Two numbers by their values, else two values by their lexical forms. */
	static int compare(String a, String b) {
		if (numeric(a) && numeric(b))
			return Double.compare(Double.parseDouble(lexical(a)), Double.parseDouble(lexical(b)));
		return lexical(a).compareTo(lexical(b));
	}
}
