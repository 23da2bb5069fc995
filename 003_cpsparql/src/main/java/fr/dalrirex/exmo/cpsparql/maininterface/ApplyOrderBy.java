package fr.dalrirex.exmo.cpsparql.maininterface;

import fr.dalrirex.exmo.cpsparql.findpathprojections.Solution;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

/**
 * Sorts solutions by the ORDER BY conditions ("?v" ascending, "DESC(?v)" descending), the first
 * condition first. Numbers compare as numbers; an unbound variable comes before any value;
 * solutions that compare equal keep their order.
 */
public class ApplyOrderBy {

	private Vector solutions;

	public ApplyOrderBy(Vector solutions, final Vector orderConditions) {
		// Sorts a copy, so the caller's Vector keeps its order.
		this.solutions = new Vector(solutions);
		Collections.sort(this.solutions, new Comparator() {
			public int compare(Object o1, Object o2) {
				for (int i = 0; i < orderConditions.size(); i++) {
					String condition = (String) orderConditions.get(i);
					boolean descending = condition.startsWith("DESC(");
					// Removes "DESC(" and the closing ")", e.g. DESC(?v) gives ?v.
					String var = descending ? condition.substring(5, condition.length() - 1) : condition;
					String a = ApplyConstraint.image((Solution) o1, var), b = ApplyConstraint.image((Solution) o2, var);
					// Unbound comes first ascending; for DESC, -c puts unbound last.
					int c = a == null ? (b == null ? 0 : -1) : b == null ? 1 : ApplyConstraint.compare(a, b);
					if (c != 0)
						return descending ? -c : c;
				}
				return 0;
			}
		});
	}

	public Vector getSolutions() {
		return solutions;
	}
}
