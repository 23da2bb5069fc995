/*
 * Mines keys and pseudo-keys for each class of a Jena TDB dataset and prints them as Turtle to
 * standard output or to a file. For each class, main gives the individuals dense indexes and loads
 * their triples into an RDFBase. It then checks each single-predicate PSet2 and writes the kept
 * candidates to a temp file. mineLevel2 combines candidates with later predicates level by level,
 * recursing while a level still writes candidates. Combinations not worth trying again are
 * recorded in per-predicate skip lists, stored as linked records in the shared file in.
 */
package fr.dalrirex.exmo.rdfkeys;

import com.hp.hpl.jena.rdf.arp.ARP;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.NodeIterator;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.ResIterator;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.tdb.TDBFactory;
import com.hp.hpl.jena.vocabulary.RDF;

import fr.dalrirex.exmo.rdfkeys.algorithm.PSet2;
import fr.dalrirex.exmo.rdfkeys.algorithm.util.PSetInfosTree;
import fr.dalrirex.exmo.rdfkeys.algorithm.util.SkipIterator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.UUID;

@Deprecated
public class Discovery {
	/**
	 * Sets the sampling rate: a triple is kept when Math.random() is at least this value, so 0.2
	 * keeps about 80 percent and 0 keeps all.
	 */
	private static double RANDOMT = 0;
	// Particule des pset acceptées dans la base
	public static double THRESHOLD = 0;
	// Seuil passé à isPseudoKey
	public static double AVG_T = 1;
	
	/**
	 * Holds the skip-list file for the current class, shared by main and mineLevel2; each class
	 * gets a new one.
	 */
	static RandomAccessFile in = null;
	static File aFile = null;
	
	static File skipF = null;

	static PrintStream out = System.out;
	final static String END = "END";

	public static void main(String[] args) throws IOException, ClassNotFoundException {
		new ARP(); // instance non utilisée, créée pour ses effets de bord
		String output = null;
		boolean file = false;
		// The arguments are positional: TDB directory, THRESHOLD, AVG_T, output file, "ads" to use
		// the disk-backed Base2, and RANDOMT. All but the first are optional.
		if(args.length > 1) THRESHOLD = Double.parseDouble(args[1]);
		if(args.length > 2) AVG_T = Double.parseDouble(args[2]);
		if(args.length > 3) output = args[3];
		if(args.length > 4) file = "ads".equals(args[4]);
		if(args.length > 5) RANDOMT = Double.parseDouble(args[5]);
		
		String directory = args[0];
		if(output != null) {
			File f = new File(output);
			out = new PrintStream(f);
		}
		Model m = TDBFactory.createDataset(directory).getDefaultModel();
		// Itérateur sur toutes les classes 
		NodeIterator classIt = m.listObjectsOfProperty(RDF.type);
		out.println("@prefix xsd: <http://www.w3.org/2001/XMLSchema>.\n@prefix foaf: <http://xmlns.com/foaf/spec/>.\n@prefix dc: <http://purl.org/dc/elements/1.1/>.\n@prefix rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>.\n@prefix rdfs: <http://www.w3.org/2000/01/rdf-schema#>.\n@prefix melinda: <http://data.lirmm.fr/ontologies/keys#>.\n@prefix key: <http://data.lirmm.fr/keys/> .");
		while (classIt.hasNext()){ // boucle sur les classes
			RDFNode class_ = classIt.next();
			String clazz = "<" + class_.toString() + ">";
			File tempFile = File.createTempFile("mineLevel_", ".obj");
			// Individuals get dense indexes 0..n-1; ind below maps them back to URIs. They are kept
			// as resources, so blank nodes, which have no URI, stay apart.
			Map<Resource, Integer> individuals = new HashMap<Resource, Integer>();
			int indexes = 0;
			ResIterator it = m.listResourcesWithProperty(RDF.type, class_);
			while (it.hasNext()){
				Resource r = it.next();
				individuals.put(r, indexes++);
			}
			int indSize = indexes;
			RDFBase base = null;
			if(file) {
				base = new Base2(indSize);
			} else {
				base = new Base(indSize);
			}
			out.println(clazz+" rdf:type rdfs:Class ;\n\t melinda:individualCount "+indSize+" .");
			for(Resource individual : individuals.keySet()){
				StmtIterator stIt = m.listStatements(individual, null, (RDFNode)null);
				int individualIndex = individuals.get(individual);
				// Tells the base which individual the next triples belong to; Base2 writes out the
				// previous individual's values at this point.
				base.setCurrentIndividual(individualIndex);
				while (stIt.hasNext()){
					Statement st = stIt.next();
					// Sous-ensemble aléatoire des triplet de la class
					if(RANDOMT == 0 || Math.random() >= RANDOMT)
						base.addTriple(individualIndex, st.getPredicate().toString().intern(), st.getObject().toString());
				}
			}
			String[] ind = new String[indSize];
			for(Entry<Resource, Integer> e : individuals.entrySet()){
				ind[e.getValue()] = e.getKey().toString();
			}
			ObjectOutputStream candidates = new ObjectOutputStream(new FileOutputStream(tempFile));
			List<Object[]> skipLists = new LinkedList<Object[]>();
			PSetInfosTree pSetInfosTree = new PSetInfosTree();
			// At level one, a PSet2 that is a pseudo-key is printed. Otherwise it becomes a
			// candidate when its biggest block is not its whole support and its support reaches
			// THRESHOLD × indSize, for example 20 of 40 individuals with THRESHOLD 0.5.
			for(PSet2 p : base) {
				if(p.isPseudoKey(AVG_T)) {
					printExceptions(printKeyRdf(clazz, p, indSize), p, ind);
				} else if(p.getSizeOfBiggestSetInPartition() != p.getSupport()) {
					// On ajoute le PSet pour le niveau suivant si au dessus du seuil d'acceptation et n'est pas une clé
					if(p.getSupport() >= THRESHOLD * indSize){
						candidates.writeObject(p);
						// reset clears the stream's table of objects already written, so each
						// PSet2 is written in full and the stream does not keep it in memory.
						candidates.reset();
						// Each entry holds the predicate, the skip-list head read in this level,
						// the level-one PSet2 to multiply with, and the skip-list head written in
						// this level; −1 means an empty list.
						skipLists.add(new Object[]{p.getPredicates().get(0), -1L, p, -1L});
						pSetInfosTree.addPSetInfos(p);
						p.keepOnlyIndex();
					}
				}
			}
			// END marks the end of the candidate stream for the read loop in mineLevel2.
			candidates.writeObject(END);
			candidates.close();
			aFile = File.createTempFile("skipList", ".obj");
			aFile.deleteOnExit();
			in = new RandomAccessFile(aFile, "rw");
			mineLevel2(tempFile, skipLists, indSize, clazz, pSetInfosTree, ind);
			in.close();
			aFile.delete();
			tempFile.delete();
		}
	}

