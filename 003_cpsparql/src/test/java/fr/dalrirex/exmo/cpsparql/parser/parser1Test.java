package fr.dalrirex.exmo.cpsparql.parser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import fr.dalrirex.exmo.cpsparql.findpathprojections.Graph;
import fr.dalrirex.exmo.cpsparql.findpathprojections.Triple;
import fr.dalrirex.exmo.cpsparql.query.Query;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

public class parser1Test {

	static final String XSD = "^^<http://www.w3.org/2001/XMLSchema#";

	static parser1 parse(String query) {
		return new parser1(new lexer1(query + '\0').getTokenBuffer().tokenBuffer, false, true);
	}

	static Query query(String text) {
		parser1 p = parse(text);
		assertEquals(p.getErrorsExceptions().toString(), 0, p.getErrorNom());
		return p.getQuery();
	}

	static String triples(Graph g) {
		String s = "";
		for (int i = 0; i < g.size(); i++) {
			Triple t = g.TripleAt(i, 0);
			s += t.getSubject() + " " + t.getPredicate() + " " + t.getobject() + "\n";
		}
		return s;
	}

	static Graph group(Query q, int i) {
		return q.getGraphSet().getGraphPattern()[i].getDefaultGraph();
	}

	@Test
	public void theWindowsStartingQuery() {
		Query q = query(" PREFIX ex: <example.org/ex1> \n select * \n FROM <graphG1.txt> \n WHERE { ex:Paris ?X ?W . \n                 ?X ?X ?Y .\n                 ?V ?X ?W .\n }");
		assertEquals(Query.SELECT, q.Type());
		assertEquals(1, q.getSelectIndexStar());
		assertEquals(Arrays.asList("<graphG1.txt>"), q.getFromIRIs());
		assertEquals(0, q.getGraphSet().getGraphPatternNom());
		assertEquals("<example.org/ex1Paris> ?X ?W\n?X ?X ?Y\n?V ?X ?W\n", triples(group(q, 0)));
		assertEquals(-1, q.Limit());
		assertEquals(-1, q.Offset());
		assertFalse(q.getOrder());
	}

	@Test
	public void zenneZosQueryEncodesItsConstraint() {
		Query q = query("PREFIX ex: <example.org/ex1> \n PREFIX foaf:  <http://xmlns.com/foaf/0.1/> \nPREFIX :     <http://example.org/book/> \n"
				+ "select  * FROM <localfile:transport.txt> \n WHERE  { \n          CONSTRAINT const1    ] exists ?var1 ] : { ?var1 ex:type ex:Plane . }"
				+ "               ex:Roma  +(  {-ex:from} % const1  %  .  ex:to  )     ?Y   .    } ");
		Graph g = group(q, 0);
		assertEquals("<example.org/ex1Roma> +({-<example.org/ex1from>}%&<\u0000]exists ?var1]&>%.<example.org/ex1to>) ?Y\n", triples(g));
		assertEquals("?var1 <example.org/ex1type> <example.org/ex1Plane>\n", triples((Graph) g.getConstraintPatterns().get(0)));
	}

