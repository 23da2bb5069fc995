package fr.dalrirex.exmo.sparqlmm2;

import fr.dalrirex.exmo.cpsparql.findpathprojections.Solution;
import fr.dalrirex.exmo.cpsparql.maininterface.PSPARQLEngine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Scanner;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Fills a template's external variables from query solutions and replaces each sparqlmm:div with
 * its subquery results, writing one file per combination.
 */
public class TemplateParser {
	// XHTMLDocument (xml) of the template
	private Document template;
	private Node nodeTemplate;

	private DocumentBuilderFactory factory;
	private DocumentBuilder builder;

	private TemplateVariables tabVars = new TemplateVariables();

	private LinkedList<QueryTemplatePair> listOfQueryTemplatePairs = new LinkedList<QueryTemplatePair>();

	private File templateFile;
	private String pathSolFiles;
	private String query;

	LinkedList<Node> listOfResults = new LinkedList<Node>();
	

	/**
	 * Static, so solution file numbers keep counting across every parser and every solve call in
	 * the process.
	 */
	private static int counterSolutions = 0;
	
	public TemplateParser() {}

	public TemplateParser(File xmlFile){
		// Parse the XML input file
		try {
			factory = DocumentBuilderFactory.newInstance();
			// Do not resolve external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			builder = factory.newDocumentBuilder();
			template = builder.parse(xmlFile);
			nodeTemplate = template.getDocumentElement();

			// Collect template external variables and their locations
			// Collect sparqlmm:query/construct and their locations
			getTemplateVarsAndLocs(nodeTemplate);
			
			// Directory receiving the solution files of this document
			templateFile = xmlFile;
			// The date string becomes a folder name; on Windows spaces are removed and colons
			// turned into dashes so it is a valid path.
			String date = (new Date()).toString();
			if (System.getProperty("os.name").startsWith("Windows")) {
				date = date.replace(" ", ""); 
				date = date.replace(":", "-"); 

				pathSolFiles = getPathWithoutFileName(xmlFile.getAbsolutePath()) + "Temp\\" + date + "\\";
			}
			else {
				pathSolFiles = getPathWithoutFileName(xmlFile.getAbsolutePath()) + "Temp/" + date + "/";
			}

		}
		catch(Exception e){
			e.printStackTrace();
			System.out.println(e.getMessage());
			throw new RuntimeException(e);
		}

	}

	public TemplateParser(File xmlFile, String query){
		this(xmlFile);
		this.query = query;
	}
	
	/**
	 * A parser built on a construct node has no document, file or output folder, so only the
	 * node-result methods can run on it.
	 */
	public TemplateParser(Node xmlNode){
		 // Constructor called by QueryTemplatePair() to build
		 // a template parser for a construct()
		nodeTemplate = xmlNode;

		// Collect template external variables and their locations
		// Collect sparqlmm:query/construct and their locations
		getTemplateVarsAndLocs(nodeTemplate);
	}
	
	/**
	 * An attribute value such as "_x" is stored as the variable "?x"; values starting with "_:"
	 * are skipped. The sparqlmm:div elements are handed to QueryTemplatePair and not searched
	 * further here.
	 */
	public void getTemplateVarsAndLocs(Node node){

		// Get children of nodeTemplate
		NodeList nodeList = node.getChildNodes();

		// Number of children of nodeTemplate
		int nbChild = nodeList.getLength();

		// Get the list of attributes of this node
		NamedNodeMap nodeMap = node.getAttributes();

		// If the node has attributes
		if (nodeMap != null) {
			int mapLength = nodeMap.getLength();
			
			// for each attribute
			for (int i = 0; i < mapLength; i++) {
				Attr attribute = (Attr) nodeMap.item(i);

				// Get attribute value
				
				String aValue = attribute.getValue();

				// If the attribute type is variable
				if (aValue.length() > 1 && aValue.charAt(0) == '_' && aValue.charAt(1) != ':') {
					// adds the variable to the table of variables 
					aValue = "?" + aValue.substring(1);
					tabVars.addPair(aValue, node, attribute);
				}
			}
		}

		// If the node has children, do recursive calls
		if (nbChild != 0) {
			for (int i = 0; i < nbChild; i++) {
				Node n = nodeList.item(i);
				// If the node is sparqlmm:div
				if (n.getNodeName().equalsIgnoreCase("sparqlmm:div")) {

					// Suppress any possibly malformed attribute
					NamedNodeMap listOfAttributes = n.getAttributes();
					// Attributes are removed from the last one back, so the remaining indexes stay
					// valid.
					for (int index=listOfAttributes.getLength()-1; index>=0;index--) {
						listOfAttributes.removeNamedItem(listOfAttributes.item(index).getNodeName());
					}
					
					// Construct a new QueryTemplatePair object to parse the node
					try {
						QueryTemplatePair qtp = new QueryTemplatePair(nodeList.item(i));
						listOfQueryTemplatePairs.add(qtp);
					} catch (Exception e) {
						System.out.println(e.getMessage());
					}					
					
					
				}
				else{
					// Else, the node might contain other sparqlmm:div nodes
					// Does a recursive call
					getTemplateVarsAndLocs(nodeList.item(i));
				}
			}
		}
	}

