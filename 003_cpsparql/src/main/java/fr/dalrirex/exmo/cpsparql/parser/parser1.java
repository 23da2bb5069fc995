package fr.dalrirex.exmo.cpsparql.parser;

import fr.dalrirex.exmo.cpsparql.findpathprojections.Graph;
import fr.dalrirex.exmo.cpsparql.findpathprojections.Triple;
import fr.dalrirex.exmo.cpsparql.query.GraphPattern;
import fr.dalrirex.exmo.cpsparql.query.Query;
import fr.dalrirex.exmo.cpsparql.torteRia.TurtleDocumentParser;

import java.io.FileWriter;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Parses the tokens of a query into a Query. Prefixed names become IRIs by plain concatenation,
 * literals are written """lexical""" followed by their type or language, numbers get the type
 * NumericType gives them. A triple's predicate is a path expression, in which a '.' outside
 * parentheses ends the triple; the name of a CONSTRAINT between '%' becomes its code
 * "&amp;&lt;" + (char) k + header + "&amp;&gt;", k the number of the declaration in its group.
 * FILTER expressions become trees: a term, or a Vector of an operator and its operands.
 * Parsing stops at the first error, whose message is kept; its start and end offsets are
 * written to index.txt when errorIndex is set.
 */
public class parser1 {

	private static final String RDF_TYPE = "<http://www.w3.org/1999/02/22-rdf-syntax-ns#type>";

	/** A syntax error and the offsets of the text it is about. */
	private static class SyntaxError extends Exception {
		/**
		 * Offsets into the query text, taken from TokenAddress.address.
		 */
		int start, end;

		SyntaxError(String message, int start, int end) {
			super(message);
			this.start = start;
			this.end = end;
		}
	}

	private Vector tokens;
	private int pos;
	private boolean debug;
	private Query query = new Query();
	private Vector errors = new Vector();
	private Hashtable prefixes = new Hashtable();
	private String textGraphSet = "";

	/**
	 * @param tokenBuffer the TokenAddress of each token
	 * @param debug prints each token as it is read
	 * @param errorIndex writes the offsets of the first error to index.txt
	 */
	public parser1(Vector tokenBuffer, boolean debug, boolean errorIndex) {
		this.tokens = tokenBuffer;
		this.debug = debug;
		// The first SyntaxError ends parsing; the Query keeps whatever was set before it.
		try {
			parseQuery();
		} catch (SyntaxError e) {
			errors.add(e.getMessage());
			if (errorIndex) {
				try {
					// Written to the working directory and replaced on each error.
					FileWriter index = new FileWriter("index.txt");
					index.write(e.start + "\n" + e.end + "\n");
					index.close();
				} catch (IOException io) {
					System.out.println(io);
				}
			}
		}
	}

	public Query getQuery() {
		return query;
	}

	/** the text of the WHERE groups */
	public String getTextGraphSet() {
		return textGraphSet;
	}

	public Vector getErrorsExceptions() {
		return errors;
	}

	public int getErrorNom() {
		return errors.size();
	}

	private String text() {
		// Past the last token this gives "", so the checks fail instead of throwing.
		return pos < tokens.size() ? ((TokenAddress) tokens.get(pos)).text : "";
	}

	private boolean is(String keyword) {
		return text().equalsIgnoreCase(keyword);
	}

	private String next() {
		String t = text();
		if (debug)
			System.out.println(t);
		pos++;
		return t;
	}

	private boolean accept(String keyword) {
		// The bounds check stops accept("") from moving past the end, where text() is also "".
		if (!is(keyword) || pos >= tokens.size())
			return false;
		next();
		return true;
	}

	private SyntaxError error(String expected) {
		if (tokens.isEmpty())
			return new SyntaxError("Syntax error: the query is empty", 0, 0);
		// Past the end, the error points at the end of the last token.
		TokenAddress t = (TokenAddress) tokens.get(Math.min(pos, tokens.size() - 1));
		int end = t.address + t.text.length();
		if (pos >= tokens.size())
			return new SyntaxError("Syntax error at character " + end + ": the query ends where " + expected + " was expected", t.address, end);
		return new SyntaxError("Syntax error at character " + t.address + ": '" + t.text + "' found where " + expected + " was expected", t.address, end);
	}

