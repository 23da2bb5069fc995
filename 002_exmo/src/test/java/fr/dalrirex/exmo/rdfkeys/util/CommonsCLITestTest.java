/*
 * Runs CommonsCLITest.main with standard output captured and error output thrown away, to check
 * its option parsing. It also checks put, get and remove on CachedOnDiskMap.
 */
package fr.dalrirex.exmo.rdfkeys.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class CommonsCLITestTest {

	/**
	 * Both streams are restored in finally, and only what was printed to standard output is
	 * returned.
	 */
	static String run(String... args) throws Exception {
		PrintStream console = System.out, errors = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		System.setErr(new PrintStream(new ByteArrayOutputStream()));
		try {
			CommonsCLITest.main(args);
		} finally {
			System.setOut(console);
			System.setErr(errors);
		}
		return printed.toString("UTF-8");
	}

	@Test
	public void parsesHelpFullOptionsAndMissingOptions() throws Exception {
		assertTrue(run("-i", "data.ttl", "-t", "simple", "-h").startsWith("usage: melinda"));
		// A complete, valid set of options prints nothing.
		assertEquals("", run("-i", "data.ttl", "--type", "forall", "-u", "-o", "keys.ttl", "-s", "0.5", "-d", "0.9", "-m", "jd"));
		String missing = run("-i", "data.ttl");
		// -t is missing, so a message comes first, followed by the usage text.
		assertTrue(missing, missing.startsWith("missing argument : -i < file> and -t <type> are required.\nusage: melinda"));
		assertTrue(run("-i", "data.ttl", "-t", "simple", "-x").startsWith("unrecognized option"));
	}

	@Test
	public void cachedOnDiskMapPutsReplacesAndRemoves() {
		CachedOnDiskMap<String, String> map = new CachedOnDiskMap<String, String>();
		// put returns the previous value: null the first time, then v1 when v1 is replaced.
		assertNull(map.put("k", "v1"));
		assertEquals("v1", map.get("k"));
		assertEquals("v1", map.put("k", "v2"));
		assertEquals("v2", map.get("k"));
		assertEquals(1, map.size());
		assertEquals("v2", map.remove("k"));
		assertNull(map.get("k"));
		assertTrue(map.isEmpty());
	}
}
