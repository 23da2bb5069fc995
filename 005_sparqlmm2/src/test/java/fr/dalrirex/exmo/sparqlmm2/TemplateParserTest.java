/*
 * Runs TemplateParser on template files and checks what solve writes: one output file per
 * combination of query results, with the values filled in and the sparqlmm elements gone. The
 * first test uses the advertisement template. The second builds a template of three query divs,
 * one nested in another's construct, and expects their results multiplied together. Output
 * directories are deleted recursively afterwards.
 */
package fr.dalrirex.exmo.sparqlmm2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class TemplateParserTest {

	static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}

	static void delete(File f) {
		// listFiles is null for a plain file, which ends the recursion; children are deleted first
		// because a directory must be empty before it can be deleted.
		File[] children = f.listFiles();
		if (children != null)
			for (File c : children)
				delete(c);
		f.delete();
	}

	@Test
	public void theAdvertisementGetsAFileForEachCombinationOfResults() throws Exception {
		TemplateParser tp = new TemplateParser(new File("advertisment.xhtml"));
		assertTrue(tp.toString(), tp.toString().contains("Subquery 1:"));
		// Solutions go to the directory that getPathSolFiles names, and its parent is removed
		// wholesale in finally.
		File out = new File(tp.getPathSolFiles());
		try {
			// two offers, each with two kinds of transport
			assertEquals(4, tp.solve().size());
			assertEquals(4, out.list().length);
			// Output files are numbered from Sol1 upwards.
			String first = read(new File(out, "Sol1.xhtml")), last = read(new File(out, "Sol4.xhtml"));
			assertTrue(first, first.contains("<p><img alt=\"Nice\" src=\"http://www.dalrirex.fr/pictures/nice.jpg\"/> Nice, from 320 euros</p>"));
			// Constructed triples are written as escaped text, hence &lt; and &gt;.
			assertTrue(first, first.contains("&lt;http://www.dalrirex.fr/travel#offer1&gt; &lt;http://www.dalrirex.fr/travel#reachedBy&gt; &lt;http://www.dalrirex.fr/travel#Train&gt; ."));
			assertTrue(first, first.contains("<p>By <a href=\"http://www.dalrirex.fr/travel#Train\">this transport</a></p>"));
			assertTrue(last, last.contains("Lisboa, from 450 euros") && last.contains("#Plane\">this transport"));
			assertFalse(last, last.contains("sparqlmm:div") || last.contains("sparqlmm:var") || last.contains("sparqlmm:construct"));
		} finally {
			delete(out.getParentFile());
		}
	}

	@Test
	public void nestedQueryTemplatesAndTheirSiblingsAreCombined() throws Exception {
		// The format arguments fill, in order, the selected variable, the property, the same
		// variable again, the element tag, and the variable for sparqlmm:var.
		String select = "<sparqlmm:query><!-- PREFIX ex: <http://www.dalrirex.fr/travel#> SELECT ?%s FROM <offers.txt> WHERE { ?o ex:%s ?%s } --></sparqlmm:query>"
				+ "<sparqlmm:construct><%s><sparqlmm:var n=\"_%s\">v</sparqlmm:var>";
		File template = File.createTempFile("template", ".xhtml");
		// The price div sits inside the construct of the city div, and the transport div is its
		// sibling, so 2 × 2 × 2 files are expected.
		Files.write(template.toPath(), ("<html xmlns:sparqlmm=\"s\"><body><sparqlmm:div>" + String.format(select, "c", "city", "c", "h1", "c") + "</h1>"
				+ "<sparqlmm:div>" + String.format(select, "p", "price", "p", "i", "p") + "</i></sparqlmm:construct></sparqlmm:div></sparqlmm:construct></sparqlmm:div>"
				+ "<sparqlmm:div>" + String.format(select, "k", "transport", "k", "em", "k") + "</em></sparqlmm:construct></sparqlmm:div></body></html>").getBytes("UTF-8"));
		TemplateParser tp = new TemplateParser(template);
		File out = new File(tp.getPathSolFiles());
		try {
			// two cities, two prices, two kinds of transport
			assertEquals(8, tp.solve().size());
			String all = "";
			for (String name : out.list())
				all += read(new File(out, name));
			assertTrue(all, all.contains("<h1>Nice</h1>") && all.contains("<i>450</i>") && all.contains("<em>http://www.dalrirex.fr/travel#Plane</em>"));
		} finally {
			delete(out.getParentFile());
			template.delete();
		}
	}
}
