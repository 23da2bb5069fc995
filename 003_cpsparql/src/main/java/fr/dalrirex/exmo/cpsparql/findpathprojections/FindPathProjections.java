package fr.dalrirex.exmo.cpsparql.findpathprojections;

import fr.dalrirex.exmo.cpsparql.automate.PathSolution;
import fr.dalrirex.exmo.cpsparql.automate.SolvUniversalRPQ;

import java.util.Vector;

/**
 * Finds every way the triples of a graph pattern H match the graph G. The triples are matched
 * one after another, each with SolvUniversalRPQ: its predicate is the path expression, it starts
 * at the node of a constant or bound subject (at every node for an unbound one), and a variable
 * object is bound to the node where the path ends. The bindings of one triple are carried to
 * the next. The solutions of the patterns of H's CONSTRAINT declarations are computed first;
 * they are the mappings the constraints test.
 */
public class FindPathProjections {

	private Graph H;
	private MultiGraph G;

	public FindPathProjections(Graph H, MultiGraph G) {
		this.H = H;
		this.G = G;
	}

	/**
	 * An underscore also counts, so blank nodes such as _:b act as variables; an empty term throws
	 * on charAt(0).
	 */
	private static boolean variable(String term) {
		char c = term.charAt(0);
		return c == '?' || c == '$' || c == '_';
	}

	/**
	 * The first binding of var, or null when lambda has none.
	 */
	private static VarImage image(Vector lambda, String var) {
		for (int i = 0; i < lambda.size(); i++)
			if (((VarImage) lambda.get(i)).getVar().equals(var))
				return (VarImage) lambda.get(i);
		return null;
	}

	/** @return a Solution for each match of H */
	public Vector Solutions() {
		Vector cREMappings = new Vector();
		// Each constraint pattern is solved against the same G, so its own constraint patterns are
		// solved before it.
		for (int k = 0; k < H.getConstraintPatterns().size(); k++)
			cREMappings.add(new FindPathProjections((Graph) H.getConstraintPatterns().get(k), G).Solutions());

		Vector lambdas = new Vector();
		// One empty binding list to start from; a triple that matches nothing empties lambdas, and
		// then the result.
		lambdas.add(new Vector());
		for (int i = 0; i < H.size(); i++) {
			Triple triple = H.TripleAt(i, 0);
			String subject = triple.getSubject(), object = triple.getobject();
			Vector matched = new Vector();
			for (int l = 0; l < lambdas.size(); l++) {
				Vector lambda = (Vector) lambdas.get(l);
				VarImage bound = variable(subject) ? image(lambda, subject) : null;
				int node = -1;
				if (!variable(subject) || bound != null) {
					node = G.contain(bound != null ? bound.getImage() : subject);
					// A constant or bound subject that is not in G cannot match, so this binding
					// list is dropped.
					if (node < 0)
						continue;
				}
				Vector paths = new SolvUniversalRPQ(subject, node, triple.getPredicate(), object, lambda, G, false, cREMappings).getSolutions();
				for (int p = 0; p < paths.size(); p++) {
					PathSolution path = (PathSolution) paths.get(p);
					// A copy, so adding the object's binding leaves the path's own list unchanged.
					Vector next = new Vector(path.getLambda());
					// An object already bound keeps its binding; only a new variable is bound to
					// the end node.
					if (variable(object) && image(next, object) == null)
						next.add(new VarImage(object, G.getNode(path.getEndPoint()).getLabel(), path.getEndPoint()));
					matched.add(next);
				}
			}
			lambdas = matched;
		}

		Vector solutions = new Vector();
		for (int l = 0; l < lambdas.size(); l++) {
			Vector lambda = (Vector) lambdas.get(l);
			Solution solution = new Solution();
			for (int v = 0; v < lambda.size(); v++) {
				solution.getConcepts().add(((VarImage) lambda.get(v)).getVar());
				solution.getImages().add(((VarImage) lambda.get(v)).getImage());
			}
			solutions.add(solution);
		}
		return solutions;
	}
}
