package fr.dalrirex.exmo.rdfkeys.index;

import fr.dalrirex.exmo.rdfkeys.algorithm.PSet2;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.jena.atlas.logging.Log;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * An integer based index for RDF
 * All indexes are sharing a common 'compact' format
 * To use an Index, just call addTriple(String, String, String) on each triple to add and then call getPsets()
 *
 */
public abstract class Index {
    /**
     * Jena's Log is also used further down; the two loggers may not share configuration.
     */
    private final Logger logger = LoggerFactory.getLogger(getClass());
	/**
	 * Name of the rdf:type URI
	 */
	protected final String RDFTYPE="http://www.w3.org/1999/02/22-rdf-syntax-ns#type";
	
	/**
	 * Maps to associate URIs and Integers
	 */
	private Map<String,Integer> subjectIds;
	private Set<Integer> subjectsAsInt;
	private ArrayList<String> subjectsAsURI;
	
	/**
	 * Used only whith rdf:type triples
	 * key : the uri of an owl:Class
	 * values : all the instances of this class
	 */
	protected Map<String,Set<Integer>> type2Instances;
	
	/**
	 * A not so common data structure designed to handle both 'classical' and 'reversed' indexes
	 */
	protected Map< String , Collection<Set<Integer>> > compactIdx;
	
	private File swapFile;
	
	/**
	 * n° of resources
	 * used to generate integer IDs for subjects
	 */
	protected int subjId=0;
	
	private boolean indexingFinished = false;
	
	public Index(){
		subjectIds = new HashMap<String, Integer>();
		subjectsAsURI = new ArrayList<String>();
		subjectsAsInt = new HashSet<Integer>();
		// A dataset with no rdf:type triple has no types.
		type2Instances = new HashMap<String, Set<Integer>>();
	}
	
	/**
	 * Add a triple given its subject, predicate and object
	 * 
	 * @param s
	 * @param p
	 * @param o
	 */
	public void addTriple(String s, String p, String o){
		// Once compacting has started, subjectIds is null and the raw index is gone, so no more
		// triples can be added.
		if(indexingFinished)throw new RuntimeException("This method cannot be called after indexingFinished()");
		addTriple(getSubjectId(s), p, o);
	}
	
	protected int getSubjectId(String s){
		if(indexingFinished)throw new RuntimeException("This method cannot be called after indexingFinished()");
		Integer id=subjectIds.get(s);
		if(null==id){
			id=subjId;
			subjectIds.put(s, subjId);
			subjectsAsInt.add(subjId);
			subjectsAsURI.add(s);
			subjId++;
		}
		return id;
	}
	
	protected abstract void addTriple(int s, String p, String o);
	
	public void indexingFinished(){
		// Subject URIs are still reachable through subjectsAsURI; only the lookup map from URI to
		// id is dropped.
		subjectIds=null;//help gc
		logger.info("Compacting index started");
		buildCompactIndex();
		logger.info("Compacting index finished");
		indexingFinished=true;
	}
	
	protected abstract void buildCompactIndex();
	
	/**
	 * 
	 * @param keepTrivialPsets
	 */
	public List<PSet2> getPsets(boolean keepTrivialPsets){
		return this.getPsets(null, keepTrivialPsets);
	}
	
	/**
	 * Get partitions sets for each property found in the index
	 * 
	 * @param type If set to a null value, no reasoning on type is performed
	 * @param keepTrivialPsets determines if trivial psets should be retained
	 *        in the case there is only one class (pset with class size 1 with 
	 *        no nontrivial equivalence sets)
	 */
	public List<PSet2> getPsets(String type, boolean keepTrivialPsets){
		   // The compact index is built lazily on the first call.
		   if(null==compactIdx)
	            indexingFinished();
	        List<PSet2> res = new ArrayList<PSet2>();       
	        Set<Integer> subjects = null;
	        
	        if(null!=type){
	        	// Type filtering depends on rdf:type triples; without them type2Instances is never
	        	// set.
	        	if(null==compactIdx.get(RDFTYPE))throw new RuntimeException("Cannot filter by type : there is no triple with rdf:type as predicate in this dataset.");
	        	Set<Integer> s = getSubjectsAsInt(type);
	        	if(s==null){//if no class assertion found
	        	    Log.debug("Type {} is not instanciated in this dataset",type);
	        	    return Collections.emptyList();
	        	}
	        	if(s.isEmpty()){
	        	    throw new RuntimeException("Index not consistent, type " + type + " exists int the index but no instance is found");
	        	}
	        	subjects = Collections.unmodifiableSet(s);
	        }else
	        	subjects = getSubjectsAsInt();
	        
	        logger.info("Building psets started");
	        PSet2 p ;
	        for(String prop : compactIdx.keySet()){
	            // Psets with no equivalence class come back as null and are left out of the
	            // result.
	            p = getPset(subjects, prop, keepTrivialPsets);
	            if(null!=p)
	                res.add(p);
	        }
            logger.info("Building psets finished");
	        return res;		
	}
	
