package fr.dalrirex.exmo.cpsparql.maininterface;

import fr.dalrirex.exmo.cpsparql.findpathprojections.FindPathProjections;
import fr.dalrirex.exmo.cpsparql.findpathprojections.Graph;
import fr.dalrirex.exmo.cpsparql.findpathprojections.Solution;
import fr.dalrirex.exmo.cpsparql.findpathprojections.Triple;
import fr.dalrirex.exmo.cpsparql.parser.lexer1;
import fr.dalrirex.exmo.cpsparql.parser.parser1;
import fr.dalrirex.exmo.cpsparql.query.GraphPattern;
import fr.dalrirex.exmo.cpsparql.query.Query;
import fr.dalrirex.exmo.cpsparql.torteRia.TurtleDocumentParser;

import java.util.LinkedList;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Runs a query with no window: lexes and parses it; when it is correct, loads its FROM files
 * (graphG1.txt when there is none) into one graph, finds the solutions of each WHERE group, keeps
 * those its FILTERs accept, joins the groups' lists and orders them.
 */
public class PSPARQLEngine {

	private Query query;
	private Vector errors = new Vector();
	private Vector mappings = new Vector();
	private LinkedList<Node> listOfResults;

	public PSPARQLEngine() {
	}

	public void buildRun(String text) {
		// The lexer stops at '\0', so one is appended to mark the end.
		parser1 parser = new parser1(new lexer1(text + '\0').getTokenBuffer().tokenBuffer, false, false);
		query = parser.getQuery();
		errors = parser.getErrorsExceptions();
		// Reset before the error check, so a failed run keeps nothing from an earlier one.
		mappings = new Vector();
		listOfResults = null;
		if (!errors.isEmpty())
			return;
		Vector files = new Vector(query.getFromIRIs());
		if (files.isEmpty())
			files.add("<graphG1.txt>");
		TurtleDocumentParser data = new TurtleDocumentParser(files);
		GraphPattern[] patterns = query.getGraphSet().getGraphPattern();
		// The bound is inclusive: getGraphPatternNom is taken as the index of the last pattern.
		for (int i = 0; i <= query.getGraphSet().getGraphPatternNom(); i++) {
			Graph H = patterns[i].getDefaultGraph();
			Vector solutions = new FindPathProjections(H, data.getGraph()).Solutions();
			if (H.getConstraints().size() != 0)
				solutions = new ApplyConstraint(solutions, H.getConstraints()).getSolutionsAfter();
			// Each UNION branch is appended in turn; duplicates across branches are kept.
			mappings.addAll(solutions);
		}
		// Sorting comes after all branches are added, so it orders across UNION branches.
		if (query.getOrder())
			mappings = new ApplyOrderBy(mappings, query.getOrderConditions()).getSolutions();
		if (query.Type() == Query.CONSTRUCT)
			listOfResults = construct();
	}

	/** One text node per solution, holding the template's triples with the solution's values. */
	private LinkedList<Node> construct() {
		Document document;
		try {
			document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		} catch (ParserConfigurationException e) {
			throw new IllegalStateException(e);
		}
		LinkedList<Node> results = new LinkedList<Node>();
		Graph template = query.Template();
		for (int i = 0; i < mappings.size(); i++) {
			Solution solution = (Solution) mappings.get(i);
			String text = "";
			for (int t = 0; t < template.size(); t++) {
				Triple triple = template.TripleAt(t, 0);
				String s = term(triple.getSubject(), solution, i), p = term(triple.getPredicate(), solution, i),
						o = term(triple.getobject(), solution, i);
				// A template triple with an unbound variable is left out of this solution's text.
				if (s != null && p != null && o != null)
					text += s + " " + p + " " + o + " .\n";
			}
			results.add(document.createTextNode(text));
		}
		return results;
	}

	/** A variable's value (null when unbound), a blank node numbered by the solution, or the term. */
	private static String term(String term, Solution solution, int i) {
		if (term.charAt(0) == '?' || term.charAt(0) == '$')
			return ApplyConstraint.image(solution, term);
		// Adding the solution's number keeps blank nodes apart between solutions, e.g. _:b becomes
		// _:b2 in solution 2.
		return term.startsWith("_:") ? term + i : term;
	}

	/** the solutions; empty after errors */
	public Vector getMappings() {
		return mappings;
	}

	/** for a CONSTRUCT, one text node per solution; else null */
	public LinkedList<Node> getListOfResults() {
		return listOfResults;
	}

	public Query getQuery() {
		return query;
	}

	/** the messages of the query's errors */
	public Vector getErrors() {
		return errors;
	}
}
