package fr.dalrirex.exmo.cpsparql.automate;

import fr.dalrirex.exmo.cpsparql.findpathprojections.Edge;
import fr.dalrirex.exmo.cpsparql.findpathprojections.MultiGraph;
import fr.dalrirex.exmo.cpsparql.findpathprojections.Node;
import fr.dalrirex.exmo.cpsparql.findpathprojections.Solution;
import fr.dalrirex.exmo.cpsparql.findpathprojections.VarImage;

import java.util.Hashtable;
import java.util.Vector;

public class SolvUniversalRPQ{

	/**
	 * RNew[node][state] holds every triple already taken from the work queue W for that node and
	 * automaton state. contain() checks it before queuing a new edge step, so a cycle in the graph
	 * does not grow W forever unless the bindings differ.
	 */
	private Vector RNew[][];

	private Vector R, W;

	/** An accumulator for the solutions */
	private Vector solutions; 

	private Vector E;

	private Automate A;

	private int maxStates, maxConcepts;

	private MultiGraph G;

	private Vector AftU[];

	private Integer AU[][];

	private Vector markVector, tempLambda, cREMappings;

	private PathSolution pathS;

	private String GraphG, visitedNode;

	private int finalState;

	/** Constructor
	 * builds the automaton of E and looks for the paths of G1 matching it
	 */
	public SolvUniversalRPQ (String X, int node, String E, String Y, Vector lambda, MultiGraph G1, boolean simplePaths, Vector cREMappings) {

		// Two spaces make the charAt(0) test on pathVar safe and false when no path variable is
		// given. For "??p a/b", pathVar is "??p" and E keeps its leading space, " a/b".
		String pathVar = "  ";

		//check if we have a path variable
		if (E.charAt(0) == '?' && E.charAt(1) == '?'){

			pathVar = E.substring(0, E.indexOf( ' '));

			E = E.substring(E.indexOf( ' '));

		}

		initialization(E, G1, cREMappings);

		if(node>=0){ //the starting node of the paths is given

			startFindPaths2(node, E, Y, lambda, simplePaths, pathVar);

		}else{

			startFindPaths(node, X, E, Y, lambda, simplePaths, pathVar);

		}

	}

	/**
	 * invokes find starting from X; if X is a variable without an image in lambda,
	 * iterates over each node in the graph G
	 **/
	public void startFindPaths(int n, String X, String E, String Y, Vector globalLambda, boolean simplePaths, String pathVar){

		solutions = new Vector();

		pathS = new PathSolution();

		int s0 = A.getStartState();

		Vector visited = initializeVisited();

		if (X.charAt(0) == '?' || X.charAt(0) == '$' || X.charAt(0) == '_' ){

			int location = hasImage(globalLambda, X);

			if (location >= 0){

				VarImage vi = (VarImage)globalLambda.get(location);

				if (simplePaths){

					findSimplePaths(vi.getIndex(), vi.getIndex(), s0, globalLambda, Y, visited, pathVar);

				}else{

					find(vi.getIndex(), vi.getIndex(), s0, globalLambda, Y, pathVar);

				}

			}else{

				// For an unbound start variable, every graph node is tried as the start. Each try
				// gets its own copy of lambda binding X to that node, plus a fresh visited table.
				for(int k=0; k<G.getNodes().size(); k++){

					Vector tlambda = new Vector(globalLambda);

					Node node = G.getNode(k);

					VarImage vi = new VarImage(X, node.getLabel(), k);

					tlambda.add(vi);

					visited = initializeVisited();

					if (simplePaths){

						findSimplePaths(k, k, s0, tlambda, Y, visited, pathVar);

					}else{

						find(k, k, s0, tlambda, Y, pathVar);

					}

				}

			}

		}else{

			int index = G.contain(X); //For a URI X, index is the index of X in G

			visited = initializeVisited();

			if (simplePaths){

				findSimplePaths(index, index, s0, globalLambda, Y, visited, pathVar);

			}else{

				find(index, index, s0, globalLambda, Y, pathVar);

			}

		}

	}

	/**
	 * invokes find,
	 * does not iterate over all nodes in the graph, but gets starting node of a path from a constraint
	 **/
	public void startFindPaths2(int node, String E, String Y, Vector globalLambda, boolean simplePaths, String pathVar){

		solutions = new Vector();

		pathS = new PathSolution();

		int s0 = A.getStartState();

		Vector visited = initializeVisited();

		if (simplePaths){

			//for simple paths!

			findSimplePaths(node, node, s0, globalLambda, Y, visited, pathVar);

		}else{

			find(node, node, s0, globalLambda, Y, pathVar);

		}

	}

