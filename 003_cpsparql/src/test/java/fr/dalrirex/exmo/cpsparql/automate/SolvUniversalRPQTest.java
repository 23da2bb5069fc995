package fr.dalrirex.exmo.cpsparql.automate;

import static org.junit.Assert.assertEquals;

import fr.dalrirex.exmo.cpsparql.findpathprojections.MultiGraph;
import fr.dalrirex.exmo.cpsparql.findpathprojections.Solution;
import fr.dalrirex.exmo.cpsparql.findpathprojections.VarImage;
import fr.dalrirex.exmo.cpsparql.torteRia.TurtleDocumentParser;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.TreeSet;
import java.util.Vector;

import org.junit.Test;

public class SolvUniversalRPQTest {

	static final String EX = "http://ex.org/";

	/** The graph of the data text, read from a file as the engine reads it. */
	public static MultiGraph graph(String data) throws Exception {
		File f = File.createTempFile("graph", ".txt");
		f.deleteOnExit();
		Files.write(f.toPath(), data.getBytes("UTF-8"));
		return new TurtleDocumentParser(new Vector(Collections.singletonList("<" + f.getPath() + ">"))).getGraph();
	}

	static final String CYCLE = "@prefix ex: <http://ex.org/> .\n"
			+ "ex:a ex:p ex:b .\nex:b ex:p ex:c .\nex:c ex:p ex:a .\nex:c ex:q ex:d .\nex:d ex:name \"Dee\" .\n";

	/** start -> end, then the bindings, for each solution */
	static TreeSet<String> paths(MultiGraph g, String x, int node, String e, String y, boolean simple, Vector mappings) {
		TreeSet<String> found = new TreeSet<String>();
		for (Object o : new SolvUniversalRPQ(x, node, e, y, new Vector(), g, simple, mappings).getSolutions()) {
			PathSolution p = (PathSolution) o;
			String s = g.getNode(p.getStartPoint()).getLabel() + "->" + g.getNode(p.getEndPoint()).getLabel();
			for (Object v : p.getLambda())
				s += " " + ((VarImage) v).getVar() + "=" + ((VarImage) v).getImage();
			found.add(s.replace(EX, ""));
		}
		return found;
	}

	static TreeSet<String> set(String... s) {
		return new TreeSet<String>(Arrays.asList(s));
	}

	static TreeSet<String> from(MultiGraph g, String e) {
		return paths(g, "<" + EX + "a>", -1, e, "?Y", false, new Vector());
	}

	@Test
	public void pathsOfEachOperatorFromAGivenStart() throws Exception {
		MultiGraph g = graph(CYCLE);
		assertEquals(set("<a>-><b>"), from(g, "<http://ex.org/p>"));
		assertEquals(set("<a>-><c>"), from(g, "<http://ex.org/p>.<http://ex.org/p>"));
		// the cycle is followed back to a, and the search ends
		assertEquals(set("<a>-><a>", "<a>-><b>", "<a>-><c>"), from(g, "+(<http://ex.org/p>)"));
		assertEquals(set("<a>-><d>"), from(g, "*(<http://ex.org/p>).<http://ex.org/q>"));
		assertEquals(set("<a>-><a>", "<a>-><b>"), from(g, "*(<http://ex.org/p>.<http://ex.org/p>.<http://ex.org/p>)|<http://ex.org/p>"));
		assertEquals(set("<a>-><c>"), from(g, "-<http://ex.org/p>"));
		assertEquals(set("<a>-><d>"), from(g, "+(<http://ex.org/p>).!<http://ex.org/p>"));
		assertEquals(set("<a>-><b>"), from(g, "#"));
		// an edge variable binds to the label of the edges it reads
		assertEquals(set("<a>-><c> ?e=<p>"), from(g, "?e.?e"));
		assertEquals(set("<a>-><a> ?e=<p> ?f=<p>", "<a>-><d> ?e=<p> ?f=<q>"), from(g, "?e.?e.?f"));
		// the node given by index, and a start variable tried on every node
		assertEquals(set("<c>-><d>"), paths(g, "?X", 2, "<http://ex.org/q>", "?Y", false, new Vector()));
		assertEquals(set("<c>-><d> ?X=<c>"), paths(g, "?X", -1, "<http://ex.org/q>", "?Y", false, new Vector()));
		// the end given
		assertEquals(set("<a>-><d>"), paths(g, "<" + EX + "a>", -1, "+(#)", "<" + EX + "d>", false, new Vector()));
	}

	@Test
	public void bindingsAreThoseOfThePathFollowed() throws Exception {
		MultiGraph g = graph(CYCLE);
		assertEquals(set("<a>-><c> ??p=--><a>,<p>,<b>--><b>,<p>,<c>"), from(g, "??p <http://ex.org/p>.<http://ex.org/p>"));
		// c -p-> a -p-> b, though the last edge tried from c is q
		assertEquals(set("<c>-><b> ?e=<p>"), paths(g, "<" + EX + "c>", -1, "?e.{<http://ex.org/p>}%&<empty&>%", "?Y", false, new Vector()));
	}

	@Test
	public void simplePathsEnterEachNodeOnce() throws Exception {
		MultiGraph g = graph(CYCLE);
		assertEquals(set("<a>-><b>", "<a>-><c>", "<a>-><a>", "<a>-><d>", "<a>->\"\"\"Dee\"\"\""),
				paths(g, "<" + EX + "a>", -1, "+(#)", "?Y", true, new Vector()));
	}