	/**
	 * Reads one level's candidates until END and multiplies each with the level-one PSet2 of every
	 * entry after its last predicate. It prints pseudo-keys, records dead combinations in skip
	 * lists and writes the next level's candidates.
	 */
	public static final void mineLevel2(File aPSets, List<Object[]> skipListIndexes, int indSize, String clazz, PSetInfosTree pSetInfosTree, String[] ind) throws IOException, ClassNotFoundException {
		PSetInfosTree nextLevelPSetInfosTree = new PSetInfosTree();
		File nextLevelPSets = File.createTempFile("candidatePSet2", ".obj");
		nextLevelPSets.deleteOnExit();
		ObjectOutputStream nextLevelPSetsStream = new ObjectOutputStream(new FileOutputStream(nextLevelPSets));
		ObjectInputStream candidatePSets = new ObjectInputStream(new FileInputStream(aPSets));
		boolean filed = false;
		Object object = null;
		while (! (object = candidatePSets.readObject()).equals(END)) { // Pour chaque élément du niveau
			PSet2 p1 = (PSet2) object;
			boolean skip = false;
			String lastProp = p1.getPredicates().get(p1.getPredicates().size() - 1);
			ListIterator<Object[]> it = skipListIndexes.listIterator();
			Object[] idx = null;
			while(it.hasNext() && (idx = it.next())[0] != lastProp);
			while(it.hasNext()) {
				idx = it.next();
				// A product is skipped when p1's predicates contain every predicate of one list
				// recorded for this entry.
				List<List<String>> skipList = readSkipList((Long)idx[1], in);
				skip = false;
				for (List<String> list : skipList) {
					if(p1.getPredicates().containsAll(list)){
						skip = true;
						break;
					}
				}
				if(!skip) {
					PSet2 p = p1.product((PSet2) idx[2]);
					if(p.isPseudoKey(AVG_T) && p.getSupport() > 0) {
						printExceptions(printKeyRdf(clazz, p, indSize), p, ind);
						// Recording p1's predicates in this entry's list stops any later candidate
						// that contains them from being combined with this entry's predicate.
						idx[3] = writeSkipList((Long)idx[3], in, p1.getPredicates());
					} else {
						if(p.getSupport() < THRESHOLD * indSize) {
							idx[3] = writeSkipList((Long)idx[3], in, p1.getPredicates());
						} else {
							// Having the same partition size and support as p1 means the added
							// predicate splits nothing further.
							if(p.getPartitionSize() == p1.getPartitionSize() && p.getSupport() == p1.getSupport()){ // Le produit apporte aucune information
								idx[3] = writeSkipList((Long)idx[3], in, p1.getPredicates());
							} else { // Vérifie la présence d'une DF
								
								if(checkFD(p, pSetInfosTree, skipListIndexes)){
									idx[3] = writeSkipList((Long)idx[3], in, p1.getPredicates());
								} else {
									if(it.hasNext()) {
										nextLevelPSetsStream.writeObject(p);
										nextLevelPSetsStream.reset();
										filed = true;
										nextLevelPSetInfosTree.addPSetInfos(p);
									}
								}
							}
						}
					}
				}
				
			}
		}
		// Lists written during this level become readable in the next one. Because idx[3] keeps
		// linking to older records, the lists also keep records from earlier levels.
		for (Object[] objects : skipListIndexes) {
			objects[1] = objects[3];
		}
		candidatePSets.close();
		aPSets.delete();
		// Recursion stops at the first level that writes no candidate.
		if(filed) {
			nextLevelPSetsStream.writeObject(END);
			nextLevelPSetsStream.close();
			mineLevel2(nextLevelPSets, skipListIndexes, indSize, clazz, nextLevelPSetInfosTree, ind);
		}
		nextLevelPSetsStream.close();
		nextLevelPSets.delete();
	}
	
