/*
 * Runs whole queries through PSPARQLEngine against temporary data files and compares each
 * solution, written as a text row, with the expected one. It also drives ApplyConstraint and
 * ApplyOrderBy directly on hand-built solutions. run adds the ex: prefix to the query and fails on
 * any recorded error, so each query test first shows that parsing succeeded.
 */
package fr.dalrirex.exmo.cpsparql.maininterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import fr.dalrirex.exmo.cpsparql.findpathprojections.Solution;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.Test;
import org.w3c.dom.Node;

public class PSPARQLEngineTest {

	static final String INT = "^^<http://www.w3.org/2001/XMLSchema#integer>";

	/**
	 * The data gets the same ex: prefix line as the queries, and the path is returned in angle
	 * brackets, the form TurtleDocumentParser strips before reading.
	 */
	static String file(String data) throws Exception {
		File f = File.createTempFile("data", ".txt");
		f.deleteOnExit();
		Files.write(f.toPath(), ("@prefix ex: <example.org/ex1> .\n" + data).getBytes("UTF-8"));
		return "<" + f.getPath() + ">";
	}

	/**
	 * Edge labels such as ex:train also appear as subjects, which lets the first query bind ?X as
	 * both a predicate and a subject.
	 */
	static final String CITIES = "ex:Paris ex:train ex:Lyon .\nex:Paris ex:plane ex:Nice .\nex:Paris ex:bus ex:Rouen .\n"
			+ "ex:train ex:train ex:TGV .\nex:plane ex:plane ex:Airbus .\nex:Marseille ex:train ex:Lyon .\n"
			+ "ex:Paris ex:population 2100000 .\nex:Lyon ex:population 520000 .\nex:Nice ex:population 90000 .\n"
			+ "ex:Paris ex:name \"Paris\" .\nex:Lyon ex:name \"Lyon\" .\n";

	static final String TRANSPORT = "_:f1 ex:from ex:Roma . _:f1 ex:to ex:Paris . _:f1 ex:type ex:Plane .\n"
			+ "_:f2 ex:from ex:Paris . _:f2 ex:to ex:Madrid . _:f2 ex:type ex:Plane .\n"
			+ "_:f3 ex:from ex:Roma . _:f3 ex:to ex:Milano . _:f3 ex:type ex:Bus .\n"
			+ "_:f4 ex:from ex:Milano . _:f4 ex:to ex:Berlin . _:f4 ex:type ex:Plane .\n";

	/** each solution as "?v=value ..." with the prefix left out */
	static List<String> rows(PSPARQLEngine engine) {
		List<String> rows = new ArrayList<String>();
		for (Object o : engine.getMappings()) {
			Solution s = (Solution) o;
			String row = "";
			for (int i = 0; i < s.getConcepts().size(); i++)
				row += (i > 0 ? " " : "") + s.getConcepts().get(i) + "=" + s.getImages().get(i);
			// Removing the prefix IRI turns <example.org/ex1Paris> into <Paris>, which keeps the
			// expected rows short.
			rows.add(row.replace("example.org/ex1", ""));
		}
		return rows;
	}

	static PSPARQLEngine run(String query) {
		PSPARQLEngine engine = new PSPARQLEngine();
		engine.buildRun("PREFIX ex: <example.org/ex1> " + query);
		assertEquals(engine.getErrors().toString(), 0, engine.getErrors().size());
		return engine;
	}

	@Test
	public void theWindowsStartingQueryJoinsItsTriples() throws Exception {
		PSPARQLEngine engine = run("select * FROM " + file(CITIES) + " WHERE { ex:Paris ?X ?W . ?X ?X ?Y . ?V ?X ?W . }");
		assertEquals(Arrays.asList("?X=<train> ?W=<Lyon> ?Y=<TGV> ?V=<Paris>", "?X=<train> ?W=<Lyon> ?Y=<TGV> ?V=<Marseille>",
				"?X=<plane> ?W=<Nice> ?Y=<Airbus> ?V=<Paris>"), rows(engine));
		assertNull(engine.getListOfResults());
	}

	@Test
	public void zenneZosQueryLeavesOutTheBus() throws Exception {
		// substring(1) drops the leading '<', so the IRI becomes <localfile:path>, which the data
		// reader also accepts.
		PSPARQLEngine engine = run("select * FROM <localfile:" + file(TRANSPORT).substring(1) + " WHERE { "
				+ "CONSTRAINT const1 ] exists ?var1 ] : { ?var1 ex:type ex:Plane . } ex:Roma +( {-ex:from} % const1 % . ex:to ) ?Y . }");
		// Roma reaches Paris by f1 and Madrid by f2, both planes. f3 is a bus, so Milano and
		// Berlin, reached through it, are left out.
		assertEquals(Arrays.asList("?Y=<Paris>", "?Y=<Madrid>"), rows(engine));
	}

