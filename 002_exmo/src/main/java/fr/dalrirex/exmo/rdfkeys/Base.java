/*
 * Builds, for one class, a partition per predicate that groups individual indexes by value, and
 * hands out one PSet2 per predicate through iterator. Triples come in one of two ways. addTriple
 * files each object value on its own. addTripleNM is followed by buildPSetsNM, which groups
 * individuals by their whole set of objects. The outer maps compare predicates by reference, so
 * each predicate must arrive as one shared String object.
 */
package fr.dalrirex.exmo.rdfkeys;

import fr.dalrirex.exmo.rdfkeys.algorithm.PSet2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

@Deprecated
public class Base implements RDFBase {
	Collection<PSet2> psets;
	/**
	 * Maps predicate to object value to individual indexes. It is set to null by buildPSets, so
	 * every addTriple call must come before buildPSets or the first iterator call.
	 */
	Map<String, Map<String, Set<Integer>>> partitions = new IdentityHashMap<String, Map<String, Set<Integer>>>();
	/**
	 * Maps predicate to individual index to that individual's objects; only addTripleNM fills it.
	 */
	Map<String, Map<Integer, Set<String>>> partitions2 = new IdentityHashMap<String, Map<Integer, Set<String>>>();

	int classSize;
	public Base(int classSize){
		this.classSize = classSize;
	}
	@Override
	public void setCurrentIndividual(int currentIndividual) {

	}
	
	public void addTripleNM(Integer i, String p, String o) {
		Map<Integer, Set<String>> m2 = partitions2.get(p);
		if(m2 == null){
			m2 = new HashMap<Integer, Set<String>>();
			partitions2.put(p, m2);
		}
		Set<String> m3 = m2.get(i);
		if(m3 == null){
			m3 = new HashSet<String>();
			m2.put(i, m3);
		}
		m3.add(o);
	}
	
	public void buildPSetsNM() {
		for (Entry<String, Map<Integer, Set<String>>> e : partitions2.entrySet()) {
			Map<String, Set<Integer>> m2 = new IdentityHashMap<String, Set<Integer>>();
			partitions.put(e.getKey(), m2);
			for (Entry<Integer, Set<String>> i :e.getValue().entrySet()){
				Integer id = i.getKey();
				// Sorting makes the key independent of insertion order, and each value is written
				// after its length so that no two sets give the same key: {"b","a"} and {"a","b"}
				// both give "1:a1:b", {"ab"} gives "2:ab".
				Object[] arr = i.getValue().toArray();
				Arrays.sort(arr);
				StringBuffer b = new StringBuffer();
				for(Object o : arr){
					b.append(o.toString().length()).append(':').append(o.toString());
				}
				// The string is interned because m2 is an IdentityHashMap, so equal encodings must
				// be the same object to land in one block.
				String o = b.toString().intern();
				Set<Integer>  m3 = m2.get(o);
				if(m3 == null){
					m3 = new HashSet<Integer>();
					m2.put(o, m3);
				}
				m3.add(id);
			}
			e.getValue().clear();
		}
		partitions2 = null;
		buildPSets();
	}
	
	@Override
	public void addTriple(int i, String p, String o) {
		Map<String, Set<Integer>> m2 = partitions.get(p);
		if(m2 == null){
			m2 = new HashMap<String, Set<Integer>>();
			partitions.put(p, m2);
		}
		Set<Integer> m3 = m2.get(o);
		if(m3 == null){
			m3 = new HashSet<Integer>();
			partitions.get(p).put(o, m3);
		}
		m3.add(i);
	}
	
	public void buildPSets(){
		psets = new ArrayList<PSet2>(partitions.size());
		Iterator<Entry<String, Map<String, Set<Integer>>>> it = partitions.entrySet().iterator();
		while (it.hasNext()) {
			Entry<String, Map<String, Set<Integer>>> e = it.next();
			// Each entry is removed once its PSet2 is built, so the partition maps can be
			// reclaimed while the loop runs.
			PSet2 p = new PSet2(e.getKey(), new LinkedList<Set<Integer>>(e.getValue().values()), classSize);
			it.remove();
			psets.add(p);
		}
		partitions = null;
	}
	
	@Override
	public Iterator<PSet2> iterator() {
		if (psets == null) {
			buildPSets();
		}
		return psets.iterator();
	}

}
