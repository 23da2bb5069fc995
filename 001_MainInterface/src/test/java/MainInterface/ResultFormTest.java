/*
 * Checks the text that PSPARQLEngine gives back for select, describe, construct and ask queries,
 * and for a malformed query. It also checks what ZenneZo.Main prints and how many edges a
 * generated graph file holds. Most checks put the shared prefix in front of a query, run it
 * through result, and compare the answer after the prefix IRI has been stripped. That is why the
 * expected strings read <plane> rather than the full IRI.
 */
package MainInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Collections;
import java.util.Vector;

import org.junit.Test;

/** ResultForm's forms over graphG1.txt, through the engine as ZenneZo.Main uses it. */
public class ResultFormTest {

	/**
	 * Put in front of every query that result runs. The IRI it binds is removed again from the
	 * answer.
	 */
	static final String EX = "PREFIX ex: <example.org/ex1> ";
	/**
	 * Three triple patterns in which ?X is used both as a predicate and as a subject. The select
	 * tests add their projection in front of it and their modifiers after it, and over this
	 * pattern they see 4 solutions.
	 */
	static final String PATTERN = " where { ex:Paris ?X ?W . ?X ?X ?Y . ?V ?X ?W } ";

	/**
	 * Removes the prefix IRI wherever it appears, so <example.org/ex1plane> becomes <plane>. Error
	 * text passes through unchanged unless it contains that IRI.
	 */
	static String result(String query) {
		return new PSPARQLEngine(EX + query).getResult().replace("example.org/ex1", "");
	}

	@Test
	public void zenneZoListsTheCitiesReachedByPlanesOnly() throws Exception {
		// The console is restored in finally, so a failure inside main doesn't leave later tests
		// writing into the buffer.
		PrintStream console = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			ZenneZo.Main.main(new String[0]);
		} finally {
			System.setOut(console);
		}
		// These IRIs keep their prefix because this check bypasses result. The output is the
		// Running line, the three ?Y bindings, then the count line.
		assertEquals(" Running ... \n{\n(?Y,<example.org/ex1Paris>), \n(?Y,<example.org/ex1Madrid>), \n(?Y,<example.org/ex1Lisboa>), \n}\n\n"
				+ "3 Solutions out of :3  Solutions\n Solutions from offset: 1 to 3\n", printed.toString("UTF-8"));
	}

	@Test
	public void selectWithAndWithoutDistinct() {
		// distinct folds the 4 solutions into 2 rows, and the count line still reports the 4.
		assertEquals("{\n(?X,<plane>), \n(?X,<train>), \n}\n\n2 Solutions out of :4  Solutions\n Solutions from offset: 1 to 2",
				result("select distinct ?X" + PATTERN + "order by ?X"));
		// ?Z is not bound by the pattern, so each row shows it as (?Z,). Without distinct, all 4
		// rows stay, duplicates included.
		assertEquals("{\n(?X,<plane>), (?Z,), \n(?X,<plane>), (?Z,), \n(?X,<train>), (?Z,), \n(?X,<train>), (?Z,), \n}\n\n"
				+ "4 Solutions out of :4  Solutions\n Solutions from offset: 1 to 4", result("select ?X ?Z" + PATTERN + "order by ?X"));
		// The filter compares the values as numbers. The values are printed between triple quotes,
		// and order by ?p puts 340000 before 520000.
		assertEquals("{\n(?c,<Nice>), (?p,\"\"\"340000\"\"\"), \n(?c,<Lyon>), (?p,\"\"\"520000\"\"\"), \n}\n\n"
				+ "2 Solutions out of :2  Solutions\n Solutions from offset: 1 to 2",
				result("select distinct * where { ?c ex:population ?p FILTER (?p < 1000000) } order by ?p"));
	}

	@Test
	public void limitAndOffsetWindows() {
		// SELECT counts its offset from 1
		assertEquals("{\n(?V,<Marseille>), (?X,<train>), \n(?V,<Paris>), (?X,<train>), \n}\n\n"
				+ "2 Solutions out of :4  Solutions\n Solutions from offset: 2 to 3", result("select ?V ?X" + PATTERN + "order by ?V limit 2 offset 2"));
		// A limit larger than what remains after the offset is cut down: offset 3 over 4 solutions
		// leaves 2, shown as offsets 3 to 4.
		assertTrue(result("select ?V" + PATTERN + "limit 10 offset 3").endsWith("2 Solutions out of :4  Solutions\n Solutions from offset: 3 to 4"));
		// DESCRIBE counts it from 0
		assertEquals("(?V,<Marseille>), \n(?V,<Paris>), \n", result("describe ?V where { ?V ex:train ex:Lyon } order by ?V limit 5"));
		// Offset 1 skips the first of the two ordered matches, leaving only Paris. Describe output
		// has no braces and no count line.
		assertEquals("(?V,<Paris>), \n", result("describe ?V where { ?V ex:train ex:Lyon } order by ?V offset 1"));
	}

	@Test
	public void constructAskAndErrors() {
		// The blank node _:b is renamed for each solution, to _:b0 and then _:b1. limit 2 keeps
		// the first two solutions by ?V.
		assertEquals("{\n\n<Lille>  <linked>  _:b0  .\n_:b0  <to>  <Nice>  .\n  \n<Marseille>  <linked>  _:b1  .\n_:b1  <to>  <Lyon>  .\n  }",
				result("construct { ?V ex:linked _:b . _:b ex:to ?W }" + PATTERN + "order by ?V limit 2"));
		// Ask answers with true or false followed by the number of solutions.
		assertEquals("true:    1: solutions found", result("ask { ex:Paris ex:train ?y }"));
		assertEquals("false:    0: solutions found", result("ask { ex:Paris ex:boat ?y }"));
		// A group left open gives an error carrying its character position. Each error message
		// gets its own trailing newline.
		assertEquals("QUERY NOT CORRECT\nSyntax error at character 66: the query ends where '.' or '}' was expected\n",
				result("select * where { ex:Paris ex:train ?y "));
	}

	@Test
	public void generatedGraphLoads() {
		// These files are deleted in finally even when the assertion fails.
		String[] written = { "citiesFranceRDFGraph.txt", "citiesCountriesRDFGraph.txt", "testRDFGraph10.txt" };
		try {
			new OntologyCreation.RandomRDFGraphConstn().start();
			int edges = 0;
			// The generated file is read as a Turtle document. Its name is passed in angle
			// brackets, inside a Vector.
			fr.dalrirex.exmo.cpsparql.findpathprojections.MultiGraph g = new fr.dalrirex.exmo.cpsparql.torteRia.TurtleDocumentParser(
					new Vector(Collections.singletonList("<testRDFGraph10.txt>"))).getGraph();
			// Adds up the edges listed on each node of the parsed graph.
			for (Object n : g.getNodes())
				edges += ((fr.dalrirex.exmo.cpsparql.findpathprojections.Node) n).getEdges().size();
			// 160 journeys from each of the 4 French and 3 other cities, after the 7 lines read
			assertEquals(7 * 160 + 7, edges);
		} finally {
			// File.delete just returns false for a file that doesn't exist, so the cleanup never
			// throws.
			for (String f : written)
				new File(f).delete();
		}
	}
}
