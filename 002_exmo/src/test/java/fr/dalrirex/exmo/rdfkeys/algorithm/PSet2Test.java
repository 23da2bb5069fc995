/*
 * Exercises PSet2 partitions directly: their product, serialization, the two filters, the way
 * KeyAlgorithm chooses keys from a POSIndex, undefined values, and SkipLists membership. pset
 * builds a PSet2 from a predicate, a class size and the sets of individuals sharing a value, and s
 * builds one such set.
 */
package fr.dalrirex.exmo.rdfkeys.algorithm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import fr.dalrirex.exmo.rdfkeys.algorithm.util.SkipLists;
import fr.dalrirex.exmo.rdfkeys.index.Index;
import fr.dalrirex.exmo.rdfkeys.index.POSIndex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

public class PSet2Test {

	/**
	 * Generic varargs would otherwise raise a heap-pollution warning.
	 */
	@SafeVarargs
	static PSet2 pset(String p, int classSize, Set<Integer>... sets) {
		return new PSet2(p, new ArrayList<Set<Integer>>(Arrays.asList(sets)), classSize);
	}

	static Set<Integer> s(Integer... i) {
		return new HashSet<Integer>(Arrays.asList(i));
	}

	@Test
	public void productIntersectsTheSetsOfBothPartitions() {
		// {1,2,3}∩{1,2}={1,2}, {1,2,3}∩{3,4}={3} and {4}∩{3,4}={4}. 5 meets no set of b and drops
		// out, so 4 individuals are left, and the 2 in the set of size two are the exceptions.
		PSet2 p = pset("a", 5, s(1, 2, 3), s(4), s(5)).product(pset("b", 5, s(1, 2), s(3, 4)));
		assertEquals(Arrays.asList("a", "b"), p.getPredicates());
		assertEquals(new HashSet<Set<Integer>>(Arrays.asList(s(1, 2), s(3), s(4))), new HashSet<Set<Integer>>(p.getPartition()));
		assertEquals(4, p.getSupport()); // 5 has no value for b
		assertEquals(2, p.getNbIndInExceptions());
		assertEquals(2, p.getSizeOfBiggestSetInPartition());
		assertEquals(0.5, p.discJD(), 0);
		assertFalse(p.isKey());
		// two equal sets of the other partition are two sets
		assertEquals(2, pset("a", 2, s(1, 2)).product(pset("b", 2, s(1, 2), s(1, 2))).getPartition().size());
	}

	@Test
	public void serializationKeepsEmptyAndSingletonSets() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		// Holds an empty set and a singleton set, both of which have to survive the round trip.
		out.writeObject(pset("a", 3, s(), s(1), s(2, 3)));
		out.writeObject(pset("b", 3, s(1)));
		out.close();
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		PSet2 a = (PSet2) in.readObject();
		// Compared as a List, so the order of the sets has to survive as well.
		assertEquals(Arrays.asList(s(), s(1), s(2, 3)), a.getPartition());
		assertEquals(3, a.getClassSize());
		assertEquals("b", ((PSet2) in.readObject()).getLastPredicate());
	}

	@Test
	public void filtersRejectEmptyPSetsAndApplyTheirThresholds() {
		PSet2 empty = pset("a", 4);
		PSet2 half = pset("a", 4, s(1), s(2));
		// A pset with no sets is rejected by both filters even at threshold 0.
		assertFalse(new DiscFilter(0).accept(empty));
		assertFalse(new SupportFilter(0, 4).accept(empty));
		// 2 individuals out of a class of 4 give support 0.5, which is accepted at 0.5 and
		// rejected at 0.6.
		assertTrue(new SupportFilter(0.5, 4).accept(half));
		assertFalse(new SupportFilter(0.6, 4).accept(half));
		assertTrue(new DiscFilter(1).accept(half));
		assertFalse(new DiscFilter(0.6).accept(pset("a", 4, s(1, 2), s(3))));
	}

	@Test
	public void keyAlgorithmSelectsMinimalKeysOnly() {
		Index index = new POSIndex();
		// a puts x and y together and b puts y and z together, while c tells all three apart. The
		// product of a and b splits them into {x}, {y}, {z} as well.
		String[][] triples = { { "x", "a", "1" }, { "y", "a", "1" }, { "z", "a", "2" }, { "x", "b", "1" }, { "y", "b", "2" },
				{ "z", "b", "2" }, { "x", "c", "1" }, { "y", "c", "2" }, { "z", "c", "3" } };
		for (String[] t : triples)
			index.addTriple(t[0], t[1], t[2]);
		List<Set<String>> keys = new ArrayList<Set<String>>();
		// Class size 3. DiscFilter(1) accepts only psets that tell every individual apart.
		for (PSet2 k : new KeyAlgorithm(index.getPsets(false), new DiscFilter(1), new SupportFilter(0, 3)).getSelectedPseudoKeys())
			keys.add(new HashSet<String>(k.getPredicates()));
		// {a,b} is a key; {a,c} and {b,c} contain the key {c}
		assertEquals(2, keys.size());
		assertTrue(keys.containsAll(Arrays.asList(Collections.singleton("c"), new HashSet<String>(Arrays.asList("a", "b")))));
	}

	@Test
	public void undefinedValuesFormOneMoreSet() {
		Index index = new POSIndex();
		index.addTriple("x", "a", "1");
		index.addTriple("y", "a", "2");
		index.addTriple("z", "b", "1");
		// With undefined set, a gets three sets: one for each of its two values, plus one for z,
		// which has no a.
		for (PSet2 p : index.getPsets(true))
			if (p.getLastPredicate().equals("a"))
				assertTrue(p.getPartition().contains(s(2)) && p.getPartition().size() == 3);
	}

	@Test
	public void skipListsHoldSubsetsOfTheTestedDomain() throws Exception {
		SkipLists lists = new SkipLists();
		PSet2 ab = pset("a", 2, s(1)).product(pset("b", 2, s(1)));
		PSet2 c = pset("c", 2, s(1));
		// Membership is tested against the current list, so it has to be chosen before psets are
		// added.
		lists.setCurrentSkipListFor(c);
		lists.addPSet(pset("a", 2, s(1)));
		// ab holds a, which was added, so it is found. b alone is not.
		assertTrue(lists.contains(ab));
		assertFalse(lists.contains(pset("b", 2, s(1))));
		lists.setCurrentSkipListFor(ab);
		// The list for ab is a different one, and it holds nothing yet.
		assertFalse(lists.contains(ab));
	}
}