	private void expect(String keyword) throws SyntaxError {
		if (!accept(keyword))
			throw error("'" + keyword + "'");
	}

	private boolean isVariable(String t) {
		// ??p is a path variable, not a term; a lone ? or $ is neither.
		return (t.startsWith("?") || t.startsWith("$")) && t.length() > 1 && !t.startsWith("??");
	}

	private boolean isIRI(String t) {
		return t.length() > 2 && t.startsWith("<") && t.endsWith(">");
	}

	private String variable() throws SyntaxError {
		if (!isVariable(text()))
			throw error("a variable");
		return next();
	}

	private void parseQuery() throws SyntaxError {
		if (tokens.isEmpty())
			throw error("");
		while (accept("PREFIX")) {
			String name = text();
			if (!name.endsWith(":"))
				throw error("a prefix name");
			next();
			if (!isIRI(text()))
				throw error("an IRI");
			String iri = next();
			// Stored without brackets; prefixed() puts them back around the prefix IRI and local
			// part.
			prefixes.put(name, iri.substring(1, iri.length() - 1));
		}
		if (accept("SELECT")) {
			query.setType(Query.SELECT);
			query.setDistinct(accept("DISTINCT"));
			variables();
		} else if (accept("CONSTRUCT")) {
			query.setType(Query.CONSTRUCT);
			group(query.Template(), false);
		} else if (accept("ASK")) {
			query.setType(Query.ASK);
		} else if (accept("DESCRIBE")) {
			query.setType(Query.DESCRIBE);
			variables();
		} else {
			throw error("SELECT, CONSTRUCT, ASK or DESCRIBE");
		}
		while (accept("FROM")) {
			if (!isIRI(text()))
				throw error("an IRI");
			query.getFromIRIs().add(next());
		}
		// WHERE may be left out.
		accept("WHERE");
		// First token of the WHERE groups, used for getTextGraphSet.
		int start = pos;
		do {
			GraphPattern pattern = new GraphPattern();
			group(pattern.getDefaultGraph(), true);
			query.getGraphSet().addGraphPattern(pattern);
		} while (accept("UNION"));
		// Tokens are joined by single spaces, not by their original spacing.
		for (int i = start; i < pos; i++)
			textGraphSet += tokensText(i) + " ";
		modifiers();
		// Any token left after the modifiers is an error.
		if (pos < tokens.size())
			throw error("the end of the query");
	}

	private String tokensText(int i) {
		return ((TokenAddress) tokens.get(i)).text;
	}

	/** '*' or a list of variables */
	private void variables() throws SyntaxError {
		if (accept("*")) {
			query.setStar(true);
			return;
		}
		do
			query.addSelectVar(variable());
		while (isVariable(text()));
	}

	private void modifiers() throws SyntaxError {
		while (pos < tokens.size()) {
			if (accept("ORDER")) {
				expect("BY");
				do {
					// ASC and DESC need parentheses; DESC is kept as "DESC(?v)", ASC as the bare
					// variable, like no keyword.
					if (accept("ASC") || is("DESC")) {
						boolean descending = accept("DESC");
						expect("(");
						String v = variable();
						expect(")");
						query.getOrderConditions().add(descending ? "DESC(" + v + ")" : v);
					} else {
						query.getOrderConditions().add(variable());
					}
				} while (isVariable(text()) || is("ASC") || is("DESC"));
			} else if (accept("LIMIT")) {
				query.setLimit(integer());
			} else if (accept("OFFSET")) {
				query.setOffset(integer());
			} else {
				return;
			}
		}
	}

	private int integer() throws SyntaxError {
		// Only unsigned digits; a value beyond int range makes parseInt throw
		// NumberFormatException.
		if (!text().matches("[0-9]+"))
			throw error("a whole number");
		return Integer.parseInt(next());
	}

