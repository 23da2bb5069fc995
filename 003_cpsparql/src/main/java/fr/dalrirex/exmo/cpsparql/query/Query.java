package fr.dalrirex.exmo.cpsparql.query;

import fr.dalrirex.exmo.cpsparql.findpathprojections.Graph;

import java.util.Vector;

/**
 * A parsed query: its form, its selected variables, its FROM files, its WHERE groups and its
 * solution modifiers.
 */
public class Query {

	public static final int SELECT = 1, CONSTRUCT = 2, ASK = 3, DESCRIBE = 4;

	/**
	 * Stays 0 until setType is called, which matches none of the four form constants.
	 */
	private int type;
	private boolean distinct, star;
	private Vector selectVars = new Vector();
	private Vector fromIRIs = new Vector();
	private GraphSet graphSet = new GraphSet();
	private Graph template = new Graph();
	private Vector orderConditions = new Vector();
	/**
	 * -1 marks an absent LIMIT or OFFSET, so LIMIT 0 stays distinct from no LIMIT.
	 */
	private int limit = -1, offset = -1;

	/** 1 SELECT, 2 CONSTRUCT, 3 ASK, 4 DESCRIBE */
	public int Type() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/** the FROM IRIs, with their angle brackets */
	public Vector getFromIRIs() {
		// The stored Vector itself, so adding to it adds a FROM file to the query.
		return fromIRIs;
	}

	public GraphSet getGraphSet() {
		return graphSet;
	}

	/** -1 when there is no LIMIT */
	public int Limit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	/** -1 when there is no OFFSET */
	public int Offset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	/** whether there is an ORDER BY */
	public boolean getOrder() {
		return !orderConditions.isEmpty();
	}

	/** each "?v" for an ascending order, or "DESC(?v)" */
	public Vector getOrderConditions() {
		// The stored Vector, in the order written; an empty one makes getOrder false.
		return orderConditions;
	}

	/** the index of the last selected (or described) variable */
	public int varNom() {
		// -1 when no variable was added.
		return selectVars.size() - 1;
	}

	public String[] selectVar() {
		return (String[]) selectVars.toArray(new String[selectVars.size()]);
	}

	public void addSelectVar(String var) {
		selectVars.add(var);
	}

	/** 1 for SELECT *, else 0 */
	public int getSelectIndexStar() {
		return star ? 1 : 0;
	}

	public void setStar(boolean star) {
		this.star = star;
	}

	public boolean distinct() {
		return distinct;
	}

	public void setDistinct(boolean distinct) {
		this.distinct = distinct;
	}

	/** the triples of a CONSTRUCT */
	public Graph Template() {
		return template;
	}
}