	/**
	 * The controller of the evaluation process, finds among other things, URIs satisfying RPQs
	 * */
	public void find(int v0, int v, int s0, Vector gLambda, String Y, String pathVar){

		R = new Vector();

		W = new Vector();

		String constraint = "";

		Vector visitedNodes = new Vector(), constraintDelimiters = new Vector();

		String path = "";

		Node node = G.getNode(v0);

		Transition tran = new Transition();

		Vector tempLambda = new Vector(gLambda);

		for (int i=0; i < AftU[s0].size(); i++){

			visitedNodes = new Vector();

			constraintDelimiters = new Vector();

			int transIndex = AU[s0][i].intValue();

			tran = A.TransitionAt(transIndex);

			boolean inverse = false;

			Vector edges = null;

			// A '-' symbol follows incoming edges. Its path text puts the reached node first,
			// keeping the edge's own direction.
			if (tran.getSymbolState().charAt(0) == '-'){

				edges = node.getInEdges();

				inverse = true;

			}else{

				edges = node.getEdges();

				inverse = false;

			}

			// A '{' transition consumes no edge. It pushes the marker -1 and the start node into
			// visitedNodes and records the start node's position in constraintDelimiters, so the
			// matching '}' can find where its node set starts; ']' leaves the start node out.
			if (tran.getSymbolState().charAt(0) == '{'){

				visitedNodes.add(new Integer(-1));

				visitedNodes.add(new Integer(v));

				constraintDelimiters.add(new Integer(visitedNodes.size()-1));

				W.add(new Triple(v, tran.gettoState(), tempLambda, visitedNodes, constraintDelimiters, path));

			}else if(tran.getSymbolState().charAt(0) == '}'){

				System.out.println(tran.getSymbolState().charAt(3));

				// The marker -2 closes the set opened by the last unbalanced -1.
				visitedNodes.add(new Integer(-2));

				constraintDelimiters.add(new Integer(visitedNodes.size()-1));

				constraint = (tran.getSymbolState()).substring(1);

				if (satisfiedConstraint(v, constraint, visitedNodes, cREMappings, constraintDelimiters, tempLambda, lastTraversedEdgeLabel)){

					W.add(new Triple(v, tran.gettoState(), tempLambda, visitedNodes, constraintDelimiters, path));

				}

			}else{

				for (int counter=0; counter < edges.size(); counter++){

					Edge edge = (Edge)edges.get(counter);

					v = edge.getNode(1).getId();

					tempLambda = new Vector(gLambda);

					visitedNodes = new Vector();

					constraintDelimiters = new Vector();

					path = "";

					visitedNodes.add(new Integer(v));

					lastTraversedEdgeLabel = edge.getLabel();

					if (matchAndMerge(tran.getSymbolState(), edge.getLabel(), tempLambda, v, constraint)){

						if(inverse){

							path = path + "-->" + G.getNode(v).getLabel()+ "," +edge.getLabel()+ "," +G.getNode(v0).getLabel(); 

						}else{

							path = path + "-->" + G.getNode(v0).getLabel()+ "," +edge.getLabel()+ "," +G.getNode(v).getLabel(); 

						}

						W.add(new Triple(edge.getNode(1).getId(), tran.gettoState(), tempLambda, visitedNodes, constraintDelimiters, path));

					}

				}	

			}

		}

		E = new Vector();

		int first = 0;

		// W works as a FIFO queue that never shrinks. first is the read head, and triples appended
		// while one is processed are read later. The loop ends when first reaches W.size().
		while (exists(W, first)){

			Triple triple = (Triple)W.get(first);

			v = triple.getSubject();

			int s = triple.getPredicate();

			Vector theta = triple.getobject();

			// The triple is recorded before expansion, so a later step reaching the same node and
			// state with equal bindings is rejected at the contain() check.
			RNew[v][s].add(triple);

			Vector theta2 = theta;

			node = G.getNode(v);

			for (int i=0; i < AftU[s].size(); i++){

				visitedNodes = new Vector(triple.getVisitedNodes());

				constraintDelimiters = new Vector(triple.getConstraintDelimiters());

				path = triple.getPath();

				int transIndex = AU[s][i].intValue();

				tran = A.TransitionAt(transIndex);

				int s1 = tran.gettoState();

				// '{' and '}' steps carry on the bindings of this triple.
				tempLambda = new Vector(theta);

				boolean inverse = false;

				Vector edges;

				if (tran.getSymbolState().charAt(0) == '-'){

					edges = node.getInEdges();

					inverse = true;

				}else{

					edges = node.getEdges();

					inverse = false;

				}

				if (tran.getSymbolState().charAt(0) == '{'){

					visitedNodes.add(new Integer(-1));

					constraintDelimiters.add(new Integer(visitedNodes.size()-1));

					W.add(new Triple(v, tran.gettoState(), tempLambda, visitedNodes, constraintDelimiters, path));

				}else if(tran.getSymbolState().charAt(0) == '}'){

					visitedNodes.add(new Integer(-2));

					constraintDelimiters.add(new Integer(visitedNodes.size()-1));

					constraint = (tran.getSymbolState()).substring(1);

					if (satisfiedConstraint(v, constraint, visitedNodes, cREMappings, constraintDelimiters, tempLambda, lastTraversedEdgeLabel)){

						W.add(new Triple(v, tran.gettoState(), tempLambda, visitedNodes, constraintDelimiters, path));

					}

				}else{

					for (int counter=0; counter < edges.size(); counter++){

						Edge edge = (Edge)edges.get(counter);

						int v1 = edge.getNode(1).getId();

						theta2 = new Vector(theta);

						visitedNodes = new Vector(triple.getVisitedNodes());

						constraintDelimiters = new Vector(triple.getConstraintDelimiters());

						visitedNodes.add(new Integer(v1));

						path = triple.getPath(); 

						lastTraversedEdgeLabel = edge.getLabel();

						if (matchAndMerge(tran.getSymbolState(), edge.getLabel(), theta2, v1, constraint)){

							String tempPath = path;

							if(inverse){

								tempPath = tempPath + "-->" + G.getNode(v1).getLabel() + "," + edge.getLabel() + "," + G.getNode(v).getLabel();

							}else{

								tempPath = tempPath + "-->" + G.getNode(v).getLabel() + "," + edge.getLabel() + "," + G.getNode(v1).getLabel();

							}

							// Only edge steps are deduplicated. '{' and '}' steps are queued
							// without this check.
							if (!contain(v1, s1, theta2))

								W.add(new Triple(v1, s1, theta2, visitedNodes, constraintDelimiters, tempPath));

						}

					}//for

				}

			}

			// A solution at v holds the bindings of the steps that reached v, not those of the
			// last step tried from v, and a path variable binds the path that reached v.
			theta2 = new Vector(theta);

			if (pathVar.charAt(0) == '?'){

				VarImage vi = new VarImage(pathVar, triple.getPath(), v);

				theta2.add(vi);

			}

			// With an empty Y, the loop records no solutions.
			if (Y.length() != 0){

				if (Y.charAt(0) == '?' || Y.charAt(0) == '$' || Y.charAt(0) == '_' ){ //y is a variable

					int location = hasImage(theta2, Y);

					if (location >= 0){

						VarImage vi = (VarImage)theta2.get(location);

						if (((A.finalState(s)) && (vi.getImage().equals(G.getNode(v).getLabel())) )){

							pathS.setStartPoint(v0);

							pathS.setEndtPoint(v);

							pathS.setLambda(theta2);

							// pathS is stored and then replaced with a new object, so a stored
							// solution is not changed by later setters.
							if (!contains(solutions, pathS)){

								solutions.add(pathS);
							}

							pathS = new PathSolution();

						}

					}else{

						if( (A.finalState(s)) ){

							pathS.setStartPoint(v0);

							pathS.setEndtPoint(v);

							pathS.setLambda(theta2);

							if (!contains(solutions, pathS)){

								solutions.add(pathS);

							}

							pathS = new PathSolution();

						}

					}

				}else{ //y is a iri

					if ( (A.finalState(s)) && (Y.equals((G.getNode(v).getLabel()))) ){

						pathS.setStartPoint(v0);

						pathS.setEndtPoint(v);

						pathS.setLambda(theta2);

						if (!contains(solutions, pathS)){

							solutions.add(pathS);

						}

						pathS = new PathSolution();

					}

				}

			}

			first++;

		}

		// A final start state means the empty path matches, so v0 is reported as both start and
		// end, unless no end is asked for.
		if (A.finalState(s0) && Y.length() != 0){

			tempLambda = new Vector(gLambda);

			addToSolution(v0, tempLambda, Y);

		}

	}

