package fr.dalrirex.exmo.rdfkeys.index;

import fr.dalrirex.exmo.rdfkeys.algorithm.util.FileCollection;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryUsage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Index from property to subject to the set of values of that property for the subject.
 * When the heap gets nearly full, the in-memory part is cached on a temporary file.
 * @see Index
 */
public class PSOIndex extends Index {
    final private static Logger LOG = LoggerFactory.getLogger(PSOIndex.class);
	/**
	 * The index, from property to subject to set of values, is built in memory.
	 * When the heap is nearly full, it is written to disk and cleared from memory.
	 */
	private Map<String, Map<Integer, Set<String>>> index;

	/**
	 * Per property, a list of positions in the file from which start the data for this property. 
	 */
	private Map<String, List<Long>> fileEntries;
	/**
	 * Temporary file on which the index is cached when memory runs low.
	 */
	private File idxFile;
	private DataOutputStream dos;
	Runtime runtime = Runtime.getRuntime();
	
	/**
	 * Empty constructor
	 */
	public PSOIndex() {
		index = new HashMap<String, Map<Integer, Set<String>>>();
		type2Instances = new HashMap<String, Set<Integer>>();
		fileEntries = new HashMap<String, List<Long>>();
	}

	private void freeMem() throws IOException {
		LOG.info("Starting to cache index on disk");
		if (idxFile == null){
			// The temporary file is created once and every later spill appends to it.
			idxFile = File.createTempFile("PSOIDX", ".dat");			
			dos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(idxFile)));
			idxFile.deleteOnExit();
		}
		for (Entry<String, Map<Integer, Set<String>>> entry : index.entrySet()){
			if(entry.getValue().size() > 0){
				long pos = write(entry.getValue());
				List<Long> list = fileEntries.get(entry.getKey());
				if (list == null)
					fileEntries.put(entry.getKey(), list=new ArrayList<Long>());
				list.add(pos);
				// Only the subject map is cleared; the property key stays in the index so the
				// property is still visited when building the compact index.
				entry.getValue().clear();
			}
		}
		LOG.info("Ending to cache index on disk");
	}
	/** Write on file, subjects in ascending order
	 * @param pOIndPiece subject to values map of one property
	 * @return the position in the file where the piece starts
	 * @throws IOException
	 */
	private long write(Map<Integer, Set<String>> pOIndPiece) throws IOException {
		// Offsets are file positions, read once the bytes buffered so far are written out; the
		// stream's own int count would stop at 2 GB.
		dos.flush();
		long start = idxFile.length();
		// Record layout: subject count, then per subject its id, its value count and each value as
		// modified UTF-8.
		dos.writeInt(pOIndPiece.size());

		int[] keys = new int[pOIndPiece.size()];
		int k=0;
		for (int i : pOIndPiece.keySet())
			keys[k++] = i;
		// Sorted subject ids let the reader merge several pieces by advancing through instance
		// numbers in increasing order.
		Arrays.sort(keys);
		for (int key : keys) {
			Set<String> allSubj = pOIndPiece.get(key);
		
			if(allSubj != null){
				dos.writeInt(key);
				dos.writeInt(allSubj.size());
				for (String subj: allSubj){
					dos.writeUTF(subj);
				}
			}
		}
		return start;
	}

	/**
	 * Add triple to in-memory index while limiting memory occupation.
	 * @see Index#addTriple(int, String, String)
	 */
	@Override
	public void addTriple(int instance, String property, String value) {
        MemoryUsage memoryUsage = ManagementFactory.getMemoryMXBean().getHeapMemoryUsage();
		
		// Spills to disk once used heap passes 91% of the maximum, for example above about 932 MB
		// of a 1024 MB heap.
		if(memoryUsage.getMax()*0.91 < memoryUsage.getUsed()){
			try {
				freeMem();
				System.gc();
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
		
		if (null == index.get(property)) {
			HashMap<Integer, Set<String>> newHst = new HashMap<Integer, Set<String>>();
			index.put(property, newHst);
		}

		if (null == index.get(property).get(instance)) {
			Set<String> unItem = new HashSet<String>();
			unItem.add(value);
			index.get(property).put(instance, unItem);
		} else {
			index.get(property).get(instance).add(value);
		}
		
		if(RDFTYPE.equals(property)){
			Set<Integer> i2typesMap = type2Instances.get(value);
			if(i2typesMap == null){
				type2Instances.put(value, i2typesMap = new HashSet<Integer>());
			}
			i2typesMap.add(instance);
		}

	}

	/**
	 * Transform the path index into a property-indexed context collection.
	 */
	@Override
	protected void buildCompactIndex() {

		// Buffered bytes must reach the file before the reader opens it, or the last pieces would
		// be read incomplete.
		try {
			if (dos != null)
				dos.close();
		} catch (IOException e1) {
			LOG.warn("IOException with the index swap file");
		}

		compactIdx = new HashMap<>();
		
		Iterator<Entry<String, Map<Integer, Set<String>>>> propIt = index.entrySet().iterator();

		while (propIt.hasNext()) {
			Entry<String, Map<Integer, Set<String>>> entry = propIt.next();

			// collection of sets of subjects sharing the same values
			Collection<Set<Integer>> unProp = idxFile == null? new LinkedList<Set<Integer>>() : new FileCollection<Set<Integer>>();

			Map<Set<String>, Set<Integer>> reverseUnProp =	new HashMap<Set<String>, Set<Integer>>();			
			Iterator<Map.Entry<Integer, Set<String>>> it = entry.getValue().entrySet().iterator();		
			
			try {
				if (idxFile != null){
					// With a spill file, subjects are read by merging the file pieces and the
					// in-memory remainder, ordered by subject id.
					it = new IdxIt(entry.getKey());
				}
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			 
			while (it.hasNext()) {
				Map.Entry<Integer, Set<String>> unValue = it.next();
				Set<Integer> unSet = reverseUnProp.get(unValue.getValue());
				if (null == unSet) {
					unSet = new HashSet<Integer>();
					reverseUnProp.put(unValue.getValue(), unSet);
				}
				unSet.add(unValue.getKey());
				// Entries are removed as they are consumed so memory is released while the compact
				// index grows.
				it.remove();
			}
			unProp.addAll(reverseUnProp.values());
			propIt.remove();
			compactIdx.put(entry.getKey(), unProp);
		}

		if (idxFile != null)
			idxFile.delete();

		// After compaction the raw index is gone, so getIndex returns null from then on.
		index = null;
	}

	public Map<String, Map<Integer, Set<String>>> getIndex() {
		return index;
	}
	
	
	private class IdxIt implements Iterator<Map.Entry<Integer, Set<String>>>{
		RandomAccessFile rafIndex = new RandomAccessFile(idxFile, "r");
		long[] 	currentIdxPos;
		int[] currentIdxInstances;
		int[] currentIdxIdx;
		int[] currentIdxlengths;
		Map<Integer, Set<String>> memIndex;

		int 			currentInst = -1;
		Set<String>		currentValues = null;
		
		String prop;

		/**
		 * Each position in the list for this property starts one piece; each piece gets its own
		 * read cursor.
		 */
		IdxIt(String prop) throws IOException {
			List<Long> ids = fileEntries.get(prop);
			memIndex = index.get(prop);
			int len = (ids != null)? ids.size() : 0;
			
			currentIdxPos = new long[len];
			currentIdxInstances = new int[len];
			currentIdxIdx = new int[len];
			currentIdxlengths = new int[len];
			
			
			// read position in indexed file
			int idx = 0;
			if (ids != null){
				for (long entry : ids) {
					currentIdxPos[idx++] = entry;			
				}
			}
			
			init();
			this.prop = prop;
		}
		
		private void init() throws IOException {
			for (int idx = 0; idx < currentIdxPos.length; idx++){
				rafIndex.seek(currentIdxPos[idx]);
				
				currentIdxIdx[idx] =  0;
				currentIdxlengths[idx] =  rafIndex.readInt();
				currentIdxInstances[idx] =  rafIndex.readInt();
				// The cursor is moved past the count, so it points at the first subject id of the
				// piece.
				currentIdxPos[idx] += 4; 
			}
		}
		
		private boolean loadValuesAndSeekToNext(int idx, Set<String> currentValues) throws IOException {
			long unCurrentIdxPos = currentIdxPos[idx];
			
			if(unCurrentIdxPos == -1){
				return false;
			}
			
			// Skips the subject id, which is already held in currentIdxInstances.
			rafIndex.seek(unCurrentIdxPos+4);	
			int length = rafIndex.readInt();
			for (int i = 0; i < length; i++) {
				currentValues.add(rafIndex.readUTF());
			}
			
			if(currentIdxIdx[idx] < currentIdxlengths[idx] - 1){
				currentIdxIdx[idx]++;
				currentIdxPos[idx] = rafIndex.getFilePointer();
				currentIdxInstances[idx] = rafIndex.readInt();
			}else{					
				// A position of -1 marks a finished piece; its instance is also set to -1 so it
				// never matches again.
				currentIdxPos[idx] = -1;
				currentIdxInstances[idx] = -1;
			}

			return true;
		}
		private void readNext() throws IOException{
			// collect the values of the next instance found in memory or in the file
			currentValues = new HashSet<String>();
			boolean found = false;
			// Subject ids are assumed dense from 0 to getIndividualsNumber() - 1; ids outside that
			// range are never visited.
			while (!found && currentInst < getIndividualsNumber() - 1) {
				currentInst++;
				if (memIndex.containsKey(currentInst)){
					// The in-memory set is copied first, then values of the same subject from
					// every piece are merged into it.
					currentValues = new HashSet<String>(memIndex.get(currentInst));
					found = true;
				}
				for (int i = 0; i < currentIdxInstances.length; i++) {
					if(currentIdxInstances[i] == currentInst){
						loadValuesAndSeekToNext(i, currentValues);
						found = true;
					}
				}
			}
			
		}
		
		@Override
		public boolean hasNext() {
			int cinst = currentInst;
			while (cinst < getIndividualsNumber() - 1) {
				cinst++;
				if (memIndex.containsKey(cinst)){
					return true;
				}
				for (int i = 0; i < currentIdxInstances.length; i++) {
					// True when some unfinished piece still holds a subject at or past the next
					// id.
					if(currentIdxInstances[i] >= cinst){
						return true;
					}
				}
			}
			// The iteration is over: the file is closed, so that it can be deleted.
			try {
				rafIndex.close();
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			return false;
		}

		@Override
		public Entry<Integer, Set<String>> next() {
		
			try {
				readNext();
				return new Map.Entry<Integer, Set<String>>() {
					@Override
					public Integer getKey() {
						return currentInst;
					}

					@Override
					public Set<String> getValue() {
						return currentValues;
					}

					@Override
					public Set<String> setValue(Set<String> value) {
						throw new UnsupportedOperationException();
					}
				};
				 
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}

		@Override
		public void remove() {
			// Only the in-memory copy is removed; data already spilled stays in the file until the
			// file is deleted.
			memIndex.remove(currentInst);
		}
		
		@Override
		protected void finalize() throws Throwable {
			// The file handle is closed only when the iterator is finalized.
			rafIndex.close();
			super.finalize();
		}
	
	}

	
}
