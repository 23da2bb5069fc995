/*
 * Finds candidate link rules between two RDF models. A rule is a set of predicate pairs whose
 * objects share a value, grouped by the instance pairs they connect. discoverLinks indexes each
 * model as value to (subject, predicate) pairs, optionally degrading it, and keeps only values
 * found in both. getLinkGroups turns those shared values into LinkGroup objects, while buildIndex
 * and computeMetrics judge them against reference links. Subjects, values and reference URIs are
 * all numbered through uris.
 */
package fr.dalrirex.exmo.linkrule;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;

import fr.dalrirex.exmo.linkrule.eval.LinkPair;
import fr.dalrirex.exmo.linkrule.eval.LinkruleUtils;
import fr.dalrirex.exmo.linkrule.eval.SetMultiMap;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class LinkruleDiscovery {

	LinkruleUtils uris = new LinkruleUtils();
	private LinkruleUtils predicates = new LinkruleUtils();
	
	private int linkCount = 0;
	
	private SetMultiMap objectsBySubject;
	private SetMultiMap subjectsByObject;
	
	private SetMultiMap sourceLinks;
	private SetMultiMap targetLinks;
	
	private Set sourceNodes;
	private Set targetNodes;

	public LinkruleDiscovery() {
	}
	
	/**
	 * Each sameAs pair is registered in both directions before the map is handed to the URI index.
	 */
	public final void addLinks(Iterable links) {
		SetMultiMap equivalents = new SetMultiMap();
		for (Iterator iterator = links.iterator(); iterator.hasNext();) {
			LinkPair entry = (LinkPair) iterator.next();
			
			equivalents.addValue(entry.a, entry.b);
			equivalents.addValue(entry.b, entry.a);
		}
		
		uris.setEquivalents(equivalents);
	}
	
	/**
	 * Both lookup maps are rebuilt from reference pairs whose ends are URI strings. linkCount
	 * counts every entry, duplicates included.
	 */
	public final void buildIndex(Iterable links) {
		objectsBySubject = new SetMultiMap();
		subjectsByObject = new SetMultiMap();
		
		this.linkCount = 0;
		
		for (Iterator iterator = links.iterator(); iterator.hasNext();) {
			LinkPair entry = (LinkPair) iterator.next();
			
			int s = uris.indexOf((String) entry.a);
			int o = uris.indexOf((String) entry.b);

			objectsBySubject.addValue(s, o);
			subjectsByObject.addValue(o, s);
			
			linkCount += 1;
		}
	}
	
	public final void run(Model dbpedia, Model wikipedia) {
		discoverLinks(dbpedia, wikipedia, 0, 0, 0);
	}
	
	
	public final void discoverLinks(Model modelA, Model modelB, double tripleRemoval, double instanceRemoval, double recoding) {
		this.sourceNodes = new HashSet();
		this.targetNodes = new HashSet();
		
		sourceLinks = collectLinks(modelA, sourceNodes, null, tripleRemoval, instanceRemoval, recoding);
		// Passing the first model's values as a filter makes the second model record only values
		// that the first one has.
		targetLinks = collectLinks(modelB, targetNodes, sourceLinks.keySet(), tripleRemoval, instanceRemoval, recoding);
		
		//find intersection
		for (Iterator iterator = sourceLinks.entrySet().iterator(); iterator.hasNext();) {
			Map.Entry entry = (Map.Entry) iterator.next();
			// After pruning, both maps have the same keys, so the lookup in getLinkGroups always
			// finds a source set.
			if (!targetLinks.containsKey(entry.getKey())) {
				iterator.remove();
			}
		}
	}
	
	/**
	 * Returns a map from value index to a set of (subject index, predicate index) pairs. nodes
	 * receives every subject with a kept triple, even when its value is filtered out, and these
	 * counts become the recall denominators.
	 */
	private SetMultiMap collectLinks(Model m, Set nodes, Set allowedValues, double tripleRemoval, double instanceRemoval, double recoding) {
		
		Map recodingMap = new HashMap();
		Map removalMap = new HashMap();
		
		SetMultiMap values = new SetMultiMap();
		for (StmtIterator iterator = m.listStatements(); iterator.hasNext();) {
			Statement stmt = iterator.next();
			
			String uri = stmt.getSubject().getURI();
			// one removal decision per subject, so whole instances disappear
			boolean remove;
			if (instanceRemoval == 0) {
				remove = false;
			} else {
				Boolean removed = (Boolean) removalMap.get(uri);
				if (removed == null) {
					// 1 - Math.random() lies in (0, 1], so a subject is removed with probability
					// instanceRemoval, and a value of 1.0 removes every subject.
					removed = Boolean.valueOf(1.0 - Math.random() <= instanceRemoval);
					removalMap.put(uri, removed);
				}
				remove = removed.booleanValue();
			}
			if (!remove) {
				if (tripleRemoval == 0 || 1.0 - Math.random() > tripleRemoval) {
					// Literals are lowercased so values match regardless of case; a blank node
					// has no URI and gives its label.
					String value = stmt.getObject().isLiteral()
						? stmt.getObject().asLiteral().getLexicalForm().toLowerCase()
						: stmt.getObject().asNode().toString();
					//recoding
					if (recoding != 0) {
						// The map is local to this call, so each model recodes on its own. A value
						// replaced by a UUID in one model no longer matches the other, while
						// within one model the same value is always recoded the same way.
						String recoded = (String) recodingMap.get(value);
						if (recoded == null) {
							recoded = (1.0 - Math.random() <= recoding) ? UUID.randomUUID().toString() : value;
							recodingMap.put(value, recoded);
						}
						value = recoded;
					}
					
					int vindex = uris.indexOf(value);
					int uindex = uris.indexOf(stmt.getSubject().getURI());
					
					nodes.add(uindex);
					
					if (allowedValues == null || allowedValues.contains(vindex)) {
						int pindex = predicates.indexOf(stmt.getPredicate().getURI());
						
						values.addValue(vindex, new LinkPair(uindex, pindex));
					}
				}
			}
		}
		
		return values;
	}
	
	/**
	 * Requires discoverLinks first. For each shared value, every (subject, predicate) of the first
	 * model crossed with every one of the second yields an instance pair and a predicate pair.
	 * forks thus collects, for each instance pair, all predicate pairs that agree on some value.
	 */
	public final Collection getLinkGroups() {
		
		SetMultiMap forks = new SetMultiMap();
		for (Iterator iterator = targetLinks.entrySet().iterator(); iterator.hasNext();) {
			Map.Entry entry = (Map.Entry) iterator.next();
			
			Set source = (Set) sourceLinks.get(entry.getKey());
			Set target = (Set) entry.getValue();
			
			for (Iterator iterator2 = source.iterator(); iterator2.hasNext();) {
				LinkPair src = (LinkPair) iterator2.next();
				for (Iterator iterator3 = target.iterator(); iterator3.hasNext();) {
					LinkPair tgt = (LinkPair) iterator3.next();
					
					forks.addValue(new LinkPair(src.a, tgt.a), new LinkPair(src.b, tgt.b));
				}
			}
		}
		
		// Instance pairs with an identical predicate-pair set share one group, keyed by that set.
		Map linkGroups = new HashMap();
		for (Iterator iterator = forks.entrySet().iterator(); iterator.hasNext();) {
			Map.Entry entry = (Map.Entry) iterator.next();
			LinkGroup group = (LinkGroup) linkGroups.get(entry.getValue());
			if (group == null) {
				linkGroups.put(entry.getValue(), group = new LinkGroup((Set) entry.getValue(), predicates.getNames(), this.sourceNodes.size(), this.targetNodes.size()));
			}
			group.addLink((LinkPair)entry.getKey());
		}
		
		// A group also takes the exact pairs of every superset rule, because those pairs satisfy
		// it too. Pairs of {(p,q),(r,s)} count for {(p,q)}. Only allLinks grows and only linkSet
		// is read, so loop order does not matter.
		for (Iterator iterator = linkGroups.values().iterator(); iterator.hasNext();) {
			LinkGroup linkGroup = (LinkGroup) iterator.next();
			for (Iterator iterator2 = linkGroups.values().iterator(); iterator2.hasNext();) {
				LinkGroup linkGroup2 = (LinkGroup) iterator2.next();
				if (linkGroup != linkGroup2 && linkGroup2.links.containsAll(linkGroup.links)) {
					linkGroup.addLinks(linkGroup2.getCorrectLinks());
				}
			}
		}
		
		return linkGroups.values();
	}
	
	/**
	 * Needs buildIndex first. A pair is unjudged when neither end appears in the reference,
	 * correct when the reference links its subject to this object, and wrong otherwise.
	 */
	public final Collection computeMetrics(Collection lgs) {
		for (Iterator iterator = lgs.iterator(); iterator.hasNext();) {
			LinkGroup link = (LinkGroup) iterator.next();
			link.totalLinkCount = linkCount;
			link.correctLinks = new HashSet();
			link.wrongLinks = new HashSet();
			link.unjudgedLinks = new HashSet();
			
			for (Iterator iterator1 = link.getAllLinks().iterator(); iterator1.hasNext();) {
				LinkPair pair = (LinkPair) iterator1.next();
				
				Set s1 = (Set) objectsBySubject.get(pair.a);
				Set s2 = (Set) subjectsByObject.get(pair.b);
			
				if (s1 == null && s2 == null) {
					link.unjudgedLinks.add(pair);
				} else if (s1 != null && s1.contains(pair.b)) {
					link.correctLinks.add(pair);
				} else {
					link.wrongLinks.add(pair);
				}
			}
		}
		
		return lgs;
	}
	
	/**
	 * Prints the rules found between two datasets, optionally using sameAs links between values.
	 */
	public static void main(String[] args) {
		if (args.length < 2) {
			System.err.println("USAGE: java " + LinkruleDiscovery.class.getName() + " ds1_file ds2_file [objectowlsamelinks]");
			return;
		}
		Model sameAsLinks = ModelFactory.createDefaultModel();
		if (args.length >= 3) {
			sameAsLinks.read(args[2]);
		}
		Model firstModel = ModelFactory.createDefaultModel();
		firstModel.read(args[0]);
		Model secondModel = ModelFactory.createDefaultModel();
		secondModel.read(args[1]);
		
		LinkruleDiscovery discovery = new LinkruleDiscovery();
		discovery.addLinks(LinkruleUtils.loadSameAsLinks(sameAsLinks));
		discovery.run(firstModel, secondModel);
		
		Collection linkGroups = discovery.getLinkGroups();
		
		LinkruleUtils.printLinkrules(linkGroups, System.out);
	}
}