	public boolean satisfiedConstraint(int currentNode, String constraint, Vector visitedNodes, Vector cREMappings, Vector constraintDelimiters, Vector lambda, String edge){

		if(constraint.startsWith("&<empty&>"))

			return true;

		int constraintIndex = -1;

		String constraintFunction = " ";

		boolean noComparedValue = true;

		Double comparedValue = new Double(0.0);

		// The aggregate is reset for each call, so SUM, AVG and COUNT cover only nodes or edges
		// tested during this one evaluation.
		count = 0;

		valueOfConstraintFunction = 0.0;

		isCF = false;

		// From position 3, text up to the first ')' is a constraint function. An optional value
		// after the comma becomes the upper bound, so text ending in ",2.5)" gives comparedValue
		// 2.5. The function text is then cut out, keeping the 3-character prefix and everything
		// after ')'.
		if(constraint.charAt(3) == 's' || constraint.charAt(3) == 'a'){

			int e = constraint.indexOf(')');

			constraintFunction = constraint.substring(3,e+1);

			if(constraintFunction.indexOf(',') >= 0){

				String v = constraintFunction.substring(constraintFunction.indexOf(',')+1,constraintFunction.indexOf(')'));

				comparedValue = new Double(v);

				noComparedValue = false;

			}

			String c = constraint.substring(0,3)+constraint.substring(e+1);

			constraint = c;

		}else if(constraint.charAt(3) == 'c' || constraint.charAt(3) == 'C'){

			int e = constraint.indexOf(')');

			constraintFunction = constraint.substring(3,e+1);

			if(constraintFunction.indexOf(',') >= 0){

				String v = constraintFunction.substring(constraintFunction.indexOf(',')+1,constraintFunction.indexOf(')'));

				comparedValue = new Double(v);

				noComparedValue = false;

			}

			String c = constraint.substring(0,3)+constraint.substring(e+1);

			constraint = c;

		}

		boolean satisfied = false;

		char beginSetDel = (constraint.charAt(3));

		char endSetDel = constraint.charAt(constraint.length()-3);

		Integer endSetIndex = new Integer(0), beginSetIndex = new Integer(0);

		if(constraintDelimiters.size() != 0){

			// The set ends just before the closing -2 marker. For example, a delimiter at position
			// 5 gives endSetIndex 4.
			endSetIndex = ((Integer)constraintDelimiters.get(constraintDelimiters.size()-1)).intValue()-1;

			beginSetIndex = new Integer(0);

			boolean stop = false;

			int index = constraintDelimiters.size()-1;

			int countDel = 0;

			// This walks back from the closing -2, reading the marker at each recorded position and
			// counting each -2 as +1 and each -1 as -1. The walk stops as soon as the balance
			// returns to zero, so nested sets are skipped.
			while(!stop && index >= 0){

				beginSetIndex = (Integer)constraintDelimiters.get(index);

				Integer del = (Integer)visitedNodes.get(beginSetIndex.intValue());

				if(del.intValue() == -2)

					countDel++;

				if(del.intValue() == -1)

					countDel--;

				if(countDel == 0)

					stop = true;

				index--;

			}

			if(beginSetDel == ']') 

				beginSetIndex++;   // the opening delimiter is excluded from the set

			if(endSetDel == '[') 

				endSetIndex--;  // the closing delimiter is excluded from the set

		}

		// Each node id may occur only once in the set. orderNodes is indexed by node id and starts
		// at -1 for unseen.
		if(constraint.charAt(3) == 'D' || constraint.charAt(3) == 'd'){		

			int begin =beginSetIndex.intValue();

			int end = endSetIndex.intValue();	

			satisfied = true;

			long[] orderNodes = new long[G.getNodes().size()];

			for(int i = 0; i < G.getNodes().size(); i++)

				orderNodes[i] = -1;

			while(satisfied && begin <= end){

				Integer nodeID = (Integer)visitedNodes.get(begin);

				// Negative entries are -1/-2 markers and are skipped.
				if(nodeID.intValue() >= 0){

					long checkVisited = orderNodes[nodeID.intValue()];

					if(checkVisited >= 0){

						satisfied = false;

					}else{

						orderNodes[nodeID.intValue()] = nodeID.intValue();

					}

				}

				begin++;

			}

		}else if(constraint.charAt(3) == 'L' || constraint.charAt(3) == 'l'){	

			// The length bound is the digits from position 9 up to the next '&'. The set width
			// minus 2 must not exceed it; begin 0 and end 5 give 3.
			String lengthInString = constraint.substring(9,constraint.indexOf('&',9));

			Integer length = Integer.valueOf(lengthInString);

			if(endSetIndex.intValue()-beginSetIndex.intValue()-2 <= length.intValue()){

				satisfied = true;

			}else{

				satisfied = false;

			}

		}else if(constraint.charAt(3) == 'N' || constraint.charAt(3) == 'n'){	

			// The bound starts at position 10 here, and the width is reduced by 1 instead of 2.
			String lengthInString = constraint.substring(10,constraint.indexOf('&',10));

			Integer length = Integer.valueOf(lengthInString);

			if(endSetIndex.intValue()-beginSetIndex.intValue()-1 <= length.intValue()){

				satisfied = true;

			}else{

				satisfied = false;

			}

		}else{  //there is a formal parameter

			int varFromIndex = constraint.indexOf('?',5);

			String var = constraint.substring(varFromIndex, constraint.length()-3);

			// The character code at position 2 selects the mapping set and the caches. It is a
			// char, so it is never negative, but it must be below cREMappings.size().
			constraintIndex = constraint.charAt(2);

			Vector cMappings = new Vector();

			if(constraintIndex >= 0){

				cMappings = (Vector)cREMappings.get(constraintIndex);

			}

			if(constraint.contains("EDGE") || constraint.contains("edge")){

				satisfied = true;

				int begin = beginSetIndex.intValue();

				int end = endSetIndex.intValue();

				String s = "true";

				// Only satisfied results are stored in these caches. A failing edge or node is
				// evaluated again each time it is met, and so is every one under a sum, avg or count,
				// whose value must be added.
				if(constraintFunction.charAt(0) == ' ' && hashTableForSatisfiedEdges[constraintIndex].containsKey(lastTraversedEdgeLabel)){

					s = (String)hashTableForSatisfiedEdges[constraintIndex].get(lastTraversedEdgeLabel);

					if(s.equals("true"))

						satisfied = true;

					else

						satisfied = false;

				}else{

					satisfied = edgeSatisfiesConstraint(var, lastTraversedEdgeLabel, cMappings, constraintFunction, constraintIndex);

					if(satisfied == false){

						s = "false";

					}else

						hashTableForSatisfiedEdges[constraintIndex].put(lastTraversedEdgeLabel, s);

				}

			}else if(constraint.charAt(4) == 'E' || constraint.charAt(4) == 'e'){

				int begin = beginSetIndex.intValue();

				int end = endSetIndex.intValue();

				String s = "true";

				// This is the existence form: scanning stops at the first node that satisfies the
				// constraint. Negative entries are -1/-2 markers and are skipped.
				while(!satisfied && begin <= end){

					Integer nodeID = (Integer)visitedNodes.get(begin);

					if(nodeID.intValue() >= 0){

						if(constraintFunction.charAt(0) == ' ' && hashTableForSatisfiedNodes[constraintIndex].containsKey(nodeID)){

							s = (String)hashTableForSatisfiedNodes[constraintIndex].get(nodeID);

							if(s.equals("true"))

								satisfied = true;

							else

								satisfied = false;

						}else{

							satisfied = nodeSatisfiesConstraint(var, nodeID, cMappings, constraintFunction, constraintIndex);

							if(satisfied == false){

								s = "false";

							}else

								hashTableForSatisfiedNodes[constraintIndex].put(nodeID, "true");

						}

					}

					begin++;

				}

			}else if(constraint.charAt(4) == 'A' || constraint.charAt(4) == 'a'){

				int begin = beginSetIndex.intValue();

				int end = endSetIndex.intValue();

				satisfied = true;

				String s = "true";

				// This is the universal form: scanning stops at the first node that fails. An
				// empty set leaves satisfied true.
				while(satisfied && begin <= end){

					Integer nodeID = (Integer)visitedNodes.get(begin);

					if(nodeID.intValue() >= 0){

						if(constraintFunction.charAt(0) == ' ' && hashTableForSatisfiedNodes[constraintIndex].containsKey(nodeID)){

							s = (String)hashTableForSatisfiedNodes[constraintIndex].get(nodeID);

							if(s.equals("true"))

								satisfied = true;

							else

								satisfied = false;

						}else{

							satisfied = nodeSatisfiesConstraint(var, nodeID, cMappings, constraintFunction, constraintIndex);

							if(satisfied == false){

								s = "false";

							}else

								hashTableForSatisfiedNodes[constraintIndex].put(nodeID, s);

						}

					}

					begin++;

				}

			}else if(constraint.charAt(4) == 'V' || constraint.charAt(4) == 'v'){

				// Every second position is checked from begin+1. With begin 0 and end 4, positions
				// 1 and 3 are checked; the next branch checks 0, 2 and 4.
				int begin = beginSetIndex.intValue()+1;

				int end = endSetIndex.intValue();

				satisfied = true;

				while(satisfied && begin <= end){

					Integer nodeID = (Integer)visitedNodes.get(begin);

					if(nodeID.intValue() >= 0){

						satisfied = nodeSatisfiesConstraint(var, nodeID, cMappings, constraintFunction, constraintIndex);

					}

					begin = begin + 2;

				}

			}else if(constraint.charAt(4) == 'O' || constraint.charAt(4) == 'o'){

				int begin = beginSetIndex.intValue();

				int end = endSetIndex.intValue();

				satisfied = true;

				while(satisfied && begin <= end){

					Integer nodeID = (Integer)visitedNodes.get(begin);

					if(nodeID.intValue() >= 0){

						satisfied = nodeSatisfiesConstraint(var, nodeID, cMappings, constraintFunction, constraintIndex);

					}

					begin = begin + 2;

				}

			}else{

				// position of the node in the set

				int nodeIndex = (int)constraint.charAt(4); 

				// The offset is 1-based, so a value of 1 selects visitedNodes[begin]. An offset
				// past end fails the constraint.
				int begin = beginSetIndex.intValue();

				int end = endSetIndex.intValue();

				if(nodeIndex < 0)

					satisfied = false;

				else if(!(begin+nodeIndex-1 <= end))

					satisfied = false;

				else{

					Integer nodeID = (Integer)visitedNodes.get(begin+nodeIndex-1);

					if(nodeID.intValue() >= 0){

						satisfied = nodeSatisfiesConstraint(var, nodeID, cMappings, constraintFunction, constraintIndex);

					}

					begin++;

				}

			}

		}

		// The aggregate is bound at position 0 of lambda as varCF plus "SUM", "AVG" or "COUNT".
		// When a bound was given, it replaces the outcome of the set test. Values 3 and 4 give SUM
		// 7.0, AVG 3.5 and COUNT 2.
		if(constraintFunction.charAt(0) == 's'){

			isCF = true;

			String image = "\"\"\""+valueOfConstraintFunction+"\"\"\""+"DECIMAL";

			vICF = new VarImage(varConstraintFunction+"SUM", image, currentNode);

			addToMapping(lambda, 0, vICF);

			if(!noComparedValue){

				if(valueOfConstraintFunction <= comparedValue){

					satisfied = true;

				}else

					satisfied = false;

			}

		}else if(constraintFunction.charAt(0) == 'a'){

			isCF = true;

			double valueOFAV = valueOfConstraintFunction/(double)count;

			String image = "\"\"\""+valueOFAV+"\"\"\""+"DECIMAL";

			vICF = new VarImage(varConstraintFunction+"AVG", image, currentNode);

			addToMapping(lambda, 0, vICF);

			if(!noComparedValue){

				if(valueOfConstraintFunction/(double)count <= comparedValue){

					satisfied = true;

				}else

					satisfied = false;

			}

		}else if(constraintFunction.charAt(0) == 'c'){

			isCF = true;

			String image = "\"\"\""+count+"\"\"\""+"DECIMAL";

			vICF = new VarImage(varConstraintFunction+"COUNT", image, currentNode);

			addToMapping(lambda, 0, vICF);

			if(!noComparedValue){

				if(count <= comparedValue){

					satisfied = true;

				}else

					satisfied = false;

			}

		}

		return satisfied;

	}

