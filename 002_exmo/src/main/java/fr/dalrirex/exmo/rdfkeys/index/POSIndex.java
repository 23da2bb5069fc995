package fr.dalrirex.exmo.rdfkeys.index;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/**
 * 
 * Predicate, Object and Subject index structure
 *
 */
public class POSIndex extends Index {
	/**
	 * The 'classical' index :
	 * 
	 * keys : the URIs of properties
	 * values : a map
	 * 			keys : the objects of triples using the corresponding property
	 * 			values : the subjects of triples like <s,p,o>
	 */
	private Map<String, Map<String,Set<Integer>>> index;
	
	public POSIndex (){
		super();
		index = new HashMap<String, Map<String,Set<Integer>>>();
	}
	
	/**
	 * Add a triple to the index
	 * @param s
	 * @param p
	 * @param o
	 */
	public void addTriple(int s, String p, String o){
		if(null == index.get(p)){
			HashMap<String, Set<Integer>> map = new HashMap<String,Set<Integer>>();
			index.put(p,map);
			if(RDFTYPE.equals(p)){
				// The rdf:type map is shared with the index: its object keys are classes and its
				// values are their instances.
				this.type2Instances=map;
			}
		}
		
		// Duplicate triples add nothing, because subjects are held in a set.
		if(null==index.get(p).get(o)){
			Set<Integer> set = new HashSet<Integer>();
			set.add(s);
			index.get(p).put(o, set);
		}else{
			index.get(p).get(o).add(s);
		}			
	}

	public Map<String, Map<String,Set<Integer>>> getIndex() {
		return index;
	}
	
	/**
	 * Transforms the currently used index to the compact index format
	 * All triples representation are replaced by PSet equivalence classes
	 */
	protected void buildCompactIndex(){
		compactIdx = new HashMap<String, Collection<Set<Integer>>>();
		for(Iterator<Map.Entry<String, Map<String,Set<Integer>>>> it0 = index.entrySet().iterator(); it0.hasNext();) {
			Map.Entry<String, Map<String,Set<Integer>>> idx=it0.next();
			// Object values are dropped; for each predicate only the groups of subjects that share
			// a value are kept, and those groups are the pset's classes.
			compactIdx.put(idx.getKey(), new LinkedList<Set<Integer>>(idx.getValue().values()));
			//help gc
			it0.remove();
		}
		index=null;
	}

}
