/*
 * Runs Discovery.main over TDB stores built from Turtle text, then reads back the keys it writes
 * as Turtle. It also checks the order in which its skip-list file returns lists. store fills a
 * fresh temporary TDB directory, and run passes that directory along with fixed arguments and
 * returns the text of the output file.
 */
package fr.dalrirex.exmo.rdfkeys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static fr.dalrirex.exmo.rdfkeys.KeyExtractionTest.set;

import com.hp.hpl.jena.query.Dataset;
import com.hp.hpl.jena.tdb.TDB;
import com.hp.hpl.jena.tdb.TDBFactory;

import java.io.File;
import java.io.FileReader;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.List;

import org.junit.Test;

public class DiscoveryTest {

	/**
	 * The namespace passed to keysOf to find the hasKey and property links.
	 */
	static final String MELINDA = "http://data.lirmm.fr/ontologies/keys#", PERSON = KeyExtractionTest.PERSON;

	/**
	 * Only the first option is used, as the mode, and it defaults to "mem". Discovery.out is
	 * closed before the file is read, so everything written has reached the file.
	 */
	static String run(String tdb, String... options) throws Exception {
		File out = File.createTempFile("discovery", ".ttl");
		out.deleteOnExit();
		String[] args = new String[] { tdb, "0", "1", out.getPath(), options.length > 0 ? options[0] : "mem" };
		Discovery.main(args);
		Discovery.out.close();
		return new String(Files.readAllBytes(out.toPath()), "UTF-8");
	}

	/** A TDB store holding the Turtle text. */
	static File store(Reader turtle) throws Exception {
		// Each call gets a new directory, so no two tests share a store.
		File dir = Files.createTempDirectory("tdb").toFile();
		Dataset dataset = TDBFactory.createDataset(dir.getPath());
		dataset.getDefaultModel().read(turtle, null, "TTL");
		// Syncing makes the store's files hold the triples before Discovery opens the directory.
		TDB.sync(dataset);
		return dir;
	}

	@Test
	public void keysOfEachClassOfATdbStore() throws Exception {
		File dir = store(new FileReader("data/people.ttl"));

		String inMemory = run(dir.getPath());
		assertTrue(inMemory, inMemory.contains("<http://xmlns.com/foaf/0.1/Person> rdf:type rdfs:Class ;\n\t melinda:individualCount 5 ."));
		// two people share a mailbox, so mbox alone is no key of the in-memory base
		Set<Set<String>> pairs = new HashSet<Set<String>>(Arrays.asList(set("age", "city"), set("city", "name"), set("age", "mbox"), set("city", "mbox"), set("mbox", "name")));
		// The five pairs match what KeyExtractionTest finds in the same data with simple keys.
		assertEquals(pairs, KeyExtractionTest.keysOf(inMemory, PERSON, MELINDA));
		assertEquals(Collections.singleton(set("name")), KeyExtractionTest.keysOf(inMemory, "http://example.org/City", MELINDA));

		// the disk base compares the whole set of values of each individual
		Set<Set<String>> onDisk = KeyExtractionTest.keysOf(run(dir.getPath(), "ads"), PERSON, MELINDA);
		// contains rather than equals, because only the single-property key is checked.
		assertTrue(onDisk.toString(), onDisk.contains(set("mbox")));
	}

	@Test
	public void blankIndividualsKeepTheirOwnValues() throws Exception {
		// Two anonymous individuals of T with values 1 and 2. n alone is a key only if each blank
		// node stays a separate individual.
		File dir = store(new StringReader("[] a <http://ex.org/T> ; <http://ex.org/n> 1 . [] a <http://ex.org/T> ; <http://ex.org/n> 2 ."));
		String keys = run(dir.getPath());
		assertEquals(keys, Collections.singleton(set("http://ex.org/n")), KeyExtractionTest.keysOf(keys, "http://ex.org/T", MELINDA));
	}

	@Test
	public void skipListsAreReadNewestFirst() throws Exception {
		File f = File.createTempFile("skip", ".obj");
		f.deleteOnExit();
		RandomAccessFile raf = new RandomAccessFile(f, "rw");
		// -1 marks an empty list. Each write returns a new head, and reading from the latest head
		// gives [c] before [a, b].
		long head = Discovery.writeSkipList(-1, raf, Arrays.asList("a", "b"));
		head = Discovery.writeSkipList(head, raf, Arrays.asList("c"));
		List<List<String>> lists = Discovery.readSkipList(head, raf);
		assertEquals(Arrays.asList(Arrays.asList("c"), Arrays.asList("a", "b")), lists);
		raf.close();
	}
}