	/**
	 * Only the entry at index is compared. A binding of the same variable there is replaced;
	 * otherwise the new one is inserted before it.
	 */
	public void addToMapping(Vector lambda, int index, VarImage vICF){

		// A path from a constant start may have no binding yet.
		if(index < lambda.size() && ((VarImage)lambda.get(index)).getVar().equals(vICF.getVar())){

			lambda.set(0, vICF);

		}else{

			lambda.add(index, vICF);

		}

	}

	/**
	 * The label "-1" means add up instead of matching. The integer between the leading triple
	 * quote and the next triple quote is added to the running sum, so an image starting """12"""
	 * adds 12.
	 */
	public boolean search(Solution s1, String var, String label){

		int loc = -1;

		boolean found = false;

		for (int i = 0; !found && i < s1.getConcepts().size(); i++){

			String concept = (String)s1.getConcepts().get(i);

			if (concept.equals(var)) {

				String image = (String)s1.getImages().get(i);

				if(label.equals("-1")){

					found = true;

					String s = image.substring(3,image.indexOf("\"\"\"",3));

					Integer value = Integer.valueOf(s);

					valueOfConstraintFunction = valueOfConstraintFunction + value.intValue();

					count++;

				}else if (image.equals(label)){ 

					found = true;

				}

			}

		}

		return found;

	}