	/* setTemplateVarsValuesToFiles:
	 * This method take as input a vector of solutions of variables.
	 * It assigns values from solutions to external variables in the template.
	 * It generates a new XML file for each solution and returns the list of these files.
	 */
	public LinkedList<File> setTemplateVarsValuesToFiles(Vector solutions) {

		LinkedList<File> listOfFiles = new LinkedList<File>(); // Results

		// Create the folder of results
		boolean success = (new File(pathSolFiles)).mkdirs();
		if (success) {
			System.out.println("Directory: "	+ pathSolFiles + " successfully created");
		} else {
			System.out.println("Directory: " + pathSolFiles + " is not created");
		}

		// Iterate over solutions
		for(int i=0; i< solutions.size(); i++){

			Solution sol = (Solution)solutions.get(i);

			// Vectors of variables and values
			Vector vars = sol.getConcepts();
			Vector images = sol.getImages();

			// Iterate over variables
			for(int j=0; j < vars.size(); j++){
				String var = (String)vars.get(j);
				// If it's an external variable
				if(tabVars.getListVarNode().containsKey(var)){

					String image = (String)images.get(j);

					// Take care of URIs in the output
					ImageType imageType = isLiteralOrURI(image);
					if (imageType == ImageType.URI) {
						image = treatURI(image);
					}					
					else if (imageType == ImageType.LITERAL) {
						image =  treatLiteral(image);
					}
					
					LinkedList<NodeAttributePair> listNodesAttrs = (LinkedList)tabVars.getListVarNode().get(var);

					// Iterate over list of nodes/attributes where the external variable occurs
					for (int z = 0; z < listNodesAttrs.size(); z++){
						NodeAttributePair nodeAttributePair = listNodesAttrs.get(z);

						//if it is a node
						if (nodeAttributePair.getNode().getNodeName().equalsIgnoreCase("sparqlmm:var")){
							// Setting the var value
							
							if (i >= 1) { // If it is the not the first solution   
								nodeAttributePair.getSPARQLMMNode().setNodeValue(image);
							}
							else {  // If it is the first solution
								Node contentSPARQLMM = nodeAttributePair.getNode().getFirstChild();
								contentSPARQLMM.setNodeValue(image);
								nodeAttributePair.getNode().getParentNode().
								replaceChild(contentSPARQLMM, nodeAttributePair.getNode());
								nodeAttributePair.setSPARQLMMNode(contentSPARQLMM);
							}
						}
						//if it is an attribute
						else {

							// Set the new attribute value
							nodeAttributePair.setAttributeNewValue(image);
						} 
					}
				}
			}

			String templateName = templateFile.getName();
			String templateExtension = getFileExtension(templateName);

			// Files are named Sol0, Sol1, ... by solution index, using the template's own
			// extension.
			File templateSolFile = copyToFile(template, pathSolFiles + "Sol" + i + templateExtension);

			listOfFiles.add(templateSolFile);
		}

		return listOfFiles;
	}
	
	public LinkedList<Node>  setTemplateVarsValuesToNodes(Vector solutions) {
		return setTemplateVarsValuesToNodes(solutions, false);
	}