	/**
	 * A group between braces: triple patterns and, in a WHERE group, CONSTRAINT declarations and
	 * FILTERs.
	 */
	private void group(Graph graph, boolean where) throws SyntaxError {
		expect("{");
		// CONSTRAINT names belong to this group, and a path may use only those declared before it.
		Hashtable constraints = new Hashtable();
		while (!is("}")) {
			if (pos >= tokens.size())
				throw error("'}'");
			if (where && accept("CONSTRAINT")) {
				constraint(graph, constraints);
			} else if (where && accept("FILTER")) {
				expect("(");
				graph.getConstraints().add(or());
				expect(")");
			} else {
				String subject = term("a subject");
				String predicate = predicate(constraints);
				graph.addTriple(new Triple(subject, predicate, term("an object")));
				// The '.' may be left out before '}' and, in a WHERE group, before FILTER or
				// CONSTRAINT.
				if (!accept(".") && !is("}") && !(where && (is("FILTER") || is("CONSTRAINT"))))
					throw error("'.' or '}'");
			}
		}
		// Consumes the '}'.
		next();
	}

	/** CONSTRAINT name HEADER : { pattern } */
	private void constraint(Graph graph, Hashtable constraints) throws SyntaxError {
		String name = next();
		StringBuffer header = new StringBuffer();
		boolean blank = false;
		String previous = "";
		while (!is(":")) {
			if (pos >= tokens.size() || is("{"))
				throw error("':'");
			String t = next();
			// Brackets and aggregates join without spaces; other tokens get a space, except right
			// after a bracket or aggregate.
			if (t.equals("]") || t.equals("[")) {
				header.append(t);
				blank = false;
			} else if (t.matches("(?i)sum|avg|count") && is("(")) {
				next();
				header.append(t + "(" + variable() + " ");
				if (accept(","))
					header.append("," + next());
				expect(")");
				header.append(")");
				blank = false;
			} else if (t.matches("[0-9]+") && (previous.equals("]") || previous.equals("["))) {
				// A number right after a bracket is stored as the single character with that code.
				header.append((char) Integer.parseInt(t));
				blank = true;
			} else {
				header.append(blank ? " " + t : t);
				blank = true;
			}
			previous = t;
		}
		next();
		Graph pattern = new Graph();
		group(pattern, true);
		// The code uses the index the pattern is about to get, e.g. (char) 0 for the first, so it
		// must come before the add.
		constraints.put(name, "&<" + (char) graph.getConstraintPatterns().size() + header + "&>");
		graph.getConstraintPatterns().add(pattern);
	}

	/** A subject or object: a variable, a blank node, an IRI, a literal or a number. */
	private String term(String expected) throws SyntaxError {
		String t = text();
		if (isVariable(t) || t.startsWith("_:") || isIRI(t)) {
			return next();
		} else if (t.startsWith("\"") || t.startsWith("'")) {
			// Three quotes of the same kind open a long literal; otherwise one quote does.
			int quotes = t.startsWith("\"\"\"") || t.startsWith("'''") ? 3 : 1;
			// lastIndexOf finds the closing quote even when a language or type follows; end <
			// quotes means there is none.
			int end = t.lastIndexOf(t.substring(0, quotes));
			if (end < quotes)
				throw error("a closed literal");
			next();
			String suffix = t.substring(end + quotes);
			if (suffix.startsWith("^^") && !isIRI(suffix.substring(2)))
				suffix = "^^" + prefixed(suffix.substring(2));
			// Every literal is rewritten with triple double quotes, e.g. 'ab'@en becomes
			// """ab"""@en, as ApplyConstraint expects.
			return "\"\"\"" + t.substring(quotes, end) + "\"\"\"" + suffix;
		} else if (TurtleDocumentParser.number(t) != null) {
			return TurtleDocumentParser.number(next());
		} else if (t.indexOf(':') >= 0) {
			next();
			return prefixed(t);
		}
		throw error(expected);
	}

	/** A prefixed name as the IRI of its prefix followed by its local part. */
	private String prefixed(String name) throws SyntaxError {
		String prefix = name.substring(0, name.indexOf(':') + 1);
		if (!prefixes.containsKey(prefix)) {
			// Steps back so the error points at the name already consumed by the caller.
			pos--;
			throw error("a declared prefix");
		}
		return "<" + prefixes.get(prefix) + name.substring(prefix.length()) + ">";
	}

