package fr.dalrirex.exmo.cpsparql.automate;

import java.util.Vector;

/**
 * A path found by SolvUniversalRPQ: its start and end nodes and the bindings made along it.
 */
public class PathSolution {

	private int startPoint, endPoint;
	/**
	 * Starts empty, so a solution with no bindings returns an empty Vector, never null.
	 */
	private Vector lambda = new Vector();

	public void setStartPoint(int startPoint) {
		this.startPoint = startPoint;
	}

	public int getStartPoint() {
		return startPoint;
	}

	/**
	 * Stores the Vector as given, so later changes through either reference affect both.
	 */
	public void setEndtPoint(int endPoint) {
		this.endPoint = endPoint;
	}

	public int getEndPoint() {
		return endPoint;
	}

	public void setLambda(Vector lambda) {
		this.lambda = lambda;
	}

	public Vector getLambda() {
		return lambda;
	}
}
