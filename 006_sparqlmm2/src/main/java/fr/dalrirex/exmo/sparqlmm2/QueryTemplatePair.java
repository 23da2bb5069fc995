/*
 * Wraps one sparqlmm:div of a template. The constructor scans the div's direct children for a
 * sparqlmm:query, taking the first comment inside it as the query text. It also looks for a
 * sparqlmm:construct, which gets its own TemplateParser. Attributes are stripped from both
 * elements. The no-argument form only creates an empty TemplateParser, used to hold construct
 * results.
 */
package fr.dalrirex.exmo.sparqlmm2;

import org.w3c.dom.Comment;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class QueryTemplatePair {

	private Node queryDiv;
	private Node queryConstruct;
	private Node queryNode;
	private String query;
	private TemplateParser templateParser;
	
	// Constructor used for construct() queries
	public QueryTemplatePair(){
		templateParser = new TemplateParser();
	}

	public QueryTemplatePair(Node queryDiv) throws Exception{

		this.queryDiv = queryDiv;

		NodeList listOfChildNodes = this.queryDiv.getChildNodes();

		// Once both flags are set, the scan below stops, so children after the second match are
		// not examined.
		boolean foundQuery = false;
		boolean foundConstruct = false;
		// Scan the children nodes to search for <sparqlmm:query> and <sparqlmm:construct>
		for (int i = 0; (i < listOfChildNodes.getLength()) && (!foundQuery || !foundConstruct); i++) {

			// Suppress any possibly malformed attribute
			if (listOfChildNodes.item(i).getNodeName().equalsIgnoreCase("sparqlmm:query")) {			
				NamedNodeMap listOfAttributes = listOfChildNodes.item(i).getAttributes();
				// Removes from the last index down, since each removal shifts the later items of
				// the live map.
				for (int index=listOfAttributes.getLength()-1; index>=0;index--) {
					listOfAttributes.removeNamedItem(listOfAttributes.item(index).getNodeName());
				}


				// Walks siblings from the first child; only a Comment node counts, so text or
				// elements before it are skipped.
				Node n = listOfChildNodes.item(i).getFirstChild();

				// Search the children of <sparqlmm:query> for the inline query
				for (int k=0; n != null && k<listOfChildNodes.item(i).getChildNodes().getLength(); k++) {
					// The node is a comment and so is the query
					if (n instanceof Comment){
						query = n.getTextContent();
						queryNode = n;
						foundQuery = true;
						break;						
					}
					n = n.getNextSibling();
				}

			}
			// Suppress any possibly malformed attribute
			if (listOfChildNodes.item(i).getNodeName().equalsIgnoreCase("sparqlmm:construct")) {
				NamedNodeMap listOfAttributes = listOfChildNodes.item(i).getAttributes();
				for (int index=listOfAttributes.getLength()-1; index>=0;index--) {
					listOfAttributes.removeNamedItem(listOfAttributes.item(index).getNodeName());
				}

				foundConstruct = true;
				queryConstruct = listOfChildNodes.item(i);	
			}
		}

		// Without a query comment the pair is rejected; TemplateParser catches this and only
		// prints the message.
		if (!foundQuery){
			throw new Exception ("WARNING: the query is missing.");
		}

		// With no construct element templateParser stays null, and solve then drops this pair.
		if (foundConstruct){
			templateParser = new TemplateParser(queryConstruct);
		}
	}

	public Node getQueryDiv(){
		return queryDiv;
	}

	public Node getQueryConstruct(){
		return queryConstruct;
	}

	public void setQueryConstruct(Node n){
		queryConstruct = n;
	}
	

	public void setQueryNode(Node n){
		queryNode = n;
	}
	
	public String getQuery(){
		return query;
	}
	
	public Node getQueryNode(){
		return queryNode;
	}
	
	public TemplateParser getTemplateParser() {
		return templateParser;
	}


	@Override
	public String toString(){
		return query + "\n" + templateParser;
	}
}
