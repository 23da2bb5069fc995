/*
 * Checks TemplateParser on music templates. It tests that solve writes one XHTML file per
 * combination of query results, that a div without a query is dropped after a warning is printed,
 * and that variables come from attributes starting with an underscore. Most tests go through
 * solve, which runs the template, reads every output file back in sorted name order joined by
 * newlines, and deletes the output tree. The last test builds a DOM element directly and fills it
 * from a hand-made Solution.
 */
package fr.dalrirex.exmo.sparqlmm2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import fr.dalrirex.exmo.cpsparql.findpathprojections.Solution;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class TemplateParserTest {

	static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null)
			for (File c : children)
				delete(c);
		f.delete();
	}

	static String solve(File template) throws Exception {
		TemplateParser tp = new TemplateParser(template);
		File out = new File(tp.getPathSolFiles());
		try {
			tp.solve();
			String all = "";
			// File.list gives no order, so sorting makes the joined text repeatable.
			String[] names = out.list();
			Arrays.sort(names);
			for (String name : names)
				all += new String(Files.readAllBytes(new File(out, name).toPath()), "UTF-8") + "\n";
			return all;
		} finally {
			// Deleting the parent removes the whole tree that holds the solution files.
			delete(out.getParentFile());
		}
	}

	@Test
	public void theAlbumsTemplateListsSingersAndConstructedTriples() throws Exception {
		String files = solve(new File("queryTemplate.xhtml"));
		// two albums times two constructed triples
		assertEquals(4, files.split("<html").length - 1);
		assertTrue(files, files.contains("<h1>Nina Simone</h1>\n<p class=\"1965\">Pastel Blues (1965)</p>"));
		// A literal value keeps its triple-quoted form inside a constructed triple.
		assertTrue(files, files.contains("&lt;http://www.dalrirex.fr/music#keys&gt; &lt;http://www.dalrirex.fr/music#recorded&gt; \"\"\"Songs in A Minor\"\"\" ."));
		assertTrue(files, !files.contains("sparqlmm:"));
	}

	@Test
	public void aDivWithoutQueryIsLeftOutWithAWarning() throws Exception {
		File template = File.createTempFile("template", ".xhtml");
		// The first div has no sparqlmm:query. The second selects album titles, and its title
		// attribute starts with _: so it is not a variable.
		Files.write(template.toPath(), ("<html xmlns:sparqlmm=\"s\"><body><sparqlmm:div><p>no query</p></sparqlmm:div>"
				+ "<sparqlmm:div><sparqlmm:query><!-- PREFIX ex: <http://www.dalrirex.fr/music#> SELECT ?t FROM <albums.txt> "
				+ "WHERE { ?a ex:title ?t } --></sparqlmm:query><sparqlmm:construct><i title=\"_:kept\"><sparqlmm:var n=\"_t\">t</sparqlmm:var></i>"
				+ "</sparqlmm:construct></sparqlmm:div></body></html>").getBytes("UTF-8"));
		PrintStream console = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Warnings go to System.out, which is captured here and restored in finally, where the
		// template is also deleted.
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		String files;
		try {
			files = solve(template);
		} finally {
			System.setOut(console);
			template.delete();
		}
		assertTrue(printed.toString("UTF-8").startsWith("WARNING: the query is missing."));
		// Only the second div's results appear, one file per title, and the _:kept attribute is
		// copied as it stands.
		assertTrue(files, files.contains("<i title=\"_:kept\">Songs in A Minor</i>") && files.contains("<i title=\"_:kept\">Pastel Blues</i>"));
	}

	/**
	 * The outer div selects names and holds a div of titles in its construct; a sibling div
	 * selects years.
	 */
	static final String NESTED = "<html xmlns:sparqlmm=\"s\"><body><sparqlmm:div><sparqlmm:query><!-- PREFIX ex: <http://www.dalrirex.fr/music#> "
			+ "SELECT ?n FROM <albums.txt> WHERE { ?s ex:name ?n } --></sparqlmm:query><sparqlmm:construct><h1><sparqlmm:var n=\"_n\">n</sparqlmm:var></h1>"
			// the query of the inner div comes after other nodes
			+ "<sparqlmm:div><sparqlmm:query> <b/> <!-- PREFIX ex: <http://www.dalrirex.fr/music#> SELECT ?t FROM <albums.txt> WHERE { ?a ex:title ?t } -->"
			+ "</sparqlmm:query><sparqlmm:construct><i><sparqlmm:var n=\"_t\">t</sparqlmm:var></i></sparqlmm:construct></sparqlmm:div>"
			+ "</sparqlmm:construct></sparqlmm:div><sparqlmm:div><sparqlmm:query><!-- PREFIX ex: <http://www.dalrirex.fr/music#> SELECT ?y FROM <albums.txt> "
			+ "WHERE { ?a ex:year ?y } --></sparqlmm:query><sparqlmm:construct><em><sparqlmm:var n=\"_y\">y</sparqlmm:var></em></sparqlmm:construct>"
			+ "</sparqlmm:div></body></html>";

	@Test
	public void nestedQueryTemplatesAndTheirSiblingsAreCombined() throws Exception {
		File template = File.createTempFile("template", ".xhtml");
		Files.write(template.toPath(), NESTED.getBytes("UTF-8"));
		String files;
		try {
			files = solve(template);
		} finally {
			template.delete();
		}
		// two singers, two titles, two years
		assertEquals(8, files.split("<html").length - 1);
		assertTrue(files, files.contains("<h1>Nina Simone</h1>") && files.contains("<i>Songs in A Minor</i>") && files.contains("<em>1965</em>"));
	}

	@Test
	public void variablesComeFromUnderscoreAttributesAndTakeLiteralAndIRIValues() throws Exception {
		Document d = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = d.createElement("p");
		// Attribute values that begin with _ name variables, so title gives ?name and href gives
		// ?page, but _:no gives none.
		root.setAttribute("title", "_name");
		root.setAttribute("lang", "_:no");
		Element link = d.createElement("a");
		link.setAttribute("href", "_page");
		root.appendChild(link);
		TemplateParser tp = new TemplateParser(root);
		String variables = tp.toString();
		// toString lists the variables found.
		assertTrue(variables, variables.contains("?name=") && variables.contains("?page=") && !variables.contains("?:no"));
		Solution s = new Solution();
		// Concepts and images are parallel, so each variable's value sits at the same index;
		// ?other matches nothing in the template.
		s.setConcepts(new Vector(Arrays.asList("?name", "?page", "?other")));
		s.setImages(new Vector(Arrays.asList("\"\"\"Nina\"\"\"@en", "<http://e/nina>", "x")));
		// One Solution yields one filled copy of the element.
		LinkedList<Node> filled = tp.setTemplateVarsValuesToNodes(new Vector(Arrays.asList(s)));
		Element copy = (Element) filled.get(0);
		// A literal loses its triple quotes and its language tag when written into an attribute.
		assertEquals("Nina", copy.getAttribute("title"));
		assertEquals("_:no", copy.getAttribute("lang"));
		// An IRI is written without its angle brackets.
		assertEquals("http://e/nina", ((Element) copy.getFirstChild()).getAttribute("href"));
	}
}