	/* setTemplateVarsValuesToNodes:
	 * This method take as input a vector of solutions of variables.
	 * It assigns values from solutions to external variables in the template.
	 * It add the resulting template (as Node) to the list of Nodes to deliver.
	 */
	public LinkedList<Node> setTemplateVarsValuesToNodes(Vector solutions, boolean templateModified) {

		LinkedList<Node> listOfNodes = new LinkedList<Node>(); // Results

		// Iterate over solutions
		for(int i=0; i< solutions.size(); i++){

			Solution sol = (Solution)solutions.get(i);

			// Vectors of variables and values
			Vector vars = sol.getConcepts();
			Vector images = sol.getImages();

			// Iterate over variables
			for(int j=0; j < vars.size(); j++){
				String var = (String)vars.get(j);
				// If it's an external variable
				if(tabVars.getListVarNode().containsKey(var)){

					String image = (String)images.get(j);

					// Take care of URIs in the output
					ImageType imageType = isLiteralOrURI(image);
					if (imageType == ImageType.URI) {
						image = treatURI(image);
					}					
					else if (imageType == ImageType.LITERAL) {
						image =  treatLiteral(image);
					}
					
					LinkedList<NodeAttributePair> listNodesAttrs = (LinkedList)tabVars.getListVarNode().get(var);

					// Iterate over list of nodes/attributes where the external variable occurs
					for (int z = 0; z < listNodesAttrs.size(); z++){
						NodeAttributePair nodeAttributePair = listNodesAttrs.get(z);

						//if it is a node
						if (nodeAttributePair.getNode().getNodeName().equalsIgnoreCase("sparqlmm:var")){
							// Setting the var value
														
							if (templateModified || i >= 1) { // If it is the not the first solution   
								nodeAttributePair.getSPARQLMMNode().setNodeValue(image);
							}
							else {  // If it is the first solution	
																
								Node contentSPARQLMM = nodeAttributePair.getNode().getFirstChild();
								contentSPARQLMM.setNodeValue(image);
								nodeAttributePair.getNode().getParentNode().
								replaceChild(contentSPARQLMM, nodeAttributePair.getNode());
								nodeAttributePair.setSPARQLMMNode(contentSPARQLMM);
							}
						}
						//if it is an attribute
						else {

							// Set the new attribute value
							nodeAttributePair.setAttributeNewValue(image);
						} 
					}
				}
			}

			/*
			 * The template object of this TemplateParser is now instantiated
			 * with the values corresponding to the current solution.
			 * We MUST save it now.
			 * This must be done applying the method cloneNode() to nodeTemplate,
			 * the root node of the template.
			 */
			Node templateResult = nodeTemplate.cloneNode(true);
			
			listOfNodes.add(templateResult);
		}

		return listOfNodes;
	}
	
	
	
