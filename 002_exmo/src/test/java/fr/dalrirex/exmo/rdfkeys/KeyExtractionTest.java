/*
 * Runs KeyExtraction.extract on data/people.ttl through each of its outputs: printed Turtle,
 * JSON-LD to a callback, and an output file. The Turtle results are parsed back with Jena to
 * compare sets of key properties. keysOf follows a class's hasKey links, then each key's property
 * links, and strips the FOAF and example.org prefixes.
 */
package fr.dalrirex.exmo.rdfkeys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;

import fr.dalrirex.exmo.rdfkeys.server.PythonCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

public class KeyExtractionTest {

	static final String DATA = "data/people.ttl";
	static final String FOAF = "http://xmlns.com/foaf/0.1/";
	static final String PERSON = FOAF + "Person";
	static final String MELINDA = "http://data.lirmm.fr/ontologies/keys#";

	/** The property sets of the keys the Turtle text gives to the class. */
	static Set<Set<String>> keysOf(String turtle, String clazz) {
		return keysOf(turtle, clazz, MELINDA);
	}

	static Set<Set<String>> keysOf(String turtle, String clazz, String melinda) {
		Model m = ModelFactory.createDefaultModel().read(new StringReader(turtle), null, "TTL");
		Set<Set<String>> keys = new HashSet<Set<String>>();
		// Each key is the subject of its own property links, so it is cast to a Resource to read
		// them.
		for (RDFNode key : m.listObjectsOfProperty(m.getResource(clazz), m.getProperty(melinda + "hasKey")).toList()) {
			Set<String> props = new TreeSet<String>();
			for (RDFNode p : m.listObjectsOfProperty((Resource) key, m.getProperty(melinda + "property")).toList())
				props.add(p.toString().replace(FOAF, "").replace("http://example.org/", ""));
			keys.add(props);
		}
		return keys;
	}

	/**
	 * Built as a TreeSet so it can be compared with the sets keysOf returns.
	 */
	static Set<String> set(String... s) {
		return new TreeSet<String>(Arrays.asList(s));
	}

	@Test
	public void simpleKeysOfOneClassArePrintedAsTurtle() throws Exception {
		// Standard output is captured with autoflush and UTF-8, and restored in finally.
		PrintStream console = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			// Simple keys, support 0.5, discriminability 1.0, only Person, and no property filter.
			// With no callback and no output file, the null format prints Turtle.
			KeyExtraction.extract(null, DATA, "simple", 0.5, 1.0, false, Collections.singleton(PERSON),
					Collections.<String>emptySet(), false, null, 0, null);
		} finally {
			System.setOut(console);
		}
		// each key is a blank node
		assertFalse(printed.toString("UTF-8"), printed.toString("UTF-8").contains("<_:"));
		// dave shares carol's mailbox and erin shares alice's name: no single property is a key
		assertEquals(new HashSet<Set<String>>(Arrays.asList(set("age", "city"), set("city", "name"),
				set("age", "mbox"), set("city", "mbox"), set("mbox", "name"))), keysOf(printed.toString("UTF-8"), PERSON));
	}

	@Test
	public void forallKeysOfEachClassGoToTheCallbackAsJsonLd() throws Exception {
		// A one-element array carries the keys out of the anonymous callback.
		final String[] received = new String[1];
		PythonCallback callback = new PythonCallback() {
			public void save_keys(int extractionPk, String keys) {
				// The extraction id given to extract has to reach save_keys unchanged.
				assertEquals(7, extractionPk);
				received[0] = keys;
			}
		};
		// The empty class set is ignored because eachTypes is true, so every class of the file is
		// used. Forall keys count undefined values as one more set and consider only mbox and
		// name.
		KeyExtraction.extract(callback, DATA, "forall", 0.5, 1.0, true, Collections.<String>emptySet(),
				set(FOAF + "mbox", FOAF + "name"), true, null, 7, "jsonld");
		String keys = received[0];
		// the same set of mailboxes for each person, one name for each city
		assertTrue(keys, keys.contains("\"@id\":\"" + PERSON + "\",\"" + MELINDA + "hasKey\""));
		assertTrue(keys, keys.contains("\"@id\":\"http://example.org/City\",\"" + MELINDA + "hasKey\""));
		// The property filter drops every pset whose last predicate is age or city.
		assertFalse("only mbox and name are considered", keys.contains("age") || keys.contains("example.org/city"));
	}

	@Test
	public void keysOverAllIndividualsAreWrittenToTheOutputFile() throws Exception {
		File out = File.createTempFile("keys", ".ttl");
		out.deleteOnExit();
		// With no class given and eachTypes false, extract loops over a single null type. The keys
		// cover all individuals and no class owns them.
		KeyExtraction.extract(null, DATA, "simple", 0, 1.0, false, null, null, false, out.getPath(), 0, "TTL");
		String keys = new String(Files.readAllBytes(out.toPath()), "UTF-8");
		Model m = ModelFactory.createDefaultModel().read(new StringReader(keys), null, "TTL");
		assertTrue(keys, m.contains(null, m.getProperty(MELINDA + "property"), m.getResource(FOAF + "mbox")));
		assertFalse("no class owns the keys", keys.contains("hasKey"));

		// with no rdf:type, each type is none
		File untyped = File.createTempFile("untyped", ".ttl");
		untyped.deleteOnExit();
		// The same output file is used again. FileWriter truncates it, so only what this second
		// run writes is parsed.
		Files.write(untyped.toPath(), "<http://ex.org/a> <http://ex.org/n> 1 .\n".getBytes("UTF-8"));
		KeyExtraction.extract(null, untyped.getPath(), "simple", 0, 1.0, false, null, null, true, out.getPath(), 0, null);
		assertEquals(0, ModelFactory.createDefaultModel().read(new StringReader(new String(Files.readAllBytes(out.toPath()), "UTF-8")), null, "TTL").size());
	}
}