	@Test
	public void eachQueryForm() {
		Query select = query("prefix ex: <http://e/> SELECT DISTINCT ?x ?y FROM <a.txt> FROM <localfile:b.txt> "
				+ "WHERE { ?x ex:p 12 . ?x ??pth ((ex:p|ex:q).ex:r) ?y FILTER (?y >= -1.5 && !(?x = ex:a) || ?y != \"z\"@en) } "
				+ "UNION { ?x a ex:C } ORDER BY DESC(?y) ?x ASC(?z) LIMIT 5 OFFSET 2");
		assertTrue(select.distinct());
		assertEquals(0, select.getSelectIndexStar());
		assertArrayEquals(new String[] { "?x", "?y" }, select.selectVar());
		assertEquals(1, select.varNom());
		assertEquals(Arrays.asList("<a.txt>", "<localfile:b.txt>"), select.getFromIRIs());
		assertEquals("?x <http://e/p> \"\"\"12\"\"\"" + XSD + "integer>\n?x ??pth ((<http://e/p>|<http://e/q>).<http://e/r>) ?y\n", triples(group(select, 0)));
		assertEquals("[[||, [&&, [>=, ?y, \"\"\"-1.5\"\"\"" + XSD + "decimal>], [!, [=, ?x, <http://e/a>]]], [!=, ?y, \"\"\"z\"\"\"@en]]]",
				group(select, 0).getConstraints().toString());
		assertEquals("?x <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> <http://e/C>\n", triples(group(select, 1)));
		assertEquals(Arrays.asList("DESC(?y)", "?x", "?z"), select.getOrderConditions());
		assertEquals(5, select.Limit());
		assertEquals(2, select.Offset());

		Query construct = query("prefix ex: <http://e/> construct { ?x ex:knows _:b . _:b ex:name ?n } where { ?x ex:name ?n }");
		assertEquals(Query.CONSTRUCT, construct.Type());
		assertEquals("?x <http://e/knows> _:b\n_:b <http://e/name> ?n\n", triples(construct.Template()));

		Query ask = query("Ask { ?x <http://e/p> \"v\"^^<http://t> . ?x <http://e/q> 'w' }");
		assertEquals(Query.ASK, ask.Type());
		assertEquals("?x <http://e/p> \"\"\"v\"\"\"^^<http://t>\n?x <http://e/q> \"\"\"w\"\"\"\n", triples(group(ask, 0)));

		Query describe = query("DESCRIBE ?x $y WHERE { ?x # $y }");
		assertEquals(Query.DESCRIBE, describe.Type());
		assertArrayEquals(new String[] { "?x", "$y" }, describe.selectVar());
	}

	@Test
	public void everyConstraintFormCanBeWritten() {
		Graph g = group(query("prefix ex: <http://e/> select * where { "
				+ "CONSTRAINT s sum(?v ,2.5) [ all ?w ] : { ?w ex:v ?v } ?x {ex:p}%s% ?z . "
				+ "CONSTRAINT p ] 2 ?w ] : { ?w ex:v ?v } ?x {ex:p}%p% ?z . "
				+ "CONSTRAINT l LENGTH5 : { ?a ex:b ?c } ?x {ex:p}%l% ?z . "
				+ "CONSTRAINT e ] EDGE ?e ] : { ?e ex:b ?c } ?x #%e% ?z . "
				+ "CONSTRAINT d DISTINCT : { ?a ex:b ?c } ?x {*(#)}%d% ?z }"), 0);
		assertEquals("?x {<http://e/p>}%&<\u0000sum(?v ,2.5)[all ?w]&>% ?z\n"
				+ "?x {<http://e/p>}%&<\u0001]\u0002 ?w]&>% ?z\n"
				+ "?x {<http://e/p>}%&<\u0002LENGTH5&>% ?z\n"
				+ "?x #%&<\u0003]EDGE ?e]&>% ?z\n"
				+ "?x {*(#)}%&<\u0004DISTINCT&>% ?z\n", triples(g));
		assertEquals(5, g.getConstraintPatterns().size());
	}

	@Test
	public void errorsGiveMessagesCountAndOffsets() throws Exception {
		File index = new File("index.txt");
		try {
			parser1 p = parse("select * where { ?x <p> ?y ");
			assertEquals(1, p.getErrorNom());
			assertEquals("Syntax error at character 26: the query ends where '.' or '}' was expected", p.getErrorsExceptions().get(0));
			assertEquals(Arrays.asList("24", "26"), Files.readAllLines(index.toPath()));

			p = parse("  selekt * where { }");
			assertEquals("Syntax error at character 2: 'selekt' found where SELECT, CONSTRUCT, ASK or DESCRIBE was expected", p.getErrorsExceptions().get(0));
			assertEquals(Arrays.asList("2", "8"), Files.readAllLines(index.toPath()));

			assertEquals("Syntax error: the query is empty", parse(" \n").getErrorsExceptions().get(0));
			assertEquals(1, parse("select * where { ?x unknown:p ?y }").getErrorNom());
			assertEquals(1, parse("select * where { ?x {<p>}%nothing% ?y }").getErrorNom());
			assertEquals(1, parse("select * where { ?x <p> ?y } limit many").getErrorNom());
		} finally {
			index.delete();
		}
	}
}