	/**
	 * Builds the partition set for property p
	 * @param subjects the set of subject we are interested in (all subjects if we are builiding keys, 
	 * or instances of a class if we looking for profile keys)
	 * @param p the predicate for which we hare building the pset
	 * @param keepTrivialPsets
	 * @return the pset, or null if it has no equivalence class
	 */
	private PSet2 getPset(Set<Integer> subjects, String p, boolean keepTrivialPsets){
		List<Set<Integer>> fc = new LinkedList<Set<Integer>>();
        // This immutable empty set makes the removeAll below a no-op when trivial psets are not
        // kept.
        Set<Integer> trivialEqClass = Collections.emptySet();
	    if(keepTrivialPsets){
	     	//here the trivial eq class is in relation to the resources denoted in the first col of the index
	        trivialEqClass = new HashSet<Integer>(subjects);
	        fc.add(trivialEqClass);
	    }			
	    Set<Integer> eq = new HashSet<Integer>();
		Set<Integer> s;
		int tmp;
		 //intersect subjects with objects
        //equivalence classes for p
		for( Iterator<Set<Integer>> it = compactIdx.get(p).iterator(); it.hasNext(); ) {
			s = it.next();
		    for(Iterator<Integer> lit = s.iterator(); lit.hasNext();) {
		        // Keeps only the subjects being studied, such as the instances of a given type.
		        if(subjects.contains(tmp = lit.next())) {
		            eq.add(tmp);
		        }
		    }
		
	        if (!eq.isEmpty()) {
	            fc.add(eq);
	            trivialEqClass.removeAll(eq);
	            // A new set is allocated only after eq has been stored in fc; reusing it would
	            // change the stored class.
	            eq = new HashSet<Integer>();
	        }
		 }
		// Empty only when trivial psets are not kept and no subject of interest uses p.
		if(fc.isEmpty())
			return null;
		// The class size is the number of subjects studied, not the number of subjects in the
		// whole dataset.
		return new PSet2(p, fc, subjects.size());		
	}

	public Set<String> getTypes(){
		// After swapToDisk these structures live only in the swap file and are read back when
		// needed. Reloading leaves swapFile set.
		if(type2Instances == null && swapFile != null){
			loadIntoMem();
		}
		return Collections.unmodifiableSet(type2Instances.keySet());
	}
	
	/**
	 * return the individuals number in the dataset
	 */
	public int getIndividualsNumber(){
		if(subjectsAsURI == null && swapFile != null){
			loadIntoMem();
		}
		return subjectsAsURI.size();
	}
	

	public String getSubjectURI(int i){
		if(subjectsAsURI == null && swapFile != null){
			loadIntoMem();
		}
		return subjectsAsURI.get(i);	
	}
	
	private Set<Integer> getSubjectsAsInt(){
		if(subjectsAsInt == null && swapFile != null){
			loadIntoMem();
		}
		return Collections.unmodifiableSet(subjectsAsInt);
	}
	
	private Set<Integer> getSubjectsAsInt(String type){
		if(type2Instances == null && swapFile != null){
			loadIntoMem();
		}
		return type2Instances.get(type);
	}	
	
	@SuppressWarnings("unchecked")
	private void loadIntoMem(){
		try {
			ObjectInputStream ois = new ObjectInputStream(new BufferedInputStream(new FileInputStream(swapFile)));
			subjectsAsInt = (Set<Integer>) ois.readObject();
			subjectsAsURI = (ArrayList<String>) ois.readObject();
			type2Instances = (Map<String,Set<Integer>>) ois.readObject();
			ois.close();
		}catch(Exception e){
			throw new RuntimeException(e);
		}
	}
	
	public void swapToDisk(){
		// Only the first call writes the file; later calls do nothing, even after the data has
		// been reloaded.
		if(swapFile == null){
			try {
				swapFile = File.createTempFile(getClass().getName()+"_swap", ".dat");
				swapFile.deleteOnExit();
				ObjectOutputStream oos = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(swapFile)));
				oos.writeObject(subjectsAsInt);
				oos.writeObject(subjectsAsURI);
				oos.writeObject(type2Instances);
				oos.close();
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			// Fields are cleared only after the file has been written, so a failed write leaves
			// the data in memory.
			subjectsAsInt=null;
			subjectsAsURI=null;
			type2Instances=null;			
		}
	}
}
