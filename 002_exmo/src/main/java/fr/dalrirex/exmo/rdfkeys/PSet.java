package fr.dalrirex.exmo.rdfkeys;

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
import java.util.Set;

/**
 * A partition of a set of identifiers ( actually, Integer)
 * this structure is the central data-structure of the key finding algorithm
 * Many method conditions are entered as fields for performance sake
 * ( see isKey() product() for examples )
 */

@Deprecated
public final class PSet implements Serializable{
	private static final long serialVersionUID = 1289702691710110770L;
	List<String> predicates; // could be interesting for descriptive purpose
	List<Set<Integer>> partition = new LinkedList<Set<Integer>>();
    /**
     * Rebuilt by makeIndex only; it is transient, so after deserialization product() on a
     * deserialized argument rebuilds it before use.
     */
    transient HashMap<Integer,List<Set<Integer>>> idx;
	int support;
	/**
	 * Stays -1 until isKey() or product() counts singleton classes, so getpropOf1() calls isKey()
	 * first.
	 */
	private int nb1=-1;
	int eqMaxSize;
	public boolean dirty=false;
	boolean computed=false;
	boolean ifd=false;
	boolean included=false;

    public PSet() {
        this.predicates=new ArrayList<String>();
    }

	public PSet(List<String> l) {
		this.predicates=new ArrayList<String>(l);
	}
	public PSet(String property,List<Set<Integer>> partition) {
		this.predicates=Collections.singletonList(property);
		this.partition=partition;
	}
	/**
	 * Maps each identifier to every class holding it; a list of more than one class means the
	 * classes overlap.
	 */
	public final void makeIndex() {
		idx=new HashMap<Integer,List<Set<Integer>>>();
		for (Set<Integer> p:partition) {
			for(int i:p) {
				List<Set<Integer>> s=this.idx.get(i);
				if(s==null) {
					idx.put(i,s=new ArrayList<Set<Integer>>());
				}
				s.add(p);
			}
		}
	}
	/** returns the total number of identifiers in the partition
	 * divided by the number of classes of the partition
	 */
	public double getAvgInd4Value() {
		// Support and the class counts are filled lazily by isKey(); an empty partition divides by
		// zero and yields NaN.
		if (!computed) this.isKey();
		return (double)support/partition.size();
	}
	
	/** 
	 * returns the proportion of singleton classes of the partition 
	 * relatively to the overall partition size
	 */
	public double getpropOf1() {
		if (!this.computed) this.isKey();
		return (double) nb1/partition.size();
	}

	public List<String> getFD(List<Object[]> proplst) {
		ArrayList<String> propgood=new ArrayList<String>();
		for(Object[] propv:proplst) {
			PSet p=(PSet)propv[2];
			// Equal support and class count means the other partition has the same shape as this
			// one.
			if ( (p.support==support) && (p.partition.size()==partition.size())) {
				if (predicates.contains(propv[0])) 	propgood.add(propv[0].toString());
			}
		}
		return propgood;
	}


	/** 
	 * This imposes a condition on the proportion of singleton classes in the partition
	 * 
	 * @param distratio not used
	 * @param proportion1
	 * @return true if the property matching this PSet is a key or the condition is met
	 */
	public boolean isPseudoKey(double distratio,double proportion1) {
		return isKey()||getpropOf1()>=proportion1;
	}

	/**
	 * Computed once: support is accumulated with += and would double if this ran twice, hence the
	 * computed guard.
	 */
	public boolean isKey() {
		if(computed) return ifd;
		nb1=0;
		ifd=true;
		for(Set<Integer> i:partition) {
			int size=i.size();
			support+=size;
			if(eqMaxSize<size) eqMaxSize=size;
			// Any class of size two or more means some values are shared, so the set is no key.
			if(size==1) nb1++;
			else ifd=false;
		}
		computed=true;
		return ifd;
	}
	
	/**
	 * Returns the product of two PSets of the same subject.
	 */
	public final PSet product(PSet b) {
		// Only the argument needs an index; this partition is walked class by class.
		if(b.idx==null) b.makeIndex();
		PSet p=new PSet();
		p.nb1=0;
		p.dirty=dirty;
		p.ifd=true;
		p.included=true;
		// Filled by nothing below; identifiers that b does not cover are simply dropped from the
		// product.
		Set<Integer> classified=new HashSet<Integer>();
		// Identity, not equality, so two distinct classes of b with equal content are both
		// intersected.
		Set<Set<Integer>> inters=new IdentityHashSet<Set<Integer>>();
		for (Set<Integer> prop:partition) {
			inters.clear();
			for (int ind:prop) {
				List<Set<Integer>> setlst=b.idx.get(ind);
				if(setlst!=null) {
					if(setlst.size()>1) System.err.println("GROS SOUCIS !!!");
					for(Set<Integer> othercls:setlst) { // could be parallelized
						// Each class of b meets a given class of this partition once, whatever
						// number of its members share it.
						if(!inters.contains(othercls)){
						inters.add(othercls);
						Set<Integer> intersection=new HashSet<Integer>();
						for(Integer i:prop) {
							if(othercls.contains(i)) intersection.add(i);
						}
						int siz=intersection.size();
						// A class that splits shows this partition is not contained in b's.
						if(siz<prop.size()) p.included=false;
						p.partition.add(intersection);
						p.support+=siz;
						if(p.eqMaxSize<siz) p.eqMaxSize=siz;
						if(siz>1) p.ifd=false;				
						else p.nb1++;
						}
					}
				}
			}
		}
		p.computed=true;
		return p;
	}
	/**
	 * Field order here must match readObject exactly; predicates and classes are each preceded by
	 * their count.
	 */
	private final void writeObject(final ObjectOutputStream out) throws IOException{
	    out.writeInt(support);
	    out.writeInt(eqMaxSize);
	    out.writeBoolean(computed);
	    out.writeBoolean(ifd);
	    out.writeInt(nb1);
	    out.writeBoolean(dirty);
	    out.writeInt(predicates.size());
	    for(String pr:predicates){
	        out.writeUTF(pr);
	    }
		out.writeInt(partition.size());
		for(Set<Integer> cls:partition){
		    out.writeInt(cls.size());
	        for(int id:cls){
	            out.writeInt(id);
	        }
	    }
	}
	private final void readObject(final ObjectInputStream in) throws IOException, ClassNotFoundException{
        support = in.readInt();
        eqMaxSize = in.readInt();
        computed = in.readBoolean();
        ifd = in.readBoolean();
        nb1 = in.readInt();
        dirty = in.readBoolean();

		int nbpred = in.readInt();
        predicates=new ArrayList<String>(nbpred);
        for(int i = 0; i<nbpred; ++i) {
            // Interned so the many equal predicate names share one string.
            predicates.add( in.readUTF().intern() );
        }
        partition = new LinkedList<Set<Integer>>();
        int nbcls = in.readInt();
        for (int i = 0; i<nbcls; ++i) {
            int length = in.readInt();
            Set<Integer> ids = new HashSet<Integer>(length);
            for (int j = 0; j<length; ++j) {
                ids.add(in.readInt());
            }
            partition.add(ids);
        }
	}
}
