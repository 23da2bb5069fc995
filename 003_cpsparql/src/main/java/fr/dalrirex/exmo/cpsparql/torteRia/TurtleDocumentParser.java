package fr.dalrirex.exmo.cpsparql.torteRia;

import fr.dalrirex.exmo.cpsparql.findpathprojections.MultiGraph;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Reads data files into one MultiGraph. A file holds statements "subject predicate object ."
 * with blanks or tabs between the terms, "@prefix p: &lt;iri&gt; ." lines and "#" comments. Terms
 * are written as the engine compares them: IRIs with their angle brackets (a prefixed name
 * p:name becomes &lt;iri + name&gt;), blank nodes _:name, literals """lexical""" followed by
 * ^^&lt;type&gt; or @lang as written, and numbers typed by NumericType.
 */
public class TurtleDocumentParser {

	private MultiGraph graph = new MultiGraph();

	/**
	 * @param rdfGraphsURIs the files, each as an IRI "&lt;name&gt;" or "&lt;localfile:name&gt;",
	 *        relative to the working directory
	 */
	public TurtleDocumentParser(Vector rdfGraphsURIs) {
		for (int i = 0; i < rdfGraphsURIs.size(); i++) {
			// Strips the brackets and one "localfile:" prefix: "<localfile:data.txt>" becomes
			// "data.txt".
			String name = ((String) rdfGraphsURIs.get(i)).replaceAll("^<|>$", "").replaceFirst("^localfile:", "");
			try {
				parse(new String(Files.readAllBytes(Paths.get(name)), StandardCharsets.UTF_8));
			} catch (IOException e) {
				// An unreadable file is reported and skipped; the other files still go into the
				// same graph.
				System.out.println("cannot read " + name + ": " + e);
			}
		}
	}

	public MultiGraph getGraph() {
		return graph;
	}

	private String text;
	private int pos;
	/**
	 * Kept across files, so a prefix declared in one file applies to the files read after it.
	 */
	private Hashtable prefixes = new Hashtable();

	private void parse(String document) {
		text = document;
		pos = 0;
		Vector terms = new Vector();
		String term;
		while ((term = next()) != null) {
			if (term.equals(".")) {
				// The prefix IRI is stored without brackets; expand adds them back around the
				// joined IRI.
				if (terms.size() == 3 && terms.get(0).equals("@prefix"))
					prefixes.put(terms.get(1), ((String) terms.get(2)).replaceAll("^<|>$", ""));
				else if (terms.size() == 3)
					graph.addTriple((String) terms.get(0), (String) terms.get(1), (String) terms.get(2));
				else
					System.out.println("statement of " + terms.size() + " terms left out: " + terms);
				// Statements of any other length, such as "a p b ; q c", are dropped whole.
				terms = new Vector();
			} else {
				// Terms of a @prefix statement stay unexpanded, so its name is not rewritten by an
				// earlier prefix.
				terms.add(terms.size() > 0 && terms.get(0).equals("@prefix") ? term : expand(term));
			}
		}
	}

	/** A prefixed name as an IRI, a literal and a number in their compared form. */
	private String expand(String term) {
		char c = term.charAt(0);
		if (c == '"' || c == '\'') {
			// Single, double and triple quotes all become triple double quotes: 'w' gives """w""".
			int quotes = term.startsWith("\"\"\"") || term.startsWith("'''") ? 3 : 1;
			// The last run of the opening quote closes the literal, so any @lang or ^^type after
			// it is kept as the suffix.
			int end = term.lastIndexOf(term.substring(0, quotes));
			String suffix = term.substring(end + quotes);
			if (suffix.startsWith("^^"))
				suffix = "^^" + expand(suffix.substring(2));
			return "\"\"\"" + term.substring(quotes, end) + "\"\"\"" + suffix;
		}
		if (number(term) != null)
			return number(term);
		if (term.equals("a"))
			return "<http://www.w3.org/1999/02/22-rdf-syntax-ns#type>";
		int colon = term.indexOf(':');
		// IRIs and blank nodes are never expanded, and a name with an unknown prefix is returned
		// as written.
		if (c != '<' && c != '_' && colon >= 0 && prefixes.containsKey(term.substring(0, colon + 1)))
			return "<" + prefixes.get(term.substring(0, colon + 1)) + term.substring(colon + 1) + ">";
		return term;
	}

	/** A number as a literal of the type NumericType gives it, or null for another term. */
	public static String number(String term) {
		// NumericType is only tried on terms that start with a digit, a sign or a dot; an empty
		// type means the term is not a number.
		String type = term.matches("[-+]?\\.?[0-9].*") ? new NumericType(term).getType() : "";
		return type.length() > 0 ? "\"\"\"" + term + "\"\"\"^^" + type : null;
	}

	/** The next term, or "." for the end of a statement, or null at the end of the text. */
	private String next() {
		while (pos < text.length()) {
			char c = text.charAt(pos);
			if (Character.isWhitespace(c)) {
				pos++;
			} else if (c == '#') {
				while (pos < text.length() && text.charAt(pos) != '\n')
					pos++;
			} else {
				break;
			}
		}
		if (pos >= text.length())
			return null;
		int start = pos;
		char c = text.charAt(pos);
		if (c == '<') {
			pos = text.indexOf('>', pos) + 1;
			return text.substring(start, pos);
		} else if (c == '"' || c == '\'') {
			String quote = text.startsWith("" + c + c + c, pos) ? "" + c + c + c : "" + c;
			int end = pos + quote.length();
			// A quote preceded by a backslash is escaped and does not end the literal.
			while ((end = text.indexOf(quote, end)) > 0 && text.charAt(end - 1) == '\\')
				end++;
			pos = end + quote.length();
			// A datatype IRI written straight after the closing quote stays part of the literal
			// term.
			if (text.startsWith("^^<", pos))
				pos = text.indexOf('>', pos) + 1;
		}
		// Runs on to the next blank, which takes in an @lang or a prefixed ^^type.
		while (pos < text.length() && !Character.isWhitespace(text.charAt(pos)))
			pos++;
		// a statement's dot may stand right after its last term
		if (pos - start > 1 && text.charAt(pos - 1) == '.')
			pos--;
		// A lone "." has length 1 and is returned as the end of the statement.
		return text.substring(start, pos);
	}
}
