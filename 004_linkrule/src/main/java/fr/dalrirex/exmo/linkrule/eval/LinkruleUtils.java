/*
 * Assigns integer ids 0, 1, 2... to names, giving a name the id of an already known equivalent
 * from a SetMultiMap. Static helpers thin a list at random, read owl:sameAs pairs from a Jena
 * model, and print LinkGroup scores as LaTeX rows or tab-separated text. getNames inverts the ids
 * into an array indexed by id.
 */
package fr.dalrirex.exmo.linkrule.eval;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.vocabulary.OWL;

import fr.dalrirex.exmo.linkrule.LinkGroup;

import java.io.PrintStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LinkruleUtils
{
	private int nextId = 0;
	private final Map ids = new HashMap();
	private SetMultiMap equivalents = null;
	private String names[];

	public final void setEquivalents(SetMultiMap equivalents)
	{
		this.equivalents = equivalents;
	}

	/**
	 * An unknown name whose equivalent already has an id gets that id without being stored itself,
	 * so later calls repeat the lookup. Otherwise it takes nextId, and names is dropped so
	 * getNames rebuilds it one slot larger.
	 */
	public final int indexOf(String name)
	{
		Integer id = (Integer) ids.get(name);
		// reuse the id of an already known equivalent name
		if (id == null && equivalents != null && equivalents.containsKey(name))
		{
			for (String altname : (Set<String>)equivalents.get(name))
			{
				id = (Integer) ids.get(altname);
				if (id != null) break;
			}
		}
		if (id == null)
		{
			ids.put(name, id = new Integer(nextId++));
			names = null;
		}
		return id;
	}

	public final String[] getNames()
	{
		if (names == null)
			names = new String[ids.size()];
		for (Object entry : ids.entrySet())
		{
			Map.Entry<String, Integer> tmp = (Map.Entry<String, Integer>) entry;
			names[tmp.getValue().intValue()] = tmp.getKey();
		}
		return names;
	}

	/**
	 * Shuffles the list in place, then removes each element independently with probability
	 * fraction, since 1.0 - Math.random() lies in (0, 1]. Fraction 0 keeps all, 1 removes all, and
	 * 0.25 removes about a quarter.
	 */
	public static void removeRandomFraction(List list, double fraction)
	{
		Collections.shuffle(list);
		Iterator it = list.iterator();
		while (it.hasNext())
		{
			it.next();
			if (1.0 - Math.random() <= fraction)
				it.remove();
		}
	}

	public static List loadSameAsLinks(Model model)
	{
		List links = new ArrayList();
		Iterator it = model.listStatements(null, OWL.sameAs, (RDFNode)null);
		while (it.hasNext())
		{
			Statement st = (Statement) it.next();
			links.add(new LinkPair(
				st.getSubject().getURI(),
				st.getObject().asResource().getURI()));
		}
		return links;
	}

	public static void printEvaluationTable(Collection groups, Set reference,
										PrintStream pout)
	{
		pout.println("\\hline \\textbf{Linkrule} & \\textbf{disc} & " +
			"\\textbf{cov} & \\textbf{specificity} & \\textbf{precision} & \\textbf{recall} \\\\ \\hline ");
		for (Object entry : groups)
		{
			LinkGroup group = (LinkGroup) entry;

			Set common = new HashSet(reference);
			common.retainAll(group.getAllLinks());
			// Example: 10 reference links and a group of 4 links, 3 of them in the reference, give
			// precision 0.75 and recall 0.3.
			double precision = (double) common.size() / group.getAllLinks().size();
			double recall = (double) common.size() / reference.size();

			DecimalFormat nf = new DecimalFormat("#.###");
			// CEILING rounds up at the third decimal, so 0.3331 prints as 0.334.
			nf.setRoundingMode(java.math.RoundingMode.CEILING);
			pout.print(group.toString());
			pout.println("&" + nf.format(group.getDensity())
				+ "&" + nf.format(group.getRecall())
				+ "&" + nf.format(group.getPrecision())
				+ "&" + nf.format(precision)
				+ "&" + nf.format(recall)
				+ " \\\\ \\hline");
		}
	}

	public static void printLinkrules(Collection groups, PrintStream pout)
	{
		// The header has no newline and each row starts with one, so the output ends without a
		// trailing newline.
		pout.print("linkrules\t#instances\tdiscriminability\tcoverage\th-mean");
		for (Object entry : groups)
		{
			LinkGroup group = (LinkGroup) entry;
			pout.println();
			pout.print(group + "\t" + group.size()
				+ "\t" + group.getDensity()
				+ "\t" + group.getRecall()
				+ "\t" + group.getFMeasure());
		}
	}
}
