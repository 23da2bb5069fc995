/*
 * Exercises link-rule discovery on two small RDF datasets under data/: the printed table of the
 * command-line entry point, the output files of the experiment runner, and the judging of a
 * group's links against a reference. The third test drives LinkruleDiscovery directly in the
 * needed order: run finds the groups, buildIndex loads the reference pairs, then computeMetrics
 * fills each group's lists of correct, wrong and unjudged links.
 */
package fr.dalrirex.exmo.linkrule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;

import fr.dalrirex.exmo.linkrule.eval.LinkPair;
import fr.dalrirex.exmo.linkrule.eval.LinkruleUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class LinkruleDiscoveryTest {

	/**
	 * These are relative file URLs, so the tests must run from the directory that holds data/.
	 */
	static final String DS1 = "file:data/ds1.rdf", DS2 = "file:data/ds2.rdf", REF = "file:data/ref.rdf", SAME_AS = "file:data/sameAs.rdf";

	static Model read(String url) {
		return ModelFactory.createDefaultModel().read(url);
	}

	@Test
	public void printsTheLinkRulesOfTwoDatasets() throws Exception {
		PrintStream console = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Output is captured as UTF-8, and System.out is restored in finally so that a failing
		// main does not leave the console redirected.
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			LinkruleDiscovery.main(new String[] { DS1, DS2, SAME_AS });
		} finally {
			System.setOut(console);
		}
		List<String> lines = Arrays.asList(printed.toString("UTF-8").split("\n"));
		assertEquals("linkrules\t#instances\tdiscriminability\tcoverage\th-mean", lines.get(0));
		// names match whatever their case; the cities match through owl:sameAs
		assertTrue(lines.toString(), lines.contains("{(born,year),(city,place),(name,label)}\t3\t1.0\t0.75\t0.8571428571428571"));
		// Here 2 × 0.6 × 0.75 / 1.35 gives 0.666…, and the expected text includes the
		// floating-point error.
		assertTrue(lines.toString(), lines.contains("{(city,place)}\t5\t0.6\t0.75\t0.6666666666666665"));
		// split drops trailing empty strings, so four means the header and three rule lines.
		assertEquals(4, lines.size());
	}

	@Test
	public void experimentsWriteTheirTables() throws Exception {
		String[] files = { "disc_instancerem.dat", "cov_instancerem.dat", "disc_triplerem.dat", "cov_triplerem.dat",
				"disc_scrambling.dat", "cov_scrambling.dat", "prec_robustness.dat", "rec_robustness.dat", "table_prec_rec.txt" };
		try {
			// The experiment runner writes every listed file into the working directory, and the
			// finally block deletes them whatever the outcome.
			EcaiExperiments.main(new String[] { DS1, DS2, REF });
			for (String f : files)
				assertTrue(f, new File(f).length() > 0);
			List<String> prec = Files.readAllLines(new File("prec_robustness.dat").toPath());
			assertEquals("links\t{(born,year),(name,label)}\t{(born,year)}", prec.get(0));
			assertEquals("0\t1.0\t0.75", prec.get(1));
			// A header plus ten data rows.
			assertEquals(11, prec.size());
			List<String> table = Files.readAllLines(new File("table_prec_rec.txt").toPath());
			// Table rows are LaTeX, with columns split by & and each row ending in a line break
			// and \hline.
			assertTrue(table.toString(), table.contains("{(born,year)}&0.75&0.875&0.25&0.75&1 \\\\ \\hline"));
		} finally {
			for (String f : files)
				new File(f).delete();
		}
	}

	@Test
	public void linksAreJudgedAgainstTheReference() {
		LinkruleDiscovery discovery = new LinkruleDiscovery();
		// a blank node value is read, and links nothing
		Model ds1 = read(DS1);
		ds1.add(ds1.createResource("http://a.example.org/p1"), ds1.createProperty("http://a.example.org/knows"), ds1.createResource());
		discovery.run(ds1, read(DS2));
		Collection groups = discovery.getLinkGroups();
		LinkGroup born = null;
		// The group is found by its printed form.
		for (Object o : groups)
			if (o.toString().equals("{(born,year)}"))
				born = (LinkGroup) o;
		discovery.buildIndex(Collections.singletonList(new LinkPair("http://a.example.org/p1", "http://b.example.org/q1")));
		// With only p1-q1 in the index, links whose pairs are absent stay unjudged rather than
		// wrong.
		discovery.computeMetrics(groups);
		// p1-q1 is right; p2-q2, p3-q3 and p4-q3 have no reference
		assertEquals(1, born.correctLinks.size());
		assertEquals(0, born.wrongLinks.size());
		assertEquals(3, born.unjudgedLinks.size());
		// p4 and p3 both match q3: three sources and three targets for four links
		assertEquals(0.75, born.getDensity(), 1e-9);
		// Precision is 1 correct link out of 4 links, which gives 0.25.
		assertEquals(0.25, born.getPrecision(), 1e-9);

		discovery.buildIndex(LinkruleUtils.loadSameAsLinks(read(REF)));
		// The same groups are judged again, now against the full set of sameAs pairs from the
		// reference.
		discovery.computeMetrics(groups);
		assertEquals(3, born.correctLinks.size());
		// p4 has no reference, but q3's reference is p3
		assertEquals(1, born.wrongLinks.size());
	}
}
