/*
 * Runs the link-rule experiments over two RDF datasets and writes tab-separated result tables to
 * the working directory. main loads the datasets and the optional owl:sameAs links into one
 * LinkruleDiscovery, which every experiment reuses. Each experiment first rebuilds the discovered
 * links by calling run or discoverLinks. The degradation runs average each group's density and
 * recall over repeated randomised discoveries. The robustness run averages precision and recall
 * against a randomly thinned reference, and the last step prints a full evaluation table.
 */
package fr.dalrirex.exmo.linkrule;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.vocabulary.OWL;

import fr.dalrirex.exmo.linkrule.eval.LinkPair;
import fr.dalrirex.exmo.linkrule.eval.LinkruleUtils;

import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EcaiExperiments {

	/**
	 * Sorting groups by their display key gives the output columns an alphabetical order that is
	 * the same every time the program runs.
	 */
	private Comparator comparator = new ToStringComparator();
	private final Model firstModel;
	private final Model secondModel;

	private LinkruleDiscovery discovery;
	
	private EcaiExperiments(Model firstModel, Model secondModel, Model sameAsLinks) {
		this.firstModel = firstModel;
		this.secondModel = secondModel;
		
		discovery = new LinkruleDiscovery();
		discovery.addLinks(LinkruleUtils.loadSameAsLinks(sameAsLinks));
	}
	
	/**
	 * mode is a bit mask: 1 removes whole instances, 2 removes single triples and 4 recodes object
	 * values, and every set bit uses the same fraction. There are always 10 levels, with fractions
	 * 0.0 to 0.9, and each level runs reps times.
	 */
	private void runDiscoveryExperiment(int mode, int fp, int ln, int rn, int reps, String name) {
		final int levels = 10;
		boolean removeInstances = (mode & 1) == 1;
		boolean removeTriples = (mode & 2) == 2;
		boolean recode = (mode & 4) == 4;
		
		try {
			Map allLinks = new HashMap();
			Map allDensities = new HashMap();
			Map allRecall = new HashMap();
			Map allPrecision = new HashMap();
			
			for (int n = 0; n < levels; n++) {
				// For example, n = 3 gives factor 0.3, so each affected subject, triple or value
				// is dropped or recoded with probability 0.3. Level 0 is the undegraded baseline.
				double factor = (n * 10) / 100d;
				for (int r = 0; r < reps; r++) {
					
					discovery.discoverLinks(firstModel, secondModel,
							(removeTriples ? factor : 0),
							(removeInstances ? factor : 0),
							(recode ? factor : 0));

					// Each call builds new LinkGroup objects, but equality compares only predicate
					// pairs, so the same rule found in different runs hits the same map entries.
					for (Iterator iterator = discovery.getLinkGroups().iterator(); iterator.hasNext();) {
						LinkGroup link = (LinkGroup) iterator.next();
						
						int[] totalLinks = (int[]) allLinks.get(link);
						double[] totalDensities = (double[]) allDensities.get(link);
						double[] totalRecalls = (double[]) allRecall.get(link);
						double[] totalPrecision = (double[]) allPrecision.get(link);
						// The four arrays are always created together, so checking one of them is
						// enough. A rule seen for the first time gets zeroed arrays for all
						// levels.
						if (totalLinks == null) {
							allLinks.put(link, totalLinks = new int[levels]);
							allDensities.put(link, totalDensities = new double[levels]);
							allRecall.put(link, totalRecalls = new double[levels]);
							allPrecision.put(link, totalPrecision = new double[levels]);
						}
						// This counts the runs at this level that produced the group and is the
						// divisor below, so runs without the group do not pull its average down.
						totalLinks[n] += 1;
						totalDensities[n] += link.getDensity();
						totalRecalls[n] += link.getRecall();
						totalPrecision[n] += link.getPrecision();
					}
				}
			}
			
			// disc_ receives the mean density and cov_ the mean recall. The PrintStream
			// constructor can throw the checked FileNotFoundException, which the catch rethrows.
			PrintStream df = new PrintStream(new File("disc_" + name + ".dat"));
			PrintStream rf = new PrintStream(new File("cov_" + name + ".dat"));
			df.print("links");
			rf.print("links");
			
			ArrayList keys = new ArrayList(allLinks.keySet());
			Collections.sort(keys, this.comparator);
			
			for (Iterator iterator = keys.iterator(); iterator.hasNext();) {
				LinkGroup link = (LinkGroup) iterator.next();
				
				df.print("\t" + link);
				rf.print("\t" + link);
			}
			
			for (int n = 0; n < levels; n++) {				
				String perc = String.valueOf(n * 10);
				
				df.println();
				rf.println();
				
				df.print(perc);
				rf.print(perc);
				
				for (Iterator iterator = keys.iterator(); iterator.hasNext();) {
					LinkGroup link = (LinkGroup) iterator.next();
					
					// A zero count means no run at this level produced the group, so there is
					// nothing to average and NaN is written.
					if (((int[]) allLinks.get(link))[n] > 0) {
						df.print("\t" + (((double[]) allDensities.get(link))[n] / ((int[]) allLinks.get(link))[n]));
						rf.print("\t" + (((double[]) allRecall.get(link))[n] / ((int[]) allLinks.get(link))[n]));
					} else {
						df.print("\tNaN");
						rf.print("\tNaN");
					}
				}
			}
			df.close();
			rf.close();
		} catch (Throwable e) {
			// sneakyThrow never returns; writing throw lets the compiler see that the catch ends
			// the method.
			throw sneakyThrow(e);
		}
	}
	
	/**
	 * The groups come from one undegraded discovery. Only the reference varies: there are rn
	 * levels at fractions 0, 0.1, 0.2 and so on, with reps random thinnings per level, so every
	 * level has the same columns.
	 */
	private void runPrecisionRecallExperiment(int fp, int ln, int rn, int reps, String name, Model refLinks) {
		try {
			
			Map qp = new HashMap();
			Map qi = new HashMap();
			Map qpc = new HashMap();
			Map qpi = new HashMap();
			
			discovery.run(firstModel, secondModel);
			
			ArrayList keys = new ArrayList(discovery.getLinkGroups());
			Collections.sort(keys, this.comparator);
			
			for (Iterator iterator = keys.iterator(); iterator.hasNext();) {
				LinkGroup link = (LinkGroup) iterator.next();
				qp.put(link, new double[rn]);
				qi.put(link, new int[rn]);
				qpc.put(link, new double[rn]);
				qpi.put(link, new int[rn]);
			}
			
			List allLinks = LinkruleUtils.loadSameAsLinks(refLinks);
			
			for (int n = 0; n < rn; n++) {
				double factor = (n * 10) / 100d;
				for (int r = 0; r < reps; r++) {
					// Each repetition works on a fresh copy, so it removes its own random fraction
					// from the full reference.
					ArrayList scenarioLinks = new ArrayList(allLinks);
					
					LinkruleUtils.removeRandomFraction(scenarioLinks, factor);

					// buildIndex must come before computeMetrics, which reads its maps and link
					// count and replaces each group's judgment sets.
					discovery.buildIndex(scenarioLinks);
					discovery.computeMetrics(keys);
					
					for (Iterator iterator = keys.iterator(); iterator.hasNext();) {
						LinkGroup group = (LinkGroup) iterator.next();
						// 0/0 in double arithmetic gives NaN, so a group whose pairs are all
						// unjudged adds nothing to the mean rather than a zero.
						double precision = (double) group.correctLinks.size() / (group.correctLinks.size() + group.wrongLinks.size());
						if (!Double.isNaN(precision)) {
							((double[]) qp.get(group))[n] += precision;
							((int[]) qi.get(group))[n] += 1;
						}
						// If the thinned reference is empty and nothing is correct, this is NaN
						// and is skipped.
						double recall = (double) group.correctLinks.size() / (group.totalLinkCount);
						if (!Double.isNaN(recall)) {
							((double[]) qpc.get(group))[n] += recall;
							((int[]) qpi.get(group))[n] += 1;
						}
					}
				}
			}
			
			PrintStream pf = new PrintStream(new File("prec_" + name + ".dat"));
			PrintStream rf = new PrintStream(new File("rec_" + name + ".dat"));

			pf.print("links");
			rf.print("links");
			
			for (Iterator iterator = keys.iterator(); iterator.hasNext();) {
				LinkGroup link = (LinkGroup) iterator.next();
				
				pf.print("\t" + link);
				rf.print("\t" + link);
			}
			
			for (int n = 0; n < rn; n++) {				
				String perc = String.valueOf(n * 10);
				
				pf.println();
				rf.println();
				
				pf.print(perc);
				rf.print(perc);
				
				for (Iterator iterator = keys.iterator(); iterator.hasNext();) {
					LinkGroup link = (LinkGroup) iterator.next();
					
					// A double divided by an int zero gives NaN or infinity instead of throwing.
					// The checks below turn levels with no usable repetition into NaN.
					double prec = ((double[]) qp.get(link))[n] / ((int[]) qi.get(link))[n];
					double rec = ((double[]) qpc.get(link))[n] / ((int[]) qpi.get(link))[n];
					
					if (((int[]) qi.get(link))[n] == 0) {
						prec = Double.NaN;
					}
					if (((int[]) qpi.get(link))[n] == 0) {
						rec = Double.NaN;
					}
					
					pf.print("\t" + prec);
					rf.print("\t" + rec);
				}
			}
			pf.close();
			rf.close();
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}
	
	private void writeSameAsTable(String name, Model refLinks) {		
		try {
			PrintStream f = new PrintStream(new File(name));
		
			discovery.run(firstModel, secondModel);
			
			Collection linkGroups = discovery.getLinkGroups();
			
			Set allLinks = new HashSet();
			for (StmtIterator iterator = refLinks.listStatements(null, OWL.sameAs, (RDFNode) null); iterator.hasNext();) {
				Statement stmt = iterator.next();
				// Reference pairs are numbered with discovery's URI index, so they can be compared
				// with the groups' instance pairs. Each sameAs object must be a resource for
				// asResource.
				LinkPair pair = new LinkPair(discovery.uris.indexOf(stmt.getSubject().getURI()), discovery.uris.indexOf(stmt.getObject().asResource().getURI()));
				allLinks.add(pair);
			}
			
			LinkruleUtils.printEvaluationTable(linkGroups, allLinks, f);
			f.close();
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}
	
	/**
	 * The arguments are the first dataset, the second dataset, the reference sameAs links, and
	 * optionally sameAs links between object values. The reference model is read only after the
	 * degradation runs, which do not use it.
	 */
	public static void main(String[] args) {
		if (args.length < 3) {
			System.err.println("USAGE: java " + EcaiExperiments.class.getName() + " ds1_file ds2_file owlSameAsRef [objectowlsamelinks]");
			return;
		}
		Model sameAsLinks = ModelFactory.createDefaultModel();
		if (args.length >= 4) {
			sameAsLinks.read(args[3]);
		}
		Model firstModel = ModelFactory.createDefaultModel();
		firstModel.read(args[0]);
		Model secondModel = ModelFactory.createDefaultModel();
		secondModel.read(args[1]);
		
		EcaiExperiments experiments = new EcaiExperiments(firstModel, secondModel, sameAsLinks);
		
		experiments.runDiscoveryExperiment(1, 0, 100, 10, 10, "instancerem");
		
		experiments.runDiscoveryExperiment(2, 0, 100, 10, 10, "triplerem");
		
		experiments.runDiscoveryExperiment(4, 0, 100, 10, 10, "scrambling");
		
		Model refLinks = ModelFactory.createDefaultModel();
		refLinks.read(args[2]);
		
		experiments.runPrecisionRecallExperiment(0, 100, 10, 10, "robustness", refLinks);
		
		experiments.writeSameAsTable("table_prec_rec.txt", refLinks);
	}

	// rethrows any throwable unchanged without having to declare it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