	/**
	 * For each position i below size − 2, queries the previous level's tree with a SkipIterator
	 * over p's predicates; with four predicates, i takes 0 and 1. A stored entry with the same
	 * partition size and support as p makes the result true.
	 */
	private static boolean checkFD(PSet2 p, PSetInfosTree pSetInfosTree, List<Object[]> skipListIndexes) {
		for(int i = 0; i < p.getPredicates().size() - 2; i++) {
			PSet2.Infos infos = pSetInfosTree.getInfos(new SkipIterator<String>(p.getPredicates().iterator(), i));
			if(infos != null && infos.partitionSize == p.getPartitionSize() && infos.support == p.getSupport()) {
				return true;
			}
		}
		return false;
	}

	public final static Object[] get(List<Object []> index, String prop){
		Object[] res = null;
		for (Object[] listIndex : index) {
			if(listIndex[0].equals(prop)){
				res = listIndex;
				break;
			}
		}
		return res;
	}
	
	/**
	 * Each record is an int count, that many UTF strings and a long offset of the next record;
	 * reading follows the offsets until it reaches −1.
	 */
	public final static List<List<String>> readSkipList(long idx, RandomAccessFile raf) throws IOException {
		List<List<String>> res = new LinkedList<List<String>>();
		while(idx != -1) {
			LinkedList<String> l = new LinkedList<String>();
			raf.seek(idx);
			int size = raf.readInt();
			for(int i = 0; i < size; i++){
				l.add(raf.readUTF());
			}
			idx = raf.readLong();
			res.add(l);			
		}
		return res;
	}
	
	/**
	 * Appends one record at the end of the file, links it to firstIdx and returns its offset as
	 * the new head. Starting from −1, a first write at offset 0 returns 0, and the next write
	 * links back to 0.
	 */
	public final static long writeSkipList(long firstIdx, RandomAccessFile raf, Collection<String> skipList) throws IOException {
		raf.seek(raf.length());
		long pointer = raf.getFilePointer();
		raf.writeInt(skipList.size());
		for (String string : skipList) {
			raf.writeUTF(string);
		}
		raf.writeLong(firstIdx);
		return pointer;
	}
	
	/**
	 * Prints the key's triples and returns its generated key: name. The support is printed as a
	 * fraction of the class's individuals, so 30 of 40 gives 0.75.
	 */
	public static String printKeyRdf(String clazz, PSet2 p, int indSize) {
		String k = "key:" + UUID.randomUUID().toString();
		// Lie la clé à sa classe
		out.println(clazz + " melinda:hasKey " + k + " .");
		// Ajoute une clé et des attributs
		out.println(k+" rdf:type melinda:Key ;");
		out.println("\t melinda:support " + ((double)p.getSupport()) / indSize + " ;");
		out.println("\t melinda:discriminability " + p.discJD() + " ;");
		StringBuffer b = new StringBuffer();
		for(String prop : p.getPredicates())
			b.append("\t melinda:property <"+prop+"> ;\n");
		// Turns the ';' that ends the last property line into '.', which closes the statement.
		b.setCharAt(b.length() - 2, '.');
		out.print(b);
		return k;
	}
	
	/**
	 * For a pseudo-key that is not a full key, prints each block of more than one individual as a
	 * list of their URIs, looked up through ind.
	 */
	public static void printExceptions(String keyURI, PSet2 k, String[] ind){
		if(k.isKey()) return;
		for(Set<Integer> s : k.getPartition()){
			if(s.size() > 1) {
				out.print(keyURI+" melinda:hasException ( ");
				for(int i : s){
					out.print("<"+ind[i]+"> ");
				}
				out.println(") .");
			}
		}
	}
}
