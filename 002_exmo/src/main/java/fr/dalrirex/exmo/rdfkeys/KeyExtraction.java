package fr.dalrirex.exmo.rdfkeys;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;

import fr.dalrirex.exmo.rdfkeys.algorithm.DiscFilter;
import fr.dalrirex.exmo.rdfkeys.algorithm.KeyAlgorithm;
import fr.dalrirex.exmo.rdfkeys.algorithm.PSet2;
import fr.dalrirex.exmo.rdfkeys.algorithm.SupportFilter;
import fr.dalrirex.exmo.rdfkeys.index.Index;
import fr.dalrirex.exmo.rdfkeys.index.POSIndex;
import fr.dalrirex.exmo.rdfkeys.index.PSOIndex;
import fr.dalrirex.exmo.rdfkeys.renderers.PSetRenderer;
import fr.dalrirex.exmo.rdfkeys.server.PythonCallback;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.jena.riot.RDFDataMgr;

/**
 * Computes the keys of an RDF file: its triples go into an index, the psets of each class are
 * mined with {@link KeyAlgorithm}, and the selected keys are rendered with {@link PSetRenderer}.
 */
public class KeyExtraction {

	/**
	 * @param callback when not null, receives the keys with extractionPk
	 * @param filePath the RDF file, in a syntax Jena recognises by its extension
	 * @param keyType "simple" (individuals sharing one value) or "forall" (individuals with the
	 *        same set of values)
	 * @param undefined individuals with no value for a predicate form one more set of its pset
	 * @param rdfTypes the classes to compute keys for; none computes keys over all individuals
	 * @param rdfProperties when not empty, only these predicates are considered
	 * @param eachTypes computes keys for every class of the file
	 * @param outputFile when there is no callback, the file the keys are written to; null prints
	 *        them
	 * @param format a Jena format, Turtle when null, or "jsonld"
	 */
	public static void extract(PythonCallback callback, String filePath, String keyType, double supportThreshold, double discriminabilityThreshold, boolean undefined, Set<String> rdfTypes, Set<String> rdfProperties, boolean eachTypes, String outputFile, int extractionPk, String format) throws IOException {
		Model model = RDFDataMgr.loadModel(filePath);
		// Only "forall" selects the PSO index; any other keyType, null included, uses POS.
		Index index = "forall".equals(keyType) ? new PSOIndex() : new POSIndex();
		for (StmtIterator it = model.listStatements(); it.hasNext();) {
			Statement st = it.next();
			// Subjects and objects are keyed by their Jena toString form, predicates by URI.
			index.addTriple(st.getSubject().toString(), st.getPredicate().getURI(), st.getObject().toString());
		}
		// Closed once its triples are in the index; everything after reads the index only.
		model.close();

		// A single null type means all individuals, owned by no class.
		Iterable<String> types = Collections.singleton(null);
		if (eachTypes) {
			// eachTypes takes precedence over rdfTypes.
			types = new ArrayList<String>(index.getTypes());
		} else if (rdfTypes != null && !rdfTypes.isEmpty()) {
			types = rdfTypes;
		}

		PSetRenderer renderer = new PSetRenderer();
		for (String type : types) {
			List<PSet2> psets = index.getPsets(type, undefined);
			if (rdfProperties != null && !rdfProperties.isEmpty()) {
				for (Iterator<PSet2> it = psets.iterator(); it.hasNext();) {
					// Psets whose last predicate is not listed are dropped before mining, so the
					// filters never see them.
					if (!rdfProperties.contains(it.next().getLastPredicate())) it.remove();
				}
			}
			// A type left with no pset is skipped; psets.get(0) below needs at least one.
			if (psets.isEmpty()) continue;
			KeyAlgorithm algorithm = new KeyAlgorithm(psets, new DiscFilter(discriminabilityThreshold),
					new SupportFilter(supportThreshold, psets.get(0).getClassSize()));
			for (PSet2 key : algorithm.getSelectedPseudoKeys()) {
				// Keys of every type collect in one renderer, so a single output holds them all.
				renderer.put(type, key, index);
			}
		}

		String keys = renderer.toString(format);
		// A callback wins over outputFile; the keys are printed only when neither is given.
		if (callback != null) {
			callback.save_keys(extractionPk, keys);
		} else if (outputFile != null) {
			// FileWriter replaces any earlier content of the file.
			Writer writer = new FileWriter(outputFile);
			writer.write(keys);
			writer.close();
		} else {
			System.out.println(keys);
		}
	}
}