	/* solve()
	 * Solve the template
	 */
	public LinkedList<Node> solve() {
	  	return solve(new Vector());
	}
	
	
	/* solve()
	 * Solve the template.
	 * The vector argument solutions gives values
	 * for the external variables of this template.
	 */
	@SuppressWarnings("unchecked")
	public LinkedList<Node> solve(Vector solutions) {

		 		
		// Construct pairs are appended while this loop runs, and sizeInit bounds the loop, so
		// those new pairs are not queried here.
		int sizeInit = listOfQueryTemplatePairs.size();
		int i = 0;
		while (i < sizeInit) {
			// Get the query
			QueryTemplatePair qtp = listOfQueryTemplatePairs.get(i);
			String subquery = qtp.getQuery();
			TemplateParser tp = qtp.getTemplateParser();
			
			PSPARQLEngine psparqlEngine = new PSPARQLEngine();
			psparqlEngine.buildRun(subquery);
			
			// A pair with no parser is removed, and i is not advanced, because the next pair moves
			// into slot i.
			if (tp == null) {
				listOfQueryTemplatePairs.remove(i);
				sizeInit--;
			}
			else {
				i++;
				// A query template holding query templates of its own is solved as a template: one
				// result per solution and combination of its children's results.
				Vector mappings = psparqlEngine.getMappings();
				LinkedList<Node> listOfSubResults = tp.getListOfQueryTemplatePairs().isEmpty() || mappings.isEmpty()
						? tp.setTemplateVarsValuesToNodes(mappings) : tp.solve(mappings);
				tp.setListOfResults(listOfSubResults);	
			}
		
			LinkedList<Node> listOfResultsConstruct = psparqlEngine.getListOfResults();
			if (listOfResultsConstruct != null) {
				QueryTemplatePair constructQTP = new QueryTemplatePair();
				constructQTP.setQueryNode(qtp.getQueryNode());

				constructQTP.getTemplateParser().setListOfResults(listOfResultsConstruct);

				listOfQueryTemplatePairs.add(constructQTP);
			}		
		}
		

		LinkedList<Node> listOfSubResults = new LinkedList<Node>();
		// For each solution...
		if (solutions.size() != 0) {
			for (int s=0; s<solutions.size(); s++) {
				Vector tempVec = new Vector();
				tempVec.add(solutions.get(s));
				
				// Variables are instantiated with their correct values
				if (s == 0) {
					listOfSubResults.addAll(setTemplateVarsValuesToNodes(tempVec, false));	
				}
				else {
					listOfSubResults.addAll(setTemplateVarsValuesToNodes(tempVec, true)); 
				}
				
				productSolutions(listOfQueryTemplatePairs,0);
			}
		}
		else {
			productSolutions(listOfQueryTemplatePairs,0);
		}
		
		return listOfResults;
	}
	
	
	/* productSolutions(...)
	 * This method produces the cartesian product
	 * of all results obtained by interrogating a set of subqueries.
	 */
	@SuppressWarnings("unchecked")
	public void productSolutions(LinkedList<QueryTemplatePair> listOfQueryTemplatePairs, int j) {
		
		// Past the last pair, every div in this list holds one chosen result.
		if (listOfQueryTemplatePairs.size() < j+1) {
		
			System.out.println(printXMLTree(nodeTemplate));
			
			// We MUST save it now.
			// This must be done applying the method cloneNode() to nodeTemplate,
			// the root node of the template.
			
			Node templateResult = nodeTemplate.cloneNode(true);
			
			listOfResults.add(templateResult);

			// A query template's own parser keeps its results and writes no file.
			if (templateFile == null)
				return;
	
			String templateName = templateFile.getName();
			String templateExtension = getFileExtension(templateName);
	
			// Create the folder of results
			boolean success = (new File(pathSolFiles)).mkdirs();
			if (success) {
				System.out.println("Directory: "	+ pathSolFiles + " successfully created");
			} else {
				System.out.println("Directory: " + pathSolFiles + " is not created");
			}
			
			String s = clean(printXMLTree(template));
			
			stringToFile(s ,pathSolFiles + "Sol" + counterSolutions + templateExtension);
			
			counterSolutions++;
		}
		else {
			LinkedList<Node> listOfSubResults = listOfQueryTemplatePairs.get(j).getTemplateParser().getListOfResults();
			for (int z=0; z<listOfSubResults.size(); z++) {
				
				//////// Replace the query (construct) by the template results in the principal template	
				if (listOfQueryTemplatePairs.get(j).getQueryConstruct() != null) {
					
					// The result node replaces the current placeholder and becomes the placeholder
					// for the next result, so each result swaps out the one before it.
					listOfQueryTemplatePairs.get(j).getQueryConstruct().getParentNode().replaceChild(
									listOfSubResults.get(z),
									listOfQueryTemplatePairs.get(j).getQueryConstruct()
								);
					listOfQueryTemplatePairs.get(j).setQueryConstruct(listOfSubResults.get(z));
					
				}
				else {
					
					// Construct results come from another document, so they are imported before
					// going into this tree.
					Node n = listOfQueryTemplatePairs.get(j).getQueryNode().getOwnerDocument().importNode(listOfSubResults.get(z), true);
					
					listOfQueryTemplatePairs.get(j).getQueryNode().getParentNode().
							replaceChild(n, listOfQueryTemplatePairs.get(j).getQueryNode());					
					listOfQueryTemplatePairs.get(j).setQueryNode(n);
				
				}
				
				
				// The query templates of this one are already combined in its results, so the
				// next query template of this list comes next.
				productSolutions(listOfQueryTemplatePairs, j+1);
			}
		}		
	}
	
	/**
	 * Removes the sparqlmm:div, sparqlmm:construct and sparqlmm:query tags from the serialised
	 * text and joins the pieces between them.
	 */
	private String clean(String s) {
		 Scanner scan = new Scanner(s);
		 // Strip the sparqlmm:div, sparqlmm:construct and sparqlmm:query tags
		 scan.useDelimiter("<(/)?\\s*(sparqlmm:div|sparqlmm:construct|sparqlmm:query)\\s*>");
		 scan.useLocale(Locale.US);
		 String text = "";
		 while(scan.hasNext())
	        text += scan.next();
		 
		 return text;
		
	}
	
	public LinkedList<Node> getListOfResults() {
		return listOfResults;
	}
	
	public LinkedList<QueryTemplatePair> getListOfQueryTemplatePairs() {
		return listOfQueryTemplatePairs;
	}
	
	public void setListOfResults(LinkedList<Node> listOfResults) {
		this.listOfResults = listOfResults;
	}
	
	public String getPathSolFiles() {
		return pathSolFiles;
	}
	
