/*
 * Collects discovered keys into one Jena model and serialises it. Each put call adds a fresh blank
 * node typed as a key, links it from the given subject, and attaches its support,
 * discriminability, properties and, for non-keys, the groups of individuals it fails to separate.
 * The model only grows, so toString can be called at any point and shows every key added so far.
 */
package fr.dalrirex.exmo.rdfkeys.renderers;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.github.jsonldjava.core.JSONLD;
import com.github.jsonldjava.core.JSONLDProcessingError;
import com.github.jsonldjava.impl.JenaRDFParser;
import com.hp.hpl.jena.rdf.model.AnonId;
import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.ResourceFactory;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.vocabulary.RDF;

import fr.dalrirex.exmo.rdfkeys.algorithm.PSet2;
import fr.dalrirex.exmo.rdfkeys.index.Index;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Set;
import java.util.UUID;

public class PSetRenderer {

	/**
	 * Shared by all put calls and never cleared; both output formats read from it.
	 */
	Model model;

	public PSetRenderer() {
		model = ModelFactory.createDefaultModel();
		model.setNsPrefix("melinda", Vocabulary.MELINDA_PREFIX);
	}

	/**
	 * Disabling AUTO_CLOSE_TARGET leaves the writer open after serialising, so the caller still
	 * owns it and can read it afterwards.
	 */
	public static void write(Writer writer, Object value)
			throws JsonGenerationException, JsonMappingException, IOException {
		ObjectMapper mapper = new ObjectMapper();
		mapper.getFactory().disable(JsonGenerator.Feature.AUTO_CLOSE_TARGET);
		mapper.writeValue(writer, value);
	}

	public void put(String subject, PSet2 ctn, Index index) {

		// create a blank node
		String bNode = "_:" + UUID.randomUUID();

		// add hasKey property
		Resource keyRessource = model.createResource(new AnonId(bNode)).addProperty(RDF.type, model.createResource(Vocabulary.MELINDA_KEY));
		// With a null subject the key node is left unattached but still keeps its type and
		// statistics.
		if (null != subject) {
			model.add(ResourceFactory.createResource(subject), Properties.MELINDA_HASKEY, keyRessource);
		}

		// add support to the key
		Literal support = ResourceFactory.createTypedLiteral(((double) ctn.getSupport()) / ctn.getClassSize());
		Statement stmt1 = ResourceFactory.createStatement(keyRessource, Properties.MELINDA_SUPPORT, support);
		model.add(stmt1);

		// add discriminability to the key
		Literal discriminability = ResourceFactory.createTypedLiteral(ctn.discJD());
		Statement stmtDiscrimiability = ResourceFactory.createStatement(keyRessource,
				Properties.MELINDA_DISCRIMINABILITY, discriminability);
		model.add(stmtDiscrimiability);

		for (String property : ctn.getPredicates()) {
			Statement stmt3 = ResourceFactory.createStatement(keyRessource, Properties.MELINDA_PROPERTY,
					ResourceFactory.createResource(property));
			model.add(stmt3);
		}

		// Each partition block with more than one individual is a group that shares values on
		// these properties; singleton blocks are skipped.
		if (!ctn.isKey()) {
			for (Set<Integer> item : ctn.getPartition()) {
				if (item.size() > 1) {
					RDFNode[] arrayOfIndividuals = new RDFNode[item.size()];
					int j = 0;
					for (int i : item) {
						// Partition members are integer ids, so the index maps each one back to
						// its subject URI.
						arrayOfIndividuals[j++] = ResourceFactory.createResource(index.getSubjectURI(i));
					}
					// Each group becomes its own hasException statement whose object is an RDF
					// list.
					model.add(keyRessource, Properties.MELINDA_HASEXCEPTION, model.createList(arrayOfIndividuals));
				}
			}
		}
	}

	public String toString(String format) {

		// A null format falls back to Turtle; any other string except "jsonld" goes straight to
		// Jena as a language name.
		if (null == format) {
			format = "TTL";
		}

		StringWriter out = new StringWriter();

		if (format.equals("jsonld")) {
			Object compact = null;
			
			JenaRDFParser parser = new JenaRDFParser();
			try {
				// If the conversion fails, the error is only printed and compact stays null, so
				// the output is the JSON literal null.
				compact = JSONLD.fromRDF(model, parser);			
			} catch (JSONLDProcessingError e) {
				e.printStackTrace();
			}
			try {
				write(out, compact);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			model.write(out, format);
		}

		return out.toString();
	}

}