	@Test
	public void filtersUnionOrderAndSeveralFiles() throws Exception {
		String cities = file(CITIES);
		// Nice, at 90000, fails the filter, and DESC(?p) puts Paris at 2100000 before Lyon.
		assertEquals(Arrays.asList("?c=<Paris> ?p=\"\"\"2100000\"\"\"" + INT, "?c=<Lyon> ?p=\"\"\"520000\"\"\"" + INT),
				rows(run("select ?c from " + cities + " where { ?c ex:population ?p FILTER (?p > 100000) } ORDER BY DESC(?p)")));
		assertEquals(Arrays.asList("?c=<Lyon> ?n=\"\"\"Lyon\"\"\""),
				rows(run("select * from " + cities + " where { ?c ex:name ?n FILTER (?n = \"Lyon\") }")));
		PSPARQLEngine union = run("select ?c from " + cities + " from " + file(TRANSPORT) + " where { ?c ex:train ex:Lyon } UNION { ?c ex:to ex:Berlin }");
		// The rows of the first group come before those of the second, and the blank node _:f4
		// stays as written.
		assertEquals(Arrays.asList("?c=<Paris>", "?c=<Marseille>", "?c=_:f4"), rows(union));
		// ASK keeps one mapping when an inverse from followed by a to leads from Roma to the given
		// city. Berlin needs two flights, so it gets none.
		assertEquals(1, run("ask from " + file(TRANSPORT) + " where { ex:Roma ((-ex:from).ex:to) ex:Paris }").getMappings().size());
		assertEquals(0, run("ask from " + file(TRANSPORT) + " where { ex:Roma ((-ex:from).ex:to) ex:Berlin }").getMappings().size());
	}

	@Test
	public void constructGivesATextNodePerSolution() throws Exception {
		PSPARQLEngine engine = run("construct { ?c ex:near _:b . _:b ex:is ?x } from " + file(CITIES) + " where { ?c ex:train ?x }");
		List<String> texts = new ArrayList<String>();
		for (Node n : engine.getListOfResults())
			texts.add(n.getNodeValue().replace("example.org/ex1", ""));
		// Each solution gets its own blank node, _:b0, _:b1, _:b2. ex:train ex:train ex:TGV
		// matches as well.
		assertEquals(Arrays.asList("<Paris> <near> _:b0 .\n_:b0 <is> <Lyon> .\n", "<train> <near> _:b1 .\n_:b1 <is> <TGV> .\n",
				"<Marseille> <near> _:b2 .\n_:b2 <is> <Lyon> .\n"), texts);
	}

	@Test
	public void aQueryWithErrorsHasNoSolutions() {
		PSPARQLEngine engine = new PSPARQLEngine();
		engine.buildRun("select * where { ?x ");
		assertEquals(1, engine.getErrors().size());
		assertTrue(engine.getMappings().isEmpty());
		assertNull(engine.getListOfResults());
	}

	static Solution solution(String... bindings) {
		Solution s = new Solution();
		for (int i = 0; i < bindings.length; i += 2) {
			s.getConcepts().add(bindings[i]);
			s.getImages().add(bindings[i + 1]);
		}
		return s;
	}

	static Vector op(Object... parts) {
		return new Vector(Arrays.asList(parts));
	}

	@Test
	public void filterTruthWithUnboundVariables() {
		Solution bound = solution("?x", "\"\"\"9\"\"\"" + INT);
		// ?x holds the integer 9 and is compared with the decimal 9.0. The case is true, so
		// equality is numeric across types.
		Vector xIsNine = op("=", "?x", "\"\"\"9.0\"\"\"^^<http://www.w3.org/2001/XMLSchema#decimal>");
		Vector yIsOne = op("=", "?y", "\"\"\"1\"\"\"" + INT);
		// ?y is unbound, so a comparison on it, its negation and an && that includes it all drop
		// the solution. An || with a true side keeps it.
		Object[][] cases = { { xIsNine, true }, { yIsOne, false }, { op("!", yIsOne), false }, { op("||", yIsOne, xIsNine), true },
				{ op("&&", yIsOne, xIsNine), false }, { op("&&", yIsOne, op("!", xIsNine)), false }, { op("!=", "?x", "<a>"), true },
				{ op("<", "?x", "\"\"\"10\"\"\"" + INT), true }, { op(">=", "\"\"\"b\"\"\"", "\"\"\"ab\"\"\""), true } };
		for (Object[] c : cases) {
			// A case counts as true when the one solution survives the filter.
			Vector kept = new ApplyConstraint(new Vector(Arrays.asList(bound)), new Vector(Arrays.asList(c[0]))).getSolutionsAfter();
			assertEquals(c[0].toString(), c[1], kept.size() == 1);
		}
	}

	@Test
	public void orderComparesNumbersAsNumbersAndPutsUnboundFirst() {
		Solution nine = solution("?n", "\"\"\"9\"\"\"" + INT, "?s", "b"), ten = solution("?n", "\"\"\"10\"\"\"" + INT, "?s", "a"),
				none = solution("?s", "a"), ten2 = solution("?n", "\"\"\"10\"\"\"" + INT, "?s", "c");
		Vector sorted = new ApplyOrderBy(new Vector(Arrays.asList(ten, nine, ten2, none)), new Vector(Arrays.asList("?n", "DESC(?s)"))).getSolutions();
		// The unbound row comes first. Nine sorts before ten as numbers, and the two tens are
		// ordered by ?s descending, c before a.
		assertEquals(Arrays.asList(none, nine, ten2, ten), sorted);
	}
}