	/**
	 * Sets the folder where solution files are written.
	 */
	public void setPathSolFiles(String path) {
		pathSolFiles = path;
	}

	@Override
	public String toString(){
		String s = "";
		for (int i=0; i< listOfQueryTemplatePairs.size(); i++) {
			s += "Subquery " + i + ":\n[" + listOfQueryTemplatePairs.get(i).toString() + "\n]\n";
		}
		return "External variables:" + tabVars.toString() + "\n Subqueries:{\n" + s + "\n}";
	}
	
	// Returns the extension of the file name, dot included
	private static String getFileExtension(String fileName) {
		int whereDot = fileName.lastIndexOf('.');
		// Needs a dot that is neither first nor last: "a.xhtml" gives ".xhtml", while ".rc" and "a."
		// give "".
		if (0 < whereDot && whereDot <= fileName.length() - 2 ) {
			return fileName.substring(whereDot, fileName.length());
		}
		return "";
	}

	// Convert Document to String
	private static String printXMLTree(Node n) {
		try{
			TransformerFactory transfac = TransformerFactory.newInstance();
			Transformer trans = transfac.newTransformer();

			//create string from xml tree
			StringWriter sw = new StringWriter();
			StreamResult result = new StreamResult(sw);

			DOMSource source = new DOMSource(n);
			trans.transform(source, result);

			return sw.toString();

		}

		catch (Exception ex){
			System.out.println(ex.getMessage());
			// On failure this returns null, so the caller receives null.
			return null;
		}	
	}

	// Convert Document to a File
	private static File copyToFile(Document template, String dtPathFile) {
		try {

			// Set up transformer to convert Document to File
			TransformerFactory transfac = TransformerFactory.newInstance();
			Transformer trans = transfac.newTransformer();

			//create string from xml tree
			StringWriter sw = new StringWriter();
			StreamResult result = new StreamResult(sw);

			DOMSource source = new DOMSource(template);
			trans.transform(source, result);

			// Store the instantiated template here
			String templateContent = sw.toString();

			// Output file
			File outputFile = new File(dtPathFile);
			// The bytes are written in UTF-8, the encoding the serializer declares.
			OutputStream out = new FileOutputStream(outputFile);
			out.write(templateContent.getBytes("UTF-8"));
			out.close();

			return outputFile;

		}

		catch (Exception ex){
			System.out.println(ex.getMessage());
			return null;
		}


	}
	
	// Transforms a string to file
	private static File stringToFile(String template, String dtPathFile) {
		try {


			// Output file
			File outputFile = new File(dtPathFile);
			OutputStream out = new FileOutputStream(outputFile);
			out.write(template.getBytes("UTF-8"));
			out.close();

			return outputFile;

		}

		catch (Exception ex){
			System.out.println(ex.getMessage());
			return null;
		}


	}

	// Returns the file path without the file name
	// Called by the method TemplateParser()
	private static String getPathWithoutFileName(String path) {
		if (System.getProperty("os.name").startsWith("Windows")) {
			// The result keeps the trailing separator, so a file name can be appended to it
			// directly.
			return path.substring(0,path.lastIndexOf("\\")+1);
		}
		return path.substring(0,path.lastIndexOf("/")+1);
	}

	// Taking care of URIs
	private static String treatURI(String image) {
		
		if (image.length() >0 && image.charAt(0) == '<') {
			return image.substring(1, image.length()-1);
		}
		
		return image;
		
	}
	
	// Taking care of Literal
	private static String treatLiteral(String literal) {
		// Keeps the text between the first and last triple quotes; a literal without two of them
		// becomes the empty string.
		int contentStart = literal.indexOf("\"\"\""); 
		int contentEnd = literal.lastIndexOf("\"\"\"");
		if (contentStart != -1 && contentEnd > contentStart) {
			literal = literal.substring(contentStart + 3, contentEnd);
		}
		else {
			return "";
		}
		
		return literal;
	}
	
	private enum ImageType { LITERAL, URI, ERROR }
	
	private static ImageType isLiteralOrURI(String s) {
		
		if (s.length() > 0) {
		
		// Triple quotes are checked before "<", so a quoted literal that starts with "<" still
		// counts as a literal.
		if (s.indexOf("\"\"\"") != -1)
			return ImageType.LITERAL;
		
		if (s.charAt(0) == '<')
			return ImageType.URI;
		
		}
		
		return ImageType.ERROR;
		
	}
}
