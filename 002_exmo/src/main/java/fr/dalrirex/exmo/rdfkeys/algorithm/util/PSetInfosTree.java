package fr.dalrirex.exmo.rdfkeys.algorithm.util;

import fr.dalrirex.exmo.rdfkeys.algorithm.PSet2;

import java.util.Iterator;

/**
 * A tree used to store informations about {@link PSet2} and their
 * domains to test if a PSet domain is a superset of another PSet domain
 *
 */
public class PSetInfosTree {

	/**
	 * The root node
	 */
	private PSetInfosNode root = NullNode.getInstance();

	/**
	 * Add the given {@link PSet2} infos to this tree
	 */
	public void addPSetInfos(PSet2 p){
		Iterator<String> it= p.getPredicates().iterator();
		// Assumes the pset has at least one predicate; next() throws on an empty domain. The
		// predicates are expected in ascending order, which is the order the tree is sorted in.
		root=root.addPSetInfos(p, it, it.next());
	}

	/**
	 * Get infos about the given PSet
	 * @param predicatesIterator the pset domain
	 * @return the pset infos
	 */
	public PSet2.Infos getInfos(Iterator<String> predicatesIterator){
		// The iterator has to yield the domain in the same sorted order that was used when the
		// psets were added.
		return root.getInfos(predicatesIterator, predicatesIterator.next());
	}

	/**
	 * Shared sentinel that ends every sibling and child chain, so a node never has to check for
	 * null.
	 */
	protected static class NullNode extends PSetInfosNode{
		private static NullNode instance = new NullNode();
		private NullNode(){super();}
		public static NullNode getInstance(){
			return instance;
		}

		@Override
		public PSetInfosNode addPSetInfos(PSet2 p, Iterator<String> it, String pred) {
			// Reaching the sentinel means pred is missing from this level, so a new node is
			// appended just before the sentinel.
			PSetInfosNode node = new PSetInfosNode(this, pred);
			return node.addPSetInfos(p, it, pred);
		}

		@Override
		public PSet2.Infos getInfos(Iterator<String> it, String p) {
			return null;
		}
	}



	/**
	 * First-child/next-sibling tree in which siblings are kept in ascending order of property;
	 * each path from the root spells out one domain.
	 */
	protected static class PSetInfosNode{
		protected String property;
		protected PSetInfosNode nextSibling,
		firstChild;
		protected PSet2.Infos infos;

		protected PSetInfosNode(){
			this(NullNode.getInstance(), null);
		}
		
		protected PSetInfosNode(PSetInfosNode nextSibling, String p) {
			super();
			this.nextSibling = nextSibling;
			this.firstChild = NullNode.getInstance();
			this.property = p;
		}

		public PSetInfosNode addPSetInfos(PSet2 p, Iterator<String> it, String pred) {
			int result = this.property.compareTo(pred);
			if(result<0){
				// Siblings are sorted, so a larger pred belongs further along the chain.
				nextSibling = nextSibling.addPSetInfos(p, it, pred);
			}else if(result == 0){
				if(it.hasNext()){
					firstChild = firstChild.addPSetInfos(p, it, it.next());
				}else{
					// The domain has been fully consumed, so this node is the one that stores the
					// pset's infos.
					infos = p.getInfos();
				}
			}else{
				// pred sorts before this node, so it is inserted in front and the new node becomes
				// the head returned to the caller.
				PSetInfosNode node = new PSetInfosNode(this, pred);
				return node.addPSetInfos(p, it, pred);
			}
			return this;			
		}


		public PSet2.Infos getInfos(Iterator<String> it, String p){
			int result = this.property.compareTo(p);
			if(result<0){
				return nextSibling.getInfos(it, p);
			}else if (result==0){
				if(it.hasNext()){
					return firstChild.getInfos(it, it.next());
				}else
					return infos;
			}else{
				// Siblings are sorted, so once a larger property is reached the domain cannot be
				// in the tree.
				return null;
			}
		}
	}
}