	/** A path expression, after a path variable ??p when there is one. */
	private String predicate(Hashtable constraints) throws SyntaxError {
		// The path variable goes in front of the expression with one space, e.g. "??p <a>".
		String pathVar = text().startsWith("??") ? next() + " " : "";
		StringBuffer e = new StringBuffer();
		path(e, 0, constraints);
		return pathVar + e;
	}

	private void path(StringBuffer e, int depth, Hashtable constraints) throws SyntaxError {
		sequence(e, depth, constraints);
		while (accept("|")) {
			e.append('|');
			sequence(e, depth, constraints);
		}
	}

	private void sequence(StringBuffer e, int depth, Hashtable constraints) throws SyntaxError {
		unary(e, depth, constraints);
		// At depth 0 a '.' ends the triple; inside parentheses or braces it joins a sequence.
		while (depth > 0 && accept(".")) {
			e.append('.');
			unary(e, depth, constraints);
		}
	}

	private void unary(StringBuffer e, int depth, Hashtable constraints) throws SyntaxError {
		String t = text();
		if (t.equals("+") || t.equals("*") || t.equals("(")) {
			e.append(next());
			// + and * must be followed by a parenthesised path, as in +( <a> ).
			if (!t.equals("("))
				e.append(expectText("("));
			path(e, depth + 1, constraints);
			e.append(expectText(")"));
		} else if (t.equals("{")) {
			e.append(next());
			path(e, depth + 1, constraints);
			e.append(expectText("}"));
			// A braced path must be followed by %name%, written as that CONSTRAINT's code.
			e.append(constraintCode(constraints));
		} else if (t.equals("-") || t.equals("!")) {
			e.append(next());
			e.append(atom());
		} else if (t.equals("#")) {
			e.append(next());
			// # takes a constraint only when '%' follows.
			if (is("%"))
				e.append(constraintCode(constraints));
		} else {
			e.append(atom());
		}
	}

	private String expectText(String t) throws SyntaxError {
		expect(t);
		return t;
	}

	/** % name % as % code % */
	private String constraintCode(Hashtable constraints) throws SyntaxError {
		expect("%");
		// The name is looked up before next(), so an unknown name is where the error points.
		String code = (String) constraints.get(text());
		if (code == null)
			throw error("the name of a CONSTRAINT declared before in the group");
		next();
		expect("%");
		return "%" + code + "%";
	}

	/** An IRI or a variable of a path. */
	private String atom() throws SyntaxError {
		String t = text();
		if (isIRI(t) || isVariable(t))
			return next();
		// 'a' stands for rdf:type, as in Turtle.
		if (t.equals("a")) {
			next();
			return RDF_TYPE;
		}
		if (t.indexOf(':') > 0 || t.startsWith(":")) {
			next();
			return prefixed(t);
		}
		throw error("an IRI, a variable or a path");
	}

	private Object or() throws SyntaxError {
		Object a = and();
		// Left-associative: a || b || c becomes [||, [||, a, b], c].
		while (is("||"))
			a = operation(next(), a, and());
		return a;
	}

	private Object and() throws SyntaxError {
		Object a = not();
		while (is("&&"))
			a = operation(next(), a, not());
		return a;
	}

	private Object not() throws SyntaxError {
		if (accept("!"))
			return operation("!", not(), null);
		Object a = primary();
		// At most one comparison, so in ?a < ?b < ?c the second '<' fails the check for ')'.
		if (text().matches("=|!=|<|>|<=|>="))
			return operation(next(), a, primary());
		return a;
	}

	private Object primary() throws SyntaxError {
		if (accept("(")) {
			Object a = or();
			expect(")");
			return a;
		}
		return term("a variable, an IRI, a literal or a number");
	}

	private Vector operation(String operator, Object a, Object b) {
		Vector v = new Vector();
		v.add(operator);
		v.add(a);
		// For '!' b is null, giving [operator, operand], which truth() reads with get(1) only.
		if (b != null)
			v.add(b);
		return v;
	}
}
