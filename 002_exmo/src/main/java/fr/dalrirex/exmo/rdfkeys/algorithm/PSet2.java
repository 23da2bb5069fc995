/*
 * Holds a list of predicates and a partition of integer instance ids into sets, plus counts cached
 * from it: the support (distinct ids), the ids lying in sets larger than one, and the largest set
 * size. makeIndex fills these counts lazily and also builds idx, which maps each id to the sets
 * holding it. product fills them directly while it intersects this partition with the other pset's
 * sets through that index. discJD and the filters read these counts. Custom serialization writes
 * the predicates, the partition and the counts, and idx is rebuilt on demand after reading.
 */
package fr.dalrirex.exmo.rdfkeys.algorithm;

import fr.dalrirex.exmo.rdfkeys.algorithm.util.IdentityHashSet;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PSet2 implements Serializable {
	private static final long serialVersionUID = 1289702691710110770L;

	private int classSize = 0;
	/**
	 * A count of -1 means not yet computed, and the getters call makeIndex to fill it.
	 */
	private int sizeOfBiggestSetInPartition = -1;
	private int domainSize = -1;
	private int indInExceptionsSize = -1;
	/**
	 * Stays -1 until keepOnlyIndex drops the partition and stores its size here.
	 */
	private int partitionSize = -1;
	private List<String> predicates;
	private List<Set<Integer>> partition;

	/**
	 * Maps each instance id to every set that contains it. It is null until built, and
	 * addSetToPartition resets it.
	 */
	transient Map<Integer, List<Set<Integer>>> idx;

	/**
	 * Builds a product. The partition is empty -> use product()
	 */
	private PSet2(List<String> properties) {
		// The partition starts empty and the counts unset; product fills both.
		predicates = new ArrayList<String>(properties);
		partition = new LinkedList<Set<Integer>>();
	}

	/**
	 * Creates a pset from a simple set
	 */
	public PSet2(String property, List<Set<Integer>> partition, int classSize) {
		// The counts stay -1, so the first getter computes them from this partition, which is
		// stored without copying.
		this.predicates = Collections.singletonList(property);
		this.partition = partition;
		this.classSize = classSize;
	}

	public String getLastPredicate() {
		return predicates.get(predicates.size() - 1);
	}

	public Infos getInfos() {
		return new Infos(this);
	}

	/** @return Size of the biggest set of the partition. */
	public int getSizeOfBiggestSetInPartition() {
		if (sizeOfBiggestSetInPartition == -1) makeIndex();
		return sizeOfBiggestSetInPartition;
	}

	/** @return number of instances in the domain of the partition */
	public int getSupport() {
		if (domainSize == -1) makeIndex();
		return domainSize;
	}

	/**
	 * @return number of instances belonging to sets of size greater than one,
	 *         i.e., instancesInPartitions.size()
	 */
	public int getNbIndInExceptions() {
		if (indInExceptionsSize == -1) makeIndex();
		return indInExceptionsSize;
	}

	/** Number of sets in the partition. */
	public int getPartitionSize() {
		// After keepOnlyIndex the partition is gone, so the stored size is used instead.
		return partitionSize != -1 ? partitionSize : partition.size();
	}

	public List<String> getPredicates() {
		return Collections.unmodifiableList(predicates);
	}

	/**
	 * Example: the partition {1,2},{3},{2,4} gives a largest set of 2, a domain {1,2,3,4} so a
	 * support of 4, and ids in larger sets {1,2,4} so 3 exceptions. discJD is then (4-3)/4 = 0.25.
	 */
	private final void makeIndex() {
		sizeOfBiggestSetInPartition = 0;

		Set<Integer> instancesInPartitions = new HashSet<Integer>();
		idx = new HashMap<Integer, List<Set<Integer>>>();
		
		for (Set<Integer> set : partition) {
			sizeOfBiggestSetInPartition = Math.max(sizeOfBiggestSetInPartition, set.size());
			// Optimization: create singleton sets for memory
			if (set.size() == 1) set = Collections.singleton(set.iterator().next());
			
			for (Integer i : set) {
				List<Set<Integer>> idxSets = idx.get(i);
				if (idxSets == null) {
					idxSets = new LinkedList<>();
					idx.put(i, idxSets);
				}
				idxSets.add(set);
			}
			if (set.size() > 1) instancesInPartitions.addAll(set);
		}
		
		// An id that lies in several sets is counted once, because it is a single map key.
		domainSize = idx.keySet().size();
		indInExceptionsSize = instancesInPartitions.size();
	}

	/**
	 * After this call, getPartition, writeObject and product called on this pset all need the
	 * partition, which is now gone; only idx-based calls still work.
	 */
	public final void keepOnlyIndex() {
		if (idx == null) makeIndex();
		partitionSize = partition.size();
		this.partition = null;
	}

	/**
	 * The share of domain ids found in no set larger than one. An empty domain gives 0/0, which is
	 * NaN.
	 */
	public double discJD() { return (getSupport() - getNbIndInExceptions()) / (double) getSupport(); }

	/**
	 * Same numerator as discJD, but divided by the class size, so ids outside the domain count as
	 * distinguished.
	 */
	public double discLirmm() { return (classSize - getNbIndInExceptions()) / (double) classSize; }
	
	public boolean isPseudoKey(double threshold) { return isKey() || discJD() >= threshold; }
	
	/**
	 * True when no id lies in a set of more than one id.
	 */
	public boolean isKey() { return getNbIndInExceptions() == 0; }

	/** Computes the product of this pset and another pset. */
	public PSet2 product(PSet2 otherPSet) {
		// make sure the other pset is indexed
		if (otherPSet.idx == null) otherPSet.makeIndex();
		
		// This pset's predicates come first and the other's follow, so the order depends on which
		// side product is called on.
		List<String> orderedPredicates = new ArrayList<String>(this.predicates);
		orderedPredicates.addAll(otherPSet.predicates);
		PSet2 pSet2 = new PSet2(orderedPredicates);
		pSet2.classSize = this.classSize;
		
		// Sets are compared by identity, so two equal but distinct sets of the other partition are
		// each intersected.
		Set<Set<Integer>> otherSetsProcessed = new IdentityHashSet<>();
		Set<Integer> instancesInPartition = new HashSet<>();
		Set<Integer> instancesInDomain = new HashSet<>();
		
		for (Set<Integer> set : partition) {
			// Cleared for each set of this partition, so each own set meets each other set at most
			// once.
			otherSetsProcessed.clear();
			
			for (int i : set) {
				if (otherPSet.idx.containsKey(i)) {
					// The product's domain is the ids found in both psets.
					instancesInDomain.add(i);

					// each set of the other partition is intersected only once
					for (Set<Integer> otherSet : otherPSet.idx.get(i)) {
						if (otherSetsProcessed.contains(otherSet)) continue;
						
						otherSetsProcessed.add(otherSet);
						
						Set<Integer> intersection;
						// The id i lies in both sets, so a singleton on either side is already the
						// whole intersection and is reused without copying.
						if (set.size() == 1) intersection = set;
						else if (otherSet.size() == 1) intersection = otherSet;
						else {
							intersection = new HashSet<>();
							for (int k : set)
								if (otherSet.contains(k))
									intersection.add(k);
						}
						
						int intersectionSize = intersection.size();
						// A product with no intersections keeps -1 here, so its getter later
						// indexes the empty partition and returns 0.
						pSet2.sizeOfBiggestSetInPartition = Math.max(pSet2.sizeOfBiggestSetInPartition, intersectionSize);
						pSet2.partition.add(intersection);
						if (intersectionSize > 1) instancesInPartition.addAll(intersection);
					}
				}
			}
		}
		pSet2.domainSize = instancesInDomain.size();
		pSet2.indInExceptionsSize = instancesInPartition.size();
		return pSet2;
	}

	/**
	 * The layout is the predicate count and names, then the set count, then each set's size and
	 * ids, then the class size, support, exception count and largest set size. readObject must
	 * read the fields in this same order.
	 */
	private final void writeObject(ObjectOutputStream out) throws IOException {
		out.writeInt(predicates.size());
		for (String s : predicates)
			out.writeUTF(s);

		out.writeInt(partition.size());
		for (Set<Integer> set : partition) {
			out.writeInt(set.size());
			for (Integer i : set) {
				out.writeInt(i);
			}
		}
		out.writeInt(classSize);
		out.writeInt(domainSize);
		out.writeInt(indInExceptionsSize);
		out.writeInt(sizeOfBiggestSetInPartition);
	}

	/**
	 * idx is transient and stays null here, so makeIndex rebuilds it when it is first needed.
	 */
	private final void readObject(ObjectInputStream in)
			throws IOException, ClassNotFoundException {
		Set<Integer> set;
		sizeOfBiggestSetInPartition = 0;
		// deserialize predicates
		int nbProperties = in.readInt();
		predicates = new ArrayList<String>(nbProperties);
		for (int iProperty = 0; iProperty < nbProperties; iProperty++) {
			// Interning makes equal predicate names share one string instance across psets.
			predicates.add(in.readUTF().intern());
		}
		partition = new LinkedList<Set<Integer>>();
		// deserialize partition
		int nbSetsInPartition = in.readInt();
		for (int iSetInPartition = 0; iSetInPartition < nbSetsInPartition; iSetInPartition++) {
			int nbInstancesInSet = in.readInt();
			// A set of size one is read as an immutable singleton, matching the memory saving in
			// makeIndex.
			if (nbInstancesInSet != 1) {
				set = new HashSet<Integer>();
				for (int iInstance = 0; iInstance < nbInstancesInSet; iInstance++) {
					set.add(in.readInt());
				}
			} else {
				set = Collections.singleton(in.readInt());
			}
			partition.add(set);
		}
		classSize = in.readInt();
		domainSize = in.readInt();
		indInExceptionsSize = in.readInt();
		sizeOfBiggestSetInPartition = in.readInt();
	}
	
	public List<Set<Integer>> getPartition() {
		return Collections.unmodifiableList(partition);
	}

	public Set<Integer> getDomain() {
		if (idx == null) makeIndex();
		return Collections.unmodifiableSet(idx.keySet());
	}


	/**
	 * Clearing idx makes the next getDomain, or the next product taking this pset as the other
	 * side, rebuild the index.
	 */
	public void addSetToPartition(Set<Integer> set) {
		partition.add(set);
		idx = null;
	}

	public int getClassSize() {
		return classSize;
	}

    /**
     * A snapshot of the two values that checkFD compares, support and partition size.
     */
    public static class Infos {
		public final int support;
        public final int partitionSize;

		/**
		 * Reading the support may trigger makeIndex on the pset.
		 */
		protected Infos(PSet2 pSet) {
			this.support = pSet.getSupport();
            this.partitionSize = pSet.getPartitionSize();
		}

	}

}