	public boolean nodeSatisfiesConstraintOld(String var, Integer nodeID, Vector cMappings, String constraintFunction, int constindex){

		String varCF = constraintFunction.substring(constraintFunction.indexOf('(')+1,constraintFunction.indexOf(' '));

		varConstraintFunction = varCF;

		boolean satisfied = false;

		int index = 0;

		Node node = G.getNode(nodeID);

		String nodeLabel = node.getLabel();

		while(!satisfied && index < cMappings.size()){

			Solution solution = (Solution)cMappings.get(index);

			if(search(solution, var, nodeLabel)){

				satisfied = true;

				if((constraintFunction.charAt(0) == 's' || constraintFunction.charAt(0) == 'a' || constraintFunction.charAt(0) == 'c') 

						&& search(solution, varCF, "-1")) {

					satisfied = true;

				}

			}

			index++;

		}

		return satisfied;

	}

	public boolean nodeSatisfiesConstraint(String var, Integer nodeID, Vector cMappings, String constraintFunction, int constIndex){

		// varCF is the text between '(' and the first space. When no function was parsed,
		// constraintFunction is a single space and varCF is empty.
		String varCF = constraintFunction.substring(constraintFunction.indexOf('(')+1,constraintFunction.indexOf(' '));

		varConstraintFunction = varCF;

		boolean satisfied = false;


		Node node = G.getNode(nodeID);

		String nodeLabel = node.getLabel();

		// The table for a constraint is built once from all its mappings. The flag is shared with
		// edgeSatisfiesConstraint, so the first caller's var and varCF decide its contents.
		if(alreadyConstructedHashT[constIndex] == false){

			alreadyConstructedHashT[constIndex]= true;

			constructHashTableForMaps(cMappings, var, varCF, constIndex);

		}

		if(hashTableForMaps[constIndex].containsKey(nodeLabel)){

			satisfied = true;

			if(constraintFunction.charAt(0) == 's' || constraintFunction.charAt(0) == 'a' || constraintFunction.charAt(0) == 'c') {

				String image = (String)hashTableForMaps[constIndex].get(nodeLabel);

				String s = image.substring(3,image.indexOf("\"\"\"",3));

				Integer value = Integer.valueOf(s);

				valueOfConstraintFunction = valueOfConstraintFunction + value.intValue();

				count++;

			}

		}

		return satisfied;

	}

