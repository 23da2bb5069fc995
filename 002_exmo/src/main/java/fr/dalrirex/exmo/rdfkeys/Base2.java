/*
 * Keeps a class's per-predicate partitions in a temporary disk file rather than in memory. The
 * current individual's objects are gathered in sorted sets per predicate. setCurrentIndividual
 * writes them out before switching, and iterator writes out the last individual's. Each record
 * points back to the previous record of the same predicate, and propertyIdx holds the newest one.
 * iterator walks each chain and puts individuals whose encoded value sets are equal into one PSet2
 * block. setCurrentIndividual must be called before the first addTriple, because it creates
 * propertyValues.
 */
package fr.dalrirex.exmo.rdfkeys;

import fr.dalrirex.exmo.rdfkeys.algorithm.PSet2;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Version de la base qui utilise un fichier sur disque.
 *
 */
@Deprecated
public class Base2 implements RDFBase {
	private IdentityHashMap<String, SortedSet<String>> propertyValues;
	/**
	 * Holds the offset of the newest record written for each predicate, which is the head of that
	 * predicate's backward chain.
	 */
	private IdentityHashMap<String, Long> propertyIdx = new IdentityHashMap<String, Long>();
	private int currentIndividual;
	private boolean first = true;
	private RandomAccessFile raf;
	private File f = File.createTempFile("base2", ".dat");
	int classSize;
	
	@Override
	protected void finalize() throws Throwable {
		raf.close();
		f.delete();
		super.finalize();
	}
	
	public Base2(int classSize) throws IOException {
		f.deleteOnExit();
		this.raf = new RandomAccessFile(f, "rw");
		this.classSize = classSize;
	}
	
	@Override
	public void setCurrentIndividual(int index) {
		if (first) {
			first = false;
		} else {
			flush();
		}
		this.currentIndividual = index;
		this.propertyValues = new IdentityHashMap<String, SortedSet<String>>();
	}

	
	private void flush() {
		for(String p : propertyValues.keySet()){
			try {
				writePropertyValues(p);
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}
	}

	public void addPropertyValue(String predicate, String value) {
		String p = predicate.intern();
		SortedSet<String> values = propertyValues.get(p);
		if(values == null){
			values = new TreeSet<String>();
			propertyValues.put(p, values);			
		}
		values.add(value);
	}

	/**
	 * Appends a record made of a long previous offset (−1 for the first), an int individual index,
	 * an int byte length and the UTF-8 encoded value set, then makes it the predicate's new head.
	 */
	private void writePropertyValues(String predicate) throws IOException {
		long prevIdx = -1;
		if (propertyIdx.containsKey(predicate)) {
			prevIdx = propertyIdx.get(predicate);
		}
		raf.seek(raf.length());
		long idx = raf.getFilePointer();
		raf.writeLong(prevIdx);
		raf.writeInt(currentIndividual);
		byte[] arr = toString(propertyValues.get(predicate)).getBytes("UTF-8");
		raf.writeInt(arr.length); 
		raf.write(arr);
		propertyIdx.put(predicate, idx);
	}
	
	/**
	 * Writes the count, then each value after '>', in the set's sorted order, so {"b","a"} gives
	 * "2>a>b" whatever order the values were added in.
	 */
	private final static String toString(SortedSet<String> values){
		StringBuffer b = new StringBuffer();
		b.append(values.size());
		for(String s : values){
			b.append('>');
			b.append(s);
		}
		return b.toString();
	}

	@Override
	public Iterator<PSet2> iterator() {
		flush();
		return new Iterator<PSet2>() {
			Iterator<Entry<String, Long>> propIt = propertyIdx.entrySet().iterator();

			@Override
			public boolean hasNext() {
				return propIt.hasNext();
			}

			@Override
			public PSet2 next() {
				try {
					Entry<String, Long> e = propIt.next();
					Map<String, Set<Integer>> partitions = new HashMap<String, Set<Integer>>();
					long idx = e.getValue();
					// Walks the chain back from the newest record. With records at offsets 40 and
					// 0, it reads 40, follows the stored 0, then stops on −1.
					while (idx > -1) {
						raf.seek(idx);
						idx = raf.readLong();
						int individual = raf.readInt();
						byte[] arr = new byte[raf.readInt()];
						raf.readFully(arr);
						String st = new String(arr, "UTF-8");
						Set<Integer> s = partitions.get(st);
						if (s == null) {
							s = new HashSet<Integer>();
							partitions.put(st, s);
						}
						s.add(individual);
					}
					return new PSet2(e.getKey(), new LinkedList<Set<Integer>>(partitions.values()), classSize);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}

			@Override
			public void remove() {
				propIt.remove();
			}
		};
	}

	@Override
	public void addTriple(int subjectIndex, String predicate, String object) {
		addPropertyValue(predicate, object);		
	}
}
