/*
 * Calls PyServer.handle with an anonymous PythonCallback and waits on a latch until save_keys has
 * received the extraction id and the City keys as JSON-LD.
 */
package fr.dalrirex.exmo.rdfkeys.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class PyServerTest {

	@Test
	public void handleSendsTheJsonLdKeysToTheCallback() throws Exception {
		// The latch waits up to 60 seconds for save_keys, so the checks don't depend on which
		// thread handle uses to call back.
		final CountDownLatch saved = new CountDownLatch(1);
		final String[] received = new String[2];
		// what the Python program hands in
		PythonCallback callback = new PythonCallback() {
			public void save_keys(int extractionPk, String keys) {
				received[0] = String.valueOf(extractionPk);
				received[1] = keys;
				saved.countDown();
			}
		};
		// Simple keys for City only, with support 0.5, discriminability 1.0, no undefined sets, no
		// property filter, and extraction id 42.
		new PyServer().handle(callback, "data/people.ttl", "simple", 0.5, 1.0, false,
				Collections.singleton("http://example.org/City"), Collections.<String>emptySet(), false, 42);
		assertTrue("save_keys was called", saved.await(60, TimeUnit.SECONDS));
		assertEquals("42", received[0]);
		assertTrue(received[1], received[1].startsWith("[{") && received[1].contains(
				"\"http://data.lirmm.fr/ontologies/keys#property\":[{\"@id\":\"http://xmlns.com/foaf/0.1/name\"}]"));
		// The keys have to be attached to the City class by hasKey.
		assertTrue(received[1], received[1].contains("{\"@id\":\"http://example.org/City\",\"http://data.lirmm.fr/ontologies/keys#hasKey\""));
	}
}
