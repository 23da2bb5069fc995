/*
 * Checks that TurtleDocumentParser turns Turtle text into a MultiGraph whose nodes hold subjects
 * and objects, numbered in order of first appearance, while predicates only label edges. One test
 * parses a string that covers each form of term. The other runs the two random graph generators,
 * reloads each file they write through load, counts the edges, and deletes the files afterwards.
 */
package fr.dalrirex.exmo.cpsparql.torteRia;

import static org.junit.Assert.assertEquals;

import fr.dalrirex.exmo.cpsparql.automate.SolvUniversalRPQTest;
import fr.dalrirex.exmo.cpsparql.findpathprojections.Edge;
import fr.dalrirex.exmo.cpsparql.findpathprojections.MultiGraph;
import fr.dalrirex.exmo.cpsparql.findpathprojections.Node;
import fr.dalrirex.exmo.cpsparql.ontologycreation.RandomRDFGraphConstn;
import fr.dalrirex.exmo.cpsparql.ontologycreation.RandomRDFGraphConstnWithHardness;

import java.io.File;
import java.util.Collections;
import java.util.Vector;

import org.junit.Test;

public class TurtleDocumentParserTest {

	@Test
	public void readsEachTermForm() throws Exception {
		// Prefixed names are expanded, tabs separate terms and the comment line is skipped. A
		// final dot needs no space before it, as after 42.
		MultiGraph g = SolvUniversalRPQTest.graph("@prefix ex: <http://ex.org/> .\n"
				+ "# a comment\n"
				+ "ex:a\tex:p\t\"Dee\"@en .\n"
				+ "<http://ex.org/a> ex:p \"\"\"two\nlines\"\"\" .\n"
				+ "_:b ex:p 42.\n"
				+ "<_:b7> a 1.5e3 .\n"
				+ "ex:a ex:p \"7\"^^<http://www.w3.org/2001/XMLSchema#int> .\n");
		String[] labels = { "<http://ex.org/a>", "\"\"\"Dee\"\"\"@en", "\"\"\"two\nlines\"\"\"", "_:b",
				"\"\"\"42\"\"\"^^<http://www.w3.org/2001/XMLSchema#integer>", "<_:b7>",
				"\"\"\"1.5e3\"\"\"^^<http://www.w3.org/2001/XMLSchema#double>",
				"\"\"\"7\"\"\"^^<http://www.w3.org/2001/XMLSchema#int>" };
		assertEquals(labels.length, g.getNodes().size());
		for (int i = 0; i < labels.length; i++)
			assertEquals(i, g.contain(labels[i]));
		Node a = g.getNode(0);
		// ex:a is the subject of three triples, counting the one written with its full IRI.
		assertEquals(3, a.getEdges().size());
		Edge in = (Edge) g.getNode(1).getInEdges().get(0);
		// an incoming edge leads back to its source
		assertEquals("<http://ex.org/p>", in.getLabel());
		assertEquals(a, in.getNode(1));
		// Index 5 is <_:b7>, and its keyword a became the rdf:type IRI.
		assertEquals("<http://www.w3.org/1999/02/22-rdf-syntax-ns#type>", ((Edge) g.getNode(5).getEdges().get(0)).getLabel());
		// Predicates never become nodes, so contain reports -1.
		assertEquals(-1, g.contain("<http://ex.org/p>"));
	}

	@Test
	public void generatedGraphsLoad() {
		// Names of the files the generators write in the working directory; the finally block
		// removes them even when an assertion fails.
		String[] written = { "citiesFranceRDFGraph.txt", "citiesCountriesRDFGraph.txt", "testRDFGraphc#20.ttl",
				"testRDFGraphc#5000.txt", "testRDFGraphc#40.ttl" };
		try {
			new RandomRDFGraphConstn(7L).start(7L);
			new RandomRDFGraphConstnWithHardness().start(3L, 40, 4, 0);
			// one edge a line: 4 French cities; 3 flights from 3 cities; 4 flights from 4
			// cities, 3 lines a flight; 40 edges of the hardness graph
			int[] edges = { 4, 3, 27, 48, 40 };
			for (int i = 0; i < written.length; i++) {
				int n = 0;
				for (Object node : load(written[i]).getNodes())
					n += ((Node) node).getEdges().size();
				// The file name is the failure message, so a wrong count points at its graph.
				assertEquals(written[i], edges[i], n);
			}
		} finally {
			for (String f : written)
				new File(f).delete();
		}
	}

	/**
	 * Reads a file by wrapping its name as a <localfile:...> IRI in a one-element Vector, passed
	 * as the parser's list of documents.
	 */
	static MultiGraph load(String file) {
		return new TurtleDocumentParser(new Vector(Collections.singletonList("<localfile:" + file + ">"))).getGraph();
	}
}