	public boolean edgeSatisfiesConstraint(String var, String edgeLabel, Vector cMappings, String constraintFunction, int constIndex){

		String varCF = constraintFunction.substring(constraintFunction.indexOf('(')+1,constraintFunction.indexOf(' '));

		varConstraintFunction = varCF;

		boolean satisfied = false;


		if(alreadyConstructedHashT[constIndex] == false){

			alreadyConstructedHashT[constIndex]= true;

			constructHashTableForMaps(cMappings, var, varCF, constIndex);

		}

		if(hashTableForMaps[constIndex].containsKey(edgeLabel)){

			satisfied = true;

			if(constraintFunction.charAt(0) == 's' || constraintFunction.charAt(0) == 'a' || constraintFunction.charAt(0) == 'c') {

				String image = (String)hashTableForMaps[constIndex].get(edgeLabel);

				String s = image.substring(3,image.indexOf("\"\"\"",3));

				Integer value = Integer.valueOf(s);

				valueOfConstraintFunction = valueOfConstraintFunction + value.intValue();

				count++;

			}

		}

		return satisfied;

	}

	/**
	 * This maps the image of var to the image of varCF for each mapping. When a mapping lacks varCF,
	 * its value is """0""", so sums add nothing for that key.
	 */
	public void constructHashTableForMaps(Vector cMappings, String var, String varCF, int constIndex){
		//construct hashtable

		String concept = "";
		String imageKey = "", imagevarCF = "\"\"\"0\"\"\"";

		for(int index = 0; index < cMappings.size(); index++){

			Solution solution = (Solution)cMappings.get(index);

			imageKey = "";

			imagevarCF = "\"\"\"0\"\"\"";

			for(int i = 0; i < solution.getConcepts().size(); i++){

				concept = (String)solution.getConcepts().get(i);

				if (concept.equals(var)){

					imageKey = (String)solution.getImages().get(i);

				}

				if (concept.equals(varCF)){

					imagevarCF = (String)solution.getImages().get(i);

				}

			}

			hashTableForMaps[constIndex].put(imageKey, imagevarCF);

		}

	}

	/**
	 * The controller of the evaluation process of simple paths 
	 * */
	public void findSimplePaths(int v0, int v, int s0, Vector gLambda, String Y, Vector visited, String pathVar){

		String constraint = "";

		// A final state is reported on entry, so a path is recorded as soon as it reaches an
		// accepting state with a matching end.
		if ( (A.finalState(s0)) && (Y.length() != 0) ){

			if (Y.charAt(0) == '?' || Y.charAt(0) == '$' || Y.charAt(0) == '_' ){ //y is a variable

				int location = hasImage(gLambda, Y);

				if (location >= 0){

					VarImage vi = (VarImage)gLambda.get(location);

					if (vi.getImage().equals(G.getNode(v).getLabel() )){

						pathS.setStartPoint(v0);

						pathS.setEndtPoint(v);

						pathS.setLambda(gLambda);

						if (!contains(solutions, pathS)){

							solutions.add(pathS);
						}

						pathS = new PathSolution();

					}

				}else{

					pathS.setStartPoint(v0);

					pathS.setEndtPoint(v);

					pathS.setLambda(gLambda);

					if (!contains(solutions, pathS)){

						solutions.add(pathS);
					}

					pathS = new PathSolution();

				}

			}else{ //y is a iri

				if (Y.equals((G.getNode(v).getLabel())) ){

					pathS.setStartPoint(v0);

					pathS.setEndtPoint(v);

					pathS.setLambda(gLambda);

					if (!contains(solutions, pathS)){

						solutions.add(pathS);
					}

					pathS = new PathSolution();

				}

			}

		}

		Node node = G.getNode(v);

		Transition tran = new Transition();

		for (int i=0; i < AftU[s0].size(); i++){

			int transIndex = AU[s0][i].intValue();

			tran = A.TransitionAt(transIndex);

			Vector edges;

			if (tran.getSymbolState().charAt(0) == '-'){

				edges = node.getInEdges();

			}else{

				edges = node.getEdges();

			}

			for (int counter=0; counter < edges.size(); counter++){

				Edge edge = (Edge)edges.get(counter);

				v = edge.getNode(1).getId();

				Vector tempLambda = new Vector(gLambda);

				if (matchAndMerge(tran.getSymbolState(), edge.getLabel(), tempLambda, v, constraint)){

					// visited is shared by the whole search from one start and never reset when
					// the recursion returns. Each node is therefore entered at most once per start
					// node.
					visitedNode = (String)visited.get(edge.getNode(1).getId());

					if ( !visitedNode.equals("true")){

						visited.set(edge.getNode(1).getId(), "true");

						findSimplePaths(v0, edge.getNode(1).getId(), tran.gettoState(), tempLambda, Y,  visited, pathVar);

					}	

				}

			}//for Edges	

		}//for transitions

	}

