/*
 * Reads serialized objects back from a file one at a time, keeping one object of lookahead.
 * readNext fills next, next() hands that object out and clears it, and hasNext() reads the
 * following object only when the slot is empty. Reaching end of file closes the stream and ends
 * iteration.
 */
package fr.dalrirex.exmo.rdfkeys.algorithm.util;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Iterator;

public class OISIterator<E> implements Iterator<E> {
	private ObjectInputStream ois;
	private E next;
	private boolean hasNext;
	
	public OISIterator(File file) throws FileNotFoundException, IOException{
		ois = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file)));
		readNext();
	}
	
	@SuppressWarnings("unchecked")
	private void readNext(){
		try {
			next = (E)ois.readObject();
			hasNext = true;
		} catch (IOException e) {
			// An EOFException marks the normal end of the stream. Any other IO failure is rethrown
			// unchecked.
			if(e instanceof EOFException){
				hasNext=false;
				next=null;
				try {
					ois.close();
				} catch (IOException e1) {
					throw new RuntimeException(e1);
				}
			}else
				throw new RuntimeException(e);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}
	
	@Override
	public boolean hasNext() {
		if(hasNext){
			if(next == null)readNext();
			return hasNext;
		}
		return false;
	}

	@Override
	public E next() {
		E toReturn = next;
		next = null;
		return toReturn;
	}

	@Override
	public void remove() {
		throw new UnsupportedOperationException();
	}
	
	@Override
	protected void finalize() throws Throwable {
		ois.close();
		super.finalize();
	}

}
