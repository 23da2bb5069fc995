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
		File out = new File(tp.getPathSolFiles());
		try {
			// two offers, each with two kinds of transport
			assertEquals(4, tp.solve().size());
			assertEquals(4, out.list().length);
			String first = read(new File(out, "Sol1.xhtml")), last = read(new File(out, "Sol4.xhtml"));
			assertTrue(first, first.contains("<p><img alt=\"Nice\" src=\"http://www.dalrirex.fr/pictures/nice.jpg\"/> Nice, from 320 euros</p>"));
			assertTrue(first, first.contains("&lt;http://www.dalrirex.fr/travel#offer1&gt; &lt;http://www.dalrirex.fr/travel#reachedBy&gt; &lt;http://www.dalrirex.fr/travel#Train&gt; ."));
			assertTrue(first, first.contains("<p>By <a href=\"http://www.dalrirex.fr/travel#Train\">this transport</a></p>"));
			assertTrue(last, last.contains("Lisboa, from 450 euros") && last.contains("#Plane\">this transport"));
			assertFalse(last, last.contains("sparqlmm:div") || last.contains("sparqlmm:var") || last.contains("sparqlmm:construct"));
		} finally {
			delete(out.getParentFile());
		}
	}
}