	/**
	 * Adds a solution starting and ending at v, if it passes a test
	 **/
	public void addToSolution(int v, Vector theta2, String Y){

		if (Y.charAt(0) == '?' || Y.charAt(0) == '$' || Y.charAt(0) == '_' ){ 

			int location = hasImage(theta2, Y);

			if (location >= 0){

				VarImage vi = (VarImage)theta2.get(location);

				if (vi.getImage().equals(G.getNode(v).getLabel() )){

					pathS.setStartPoint(v);

					pathS.setEndtPoint(v);

					pathS.setLambda(theta2);

					if (!contains(solutions, pathS)){

						solutions.add(pathS);
					}

					pathS = new PathSolution();

				}

			}else{

				pathS.setStartPoint(v);

				pathS.setEndtPoint(v);

				pathS.setLambda(theta2);

				if (!contains(solutions, pathS)){

					solutions.add(pathS);
				}

				pathS = new PathSolution();

			}

		}else{ 

			if (Y.equals((G.getNode(v).getLabel())) ){

				pathS.setStartPoint(v);

				pathS.setEndtPoint(v);

				pathS.setLambda(theta2);

				if (!contains(solutions, pathS)){

					solutions.add(pathS);
				}

				pathS = new PathSolution();

			}

		}

	}

	/**
	 * returns true if the Vector solutions contains the solution
	 * @param solutions a vector of solutions
	 * @param solution a particular solution
	 * @return a boolean value
	 * */
	public boolean contains(Vector solutions, PathSolution solution){

		boolean found = false;

		PathSolution ps = new PathSolution();

		for(int i = 0; i < solutions.size() && !found; i++){

			ps =(PathSolution)solutions.get(i);

			// A new solution counts as a duplicate when both endpoints match and an earlier
			// solution's bindings already include all of its bindings.
			if((ps.getEndPoint() == solution.getEndPoint())&&		
					(ps.getStartPoint() == solution.getStartPoint())&&
					(ps.getLambda().containsAll(solution.getLambda()))){

				found = true;

			}

		}

		return found;

	}

	/**
	 * returns true if theta is already associated with (s,p) in the data-structure RNew
	 **/
	public boolean contain (int s, int p, Vector theta){

		boolean found = false;

		Vector R = RNew[s][p];

		for (int i=0; !found && i < R.size(); i++){

			Triple triple = (Triple)R.get(i);

			// Bindings must be equal, not merely overlapping, for a step to count as already seen.
			if (triple.getSubject() == s && triple.getPredicate() == p && triple.getobject().equals(theta))

				found = true;

		}

		return found;

	}

	/**
	 * returns true if theta is already associated with (s,p) in the vector R
	 **/
	public boolean containOld (Vector R, int s, int p, Vector theta){

		boolean found = false;

		for (int i=0; !found && i < R.size(); i++){

			Triple triple = (Triple)R.get(i);

			if (triple.getSubject() == s && triple.getPredicate() == p && triple.getobject().equals(theta))

				found = true;

		}

		return found;

	}

	/**
	 * simply return true if there is an element in the vector beginning at the index first
	 * @param v a vector of triples
	 * @param first an index
	 * @return a boolean value
	 * */
	public boolean exists(Vector v, int first){

		boolean isNotEmpty = true;

		int end = v.size();		

		if ( (end - first) > 0 )

			isNotEmpty = true;

		else

			isNotEmpty = false;

		return isNotEmpty;

	} 

	/**
	 * return true if the first character of the string str is '?', '$' or '_'
	 **/
	public boolean variable(String str){

		if ((str.charAt(0) == '?' || str.charAt(0) == '$' || str.charAt(0) == '_' ))

			return true;

		else

			return false;

	}

	/**
	 * returns void, just prints a table on the screen
	 **/   
	public void print(Vector theta){

		for( int i=0; i < theta.size(); i++ ){

			VarImage vi = (VarImage)theta.get(i);

			System.out.println("(" + vi.getVar() + "," + vi.getImage() + "),");

		}

	}

	/**
	 * If symbol is a variable, tries to get its image in the table if it does not have it 
	 * binds it to the edge label, otherwise if the variable has an image, checks if this image 
	 * equals the edge label. If Symbol is a constant checks if it is equal to the edge label
	 * If the match and merge is successful returns true, otherwise returns false
	 * @param symbol a symbol, in other words the first element of a transition
	 * @param predicate edge label
	 * @param gLambda a global lambda the table keeping the bindings between the variables and links
	 * @param v current vertex
	 * @param constraint a constraint
	 * @return a boolean result
	 **/
	public boolean matchAndMerge(String symbol, String predicate, Vector gLambda, int v, String constraint){

		// Variables are tested first, because a variable symbol also begins with a character the
		// other branches might test.
		boolean matchResult = false;

		int location = hasImage(gLambda, symbol);

		if (variable(symbol)){ //symbol is a variable

			// A variable's first use binds it to this edge label. Later uses must carry the same
			// label.
			if (location < 0){

				VarImage vi = new VarImage(symbol, predicate, v);

				gLambda.add(vi);

				matchResult = true;

			}else if (InVarImage(gLambda, symbol, predicate)){

				matchResult = true;

			}

		}else if (symbol.charAt(0) == '!'){

			String str = "";

			str = A.copy(symbol, 1);

			if (!str.equals(predicate))

				matchResult = true;

		}else if (symbol.charAt(0) == '-'){

			String str = "";

			str = symbol.substring(1);

			if (str.equals(predicate))

				matchResult = true;

		}else if (symbol.charAt(0) == '#'){

			// '#' matches any edge. '#&' first evaluates an inline constraint with empty visited
			// and delimiter lists, so its set bounds stay at 0.
			if(symbol.length() > 1 && symbol.charAt(1) == '&'){

				if(satisfiedConstraint(v, symbol.substring(1), new Vector(), cREMappings, new Vector(), tempLambda, predicate))

					matchResult = true;

				else

					matchResult = false;

			}else

				matchResult = true;

		}else if (predicate.equals(symbol)){ //symbol is a constant 

			matchResult = true;

		}else

			matchResult = false;

		return matchResult;

	}

