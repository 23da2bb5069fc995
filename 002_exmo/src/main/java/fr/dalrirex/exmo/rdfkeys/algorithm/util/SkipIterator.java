package fr.dalrirex.exmo.rdfkeys.algorithm.util;

import java.util.Iterator;

/**
 * Iterator that skips the element at a given index
 *
 * @param <E> 
 */
public class SkipIterator<E> implements Iterator<E> {
	
	/**
	 * The wrapped iterator
	 */
	Iterator<E> it;
	
	/**
	 * index of the current element
	 */
	int current=0;
	
	/**
	 * Index of the element to skip
	 */
	int skip;
	
	/**
	 * Sole constructor
	 * @param it The iterator to wrap
	 * @param skip index of the element to skip
	 */
	public SkipIterator(Iterator<E> it, int skip){
		this.skip=skip;
		this.it=it;
	}
	
	private void skip(){
		// Drops the element at index skip the first time it is reached. Calling this again is
		// harmless because current moves past skip.
		if(current==skip){
			if(it.hasNext()){
				it.next();
				current++;
			}
		}
	}

	@Override
	public boolean hasNext() {
		skip();
		return it.hasNext();
	}

	@Override
	public E next() {
		skip();
		current++;
		return it.next();
	}

	@Override
	public void remove() {
		throw new UnsupportedOperationException();
	}

}