	static final String TRANSPORT = "@prefix ex: <example.org/ex1> .\n"
			+ "_:f1 ex:from ex:Roma . _:f1 ex:to ex:Paris . _:f1 ex:type ex:Plane .\n"
			+ "_:f2 ex:from ex:Paris . _:f2 ex:to ex:Madrid . _:f2 ex:type ex:Plane .\n"
			+ "_:f3 ex:from ex:Roma . _:f3 ex:to ex:Milano . _:f3 ex:type ex:Bus .\n"
			+ "_:f4 ex:from ex:Milano . _:f4 ex:to ex:Berlin . _:f4 ex:type ex:Plane .\n";

	@Test
	public void constraintSetsHoldForSomeOrAllOfTheirNodes() throws Exception {
		MultiGraph g = graph(TRANSPORT);
		Vector planes = new Vector();
		for (String flight : new String[] { "_:f1", "_:f2", "_:f4" }) {
			Solution s = new Solution();
			s.getConcepts().add("?var1");
			s.getImages().add(flight);
			planes.add(s);
		}
		Vector mappings = new Vector(Collections.singletonList(planes));
		String roma = "<example.org/ex1Roma>", from = "-<example.org/ex1from>", to = "<example.org/ex1to>";
		String exists = "%&<\u0000]exists ?var1]&>%", all = "%&<\u0000]all ?var1]&>%";
		// the bus to Milano is left out, and Berlin with it
		assertEquals(set("<example.org/ex1Roma>-><example.org/ex1Madrid>", "<example.org/ex1Roma>-><example.org/ex1Paris>"),
				paths(g, roma, -1, "+({" + from + "}" + exists + "." + to + ")", "?Y", false, mappings));
		// the flight and the city it reaches: some node is a plane, not all
		assertEquals(set("<example.org/ex1Roma>-><example.org/ex1Paris>"),
				paths(g, roma, -1, "{" + from + "." + to + "}" + exists, "?Y", false, mappings));
		assertEquals(set(), paths(g, roma, -1, "{" + from + "." + to + "}" + all, "?Y", false, mappings));
		assertEquals(set("<example.org/ex1Roma>-><example.org/ex1Paris>"),
				paths(g, roma, -1, "{" + from + "}" + all + "." + to, "?Y", false, mappings));
		// the prices of the journeys: the sum over the set is bound, and kept under its bound
		Vector prices = new Vector();
		for (String[] fp : new String[][] { { "_:f1", "300" }, { "_:f3", "100" } }) {
			Solution s = new Solution();
			s.getConcepts().addAll(Arrays.asList("?var1", "?p"));
			s.getImages().addAll(Arrays.asList(fp[0], "\"\"\"" + fp[1] + "\"\"\"^^<http://www.w3.org/2001/XMLSchema#integer>"));
			prices.add(s);
		}
		assertEquals(set("<example.org/ex1Roma>-><example.org/ex1Milano> ?pSUM=\"\"\"100.0\"\"\"DECIMAL"),
				paths(g, roma, -1, "{" + from + "}%&<\u0000sum(?p ,250)]all ?var1]&>%." + to, "?Y", false, new Vector(Collections.singletonList(prices))));
	}

	static Vector mappings(String[]... rows) {
		Vector solutions = new Vector();
		for (String[] row : rows) {
			Solution s = new Solution();
			for (int i = 0; i < row.length; i += 2) {
				s.getConcepts().add(row[i]);
				s.getImages().add(row[i + 1]);
			}
			solutions.add(s);
		}
		return new Vector(Collections.singletonList(solutions));
	}

	static String number(int n) {
		return "\"\"\"" + n + "\"\"\"^^<http://www.w3.org/2001/XMLSchema#integer>";
	}

	@Test
	public void setsAreBoundedByTheirOwnDelimiters() throws Exception {
		MultiGraph g = graph(CYCLE);
		String p = "<http://ex.org/p>", all = "%&<\u0000]all ?x]&>%";
		// the inner set holds a alone, not c, which the outer set reached before it opened
		Vector onlyA = mappings(new String[] { "?x", "<" + EX + "a>" });
		assertEquals(set("<a>-><a>"), paths(g, "<" + EX + "a>", -1, p + ".{" + p + ".{" + p + "}" + all + "}%&<empty&>%", "?Y", false, onlyA));
		// DISTINCT passes over the marks that open and close a set
		assertEquals(set("<a>-><a>"), from(g, p + ".{" + p + "." + p + "}%&<\u0000DISTINCT]&>%"));
		// the empty path with no end asked for gives no solution
		assertEquals(set(), paths(g, "<" + EX + "a>", -1, "*(" + p + ")", "", false, new Vector()));
	}

	@Test
	public void aSumCountsEachNodeOfItsSet() throws Exception {
		MultiGraph g = graph("@prefix ex: <http://ex.org/> .\nex:a ex:p ex:b .\nex:b ex:p ex:c .\nex:c ex:p ex:d .\n");
		String sum = "{<http://ex.org/p>.<http://ex.org/p>}%&<\u0000sum(?w ,4)]all ?x]&>%";
		// b and c, 7, and c and d, 5, are over 4, though c passed the test from a before
		assertEquals(set(), paths(g, "?X", -1, sum, "?Y", false, mappings(new String[] { "?x", "<" + EX + "b>", "?w", number(3) },
				new String[] { "?x", "<" + EX + "c>", "?w", number(4) }, new String[] { "?x", "<" + EX + "d>", "?w", number(1) })));
		// a row without ?w gives its node no value, not the row before's
		assertEquals(set("<b>-><d> ?wSUM=\"\"\"1.0\"\"\"DECIMAL ?X=<b>"), paths(g, "?X", -1, sum, "?Y", false, mappings(new String[] { "?x", "<" + EX + "b>", "?w", number(9) },
				new String[] { "?x", "<" + EX + "c>" }, new String[] { "?x", "<" + EX + "d>", "?w", number(1) })));
	}
}