	/**
	 * return true if in v, var has the image str
	 **/
	public boolean InVarImage(Vector v, String var, String str){

		boolean found = false;

		int location = -1;

		for(int i = 0; i < v.size() && !found; i++){

			VarImage vi = (VarImage)v.get(i);

			if (var.equals(vi.getVar())){ 

				if (str.equals(vi.getImage())){ 

					found = true;

					location = i;

				}

			} 

		}

		return found;

	}

	/**
	 * returns the location of the image of var in v, or -1 if it has none
	 **/
	public int hasImage(Vector v, String var){

		boolean found = false;

		int location = -1;

		for(int i = 0; i < v.size() && !found; i++){

			VarImage vi = (VarImage)v.get(i);

			if (var.equals(vi.getVar())){ 

				found = true;

				location = i;

			}

		}

		return location;

	}

	/**
	 * creates a table of x+1 elements where x is the number of nodes of a graph
	 */
	public Vector initializeVisited(){

		Vector visited = new Vector();

		// This makes node count + 1 entries, so every node id below the node count is a valid
		// position.
		for(int i = 0; i <= G.getNodes().size(); i++){

			visited.add(i,"false");

		} 

		return visited;

	} 

	/**
	 * constructs the automaton of E and a data-structure RNew (triple) that is structured in the following way:
	 * RNew[nodes][states] where nodes are the index of nodes in the graph and states are index of the states of the automaton 
	 * */
	public void initialization(String E, MultiGraph G1, Vector cREMappings){

		A = new Automate(E);

		maxStates =  A.getMaxStates();	

		maxConcepts = A.getMaxConcepts();

		G = G1; 

		AftU = new Vector[maxStates]; 

		initialize(AftU);  

		AftU = A.getAftU();

		// AU[s][i] is the index of the i-th transition leaving state s. copyto() needs AftU
		// already taken from the automaton, and each list may hold at most maxConcepts entries or
		// copyInto throws.
		copyto();

		markVector = new Vector();

		tempLambda = new Vector();

		this.cREMappings = new Vector(cREMappings);

		int sizeOfG = G.getNodes().size();

		// RNew is indexed by graph node id and automaton state. Every cell starts as an empty
		// Vector, so contain() never meets null.
		RNew = new Vector[sizeOfG][maxStates];

		for (int n = 0; n < sizeOfG; n++){

			for (int m = 0; m < maxStates; m++){

				RNew[n][m] = new Vector();

			}

		}

		// All constraint caches are sized by the number of mapping sets, one slot per constraint
		// index.
		int size = cREMappings.size();

		alreadyConstructedHashT = new boolean[size];

		hashTableForMaps = new Hashtable[size];

		hashTableForSatisfiedNodes = new Hashtable[size];

		hashTableForSatisfiedEdges = new Hashtable[size];

		for (int i = 0; i < size; i++){

			alreadyConstructedHashT[i] = false;

			hashTableForMaps[i] = new Hashtable();

			hashTableForSatisfiedNodes[i] = new Hashtable(G.getNodes().size()+2);

			hashTableForSatisfiedEdges[i] = new Hashtable(G.getNodes().size()+2);

		}

	}

	/**
	 * creates a vector of maxStates elements
	 * @param v an array of vector
	 */
	public void initialize(Vector[] v){

		for (int i=0; i < maxStates; i++){

			v[i] = new Vector();

		}

	}

	/**
	 * copies the transition indexes of AftU into the array AU
	 */
	public void copyto(){

		AU = new Integer[maxStates][maxConcepts];

		for (int i = 0; i < maxStates; i++){

			AftU[i].copyInto(AU[i]);

		}

	}

	public Vector getSolutions(){

		return solutions;

	}

	public Hashtable[] getHashTablesForMaps(){

		return hashTableForMaps;

	}

	public boolean[] getAlreadyConstructedHashT(){

		return alreadyConstructedHashT;

	}

	/**
	 * These fields carry the aggregate from nodeSatisfiesConstraint and edgeSatisfiesConstraint
	 * back to satisfiedConstraint during one evaluation.
	 */
	private double valueOfConstraintFunction = 0.0; 

	private int count = 0; 

	private String varConstraintFunction;

	private VarImage vICF;

	private boolean isCF;

	private Hashtable[] hashTableForMaps;

	private boolean[] alreadyConstructedHashT;

	private Hashtable[] hashTableForSatisfiedNodes;

	private Hashtable[] hashTableForSatisfiedEdges;

	/**
	 * This holds the label of the edge most recently tried by find(). Edge constraints test it
	 * instead of a node from the set.
	 */
	private String lastTraversedEdgeLabel;

}
