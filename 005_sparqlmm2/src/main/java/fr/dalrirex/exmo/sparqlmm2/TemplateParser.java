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
 * Parses an XHTML template into its external variables and nested query templates, fills the
 * variables with query solutions and writes one file per combined result.
 */
public class TemplateParser {
	private Document template;
	private Node nodeTemplate;
	private DocumentBuilderFactory factory;
	private DocumentBuilder builder;
	private enum ImageType {LITERAL, URI, ERROR}
	private TemplateVariables tabVars = new TemplateVariables();
	private LinkedList<QueryTemplatePair> listOfQueryTemplatePairs = new LinkedList<QueryTemplatePair>();
	private LinkedList<Node> listOfResultsConstruct;
	private File templateFile;
	private String pathSolFiles;
	private String query;
    LinkedList<Node> listOfResults = new LinkedList<Node>();
    private int counterSolutions = 1;
    /**
     * Static, so every parser built in this JVM reads and bumps the same counter; it keeps output
     * folders of templates created in the same second apart.
     */
    private static int counterTemplates = 1;

	public TemplateParser() {

	}

	/**
	 * A parse failure is printed, then thrown.
	 */
	public TemplateParser(File xmlFile) {
		try {
			factory  = DocumentBuilderFactory.newInstance();
			builder = factory.newDocumentBuilder();
			template = builder.parse(xmlFile);      
			nodeTemplate = template.getDocumentElement(); 
			getTemplateVarsAndLocs(nodeTemplate);
			templateFile = xmlFile;
			// Get empty path of the solution files results from the initial template
			String date = new Date().toString();
			// change spaces by "" and remove : to respect XML browsers naming convention on the temporary folder generated
			date = date.replace(" ", "").replace(":", "-");
			// The separator is picked from os.name and must match the one getPathWithoutFileName
			// cuts on, or the folder prefix comes out empty.
			if(System.getProperty("os.name").startsWith("Windows"))
			{
				// The result always ends with a separator, because file names such as "Sol1.xhtml"
				// are appended to it directly.
				pathSolFiles = getPathWithoutFileName(xmlFile.getAbsolutePath()) + "Temp\\"+ date + "-T" +  counterTemplates + "\\";
			} else
			{
				pathSolFiles = getPathWithoutFileName(xmlFile.getAbsolutePath()) + "Temp/"+ date + "-T" +  counterTemplates + "/";
			}
			// Bumped once pathSolFiles is fixed, so the next parser gets another folder.
			counterTemplates++;
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(e.getMessage());
			throw new RuntimeException(e);
		}

	}
	
	public TemplateParser(File xmlFile, String query) {
		this(xmlFile);
		this.query = query;
	}

	/**
	 * Builds a child parser over a subtree; no file or output path is set, so only the
	 * node-returning methods can be used on it.
	 */
	public TemplateParser(Node xmlNode) {
		nodeTemplate = xmlNode;
		getTemplateVarsAndLocs(xmlNode);
	}
	
	/**
	 * This method parse the tree and store the external variables and their locations
	 * in a TemplateVariables object. Each external variable has an array of nodes/attributes
	 * locations.
	 * 
	 * If any description of attributes must be done in the template 
	 * the following XML programming guide should be followed as follows:
	 * a) Attributes beginning with values _:xxx: will only be interpreted as in XML and will disappear in the template
	 * b) Attributes beginning with values _yyy were yyy is an external variable of the template 
	 * will be replaced by the corresponding value. For example: _src=?image will 
	 * be transformed in src=solution_value_for_the_image
	 * c) Other Attributes not beginning by _ will be interpreted as in XML
	 */
	public void getTemplateVarsAndLocs(Node node) {	
		// children nodes
		NodeList nodeList = node.getChildNodes();
		// The count is read before the loop, while the children of sparqlmm:div nodes have their
		// attributes removed during it.
		int nbChild = nodeList.getLength();		
		
		// get the node attributes
		NamedNodeMap nodeMap = node.getAttributes(); 
		int mapLength = 0;
		Attr attribute = null;
		String aValue; // attribute value
		
		// for each attribute idenfity if it is an external variable
		// and store it in a TemplateVariables object
		if ( nodeMap != null) {
			// Only element nodes have attributes; for text and other nodes getAttributes returns
			// null.
			mapLength = nodeMap.getLength();
			// Only values starting with "_" and not "_:" become variables, so "_image" is stored
			// under "?image".
			for (int i = 0; i< mapLength ; i++) {
				// A value of exactly "_" names no variable and stays as it is.
				attribute = (Attr) nodeMap.item(i);
				aValue = attribute.getValue();	
				// if the attribute value start with _ as "_xxxxx" followed by the character ':' as "_xxxx:" it is
				// treated as an XML attribute already defined
				if (aValue.length() > 1 && aValue.charAt(0) == '_' && aValue.charAt(1) != ':') {
					// The first character '?' is put instead of the character '_'
					aValue = "?" + aValue.substring(1);
				    tabVars.addPair(aValue, node, attribute);
			    }
			}
		}
			
		// check child nodes to find either children query templates or external variables or
		// other XML attributes
		if (nbChild != 0) {
			for (int i = 0; i < nbChild; i++) {
				Node n = nodeList.item(i);
				// Detect children query templates to create a QueryTemplatePair object for each query template
				// A sparqlmm:div is identified as a query template container
				// However there is a problem on how mark a particular sparqlmm:div element 
				// as a query template. We have identified that possible query templates contain sparqlmm:construct which
				// is identified by sparqlmm:div tag and containing a sparqlmm:construct child node.
				// These sparqlmm:div elements are removed and are replace by the results from the child templates
				if (n.getNodeName().equalsIgnoreCase("sparqlmm:div")) {
					// Removes all the dynamic attributes of sparqlmm:div that could specified
					// by the template developper to prevent errors
				    NamedNodeMap listOfAttributes = n.getAttributes();
					// Attributes are removed from the last index down, so earlier indexes do not
					// shift while the map shrinks.
					for (int index = listOfAttributes.getLength() - 1; index >= 0; index--) {
				    	listOfAttributes.removeNamedItem(listOfAttributes.item(index).getNodeName());
				    }
					// A failed query template is only printed and left out of the list, so the
					// rest of the template still gets parsed.
					try {
						// Inialisation of a query template node encapsulating the query, construct and template
						QueryTemplatePair qtp = new QueryTemplatePair(nodeList.item(i));
						listOfQueryTemplatePairs.add(qtp);
					} catch (Exception e) {
						System.out.println(e.getMessage());
					}
				} else {
				    // if not a child query template the node is explored recursively
					getTemplateVarsAndLocs(nodeList.item(i));
				}
			}
		}
	}
	
	/**
	 * This method replaces the external variables of the template with the values of each solution
	 * and saves one file per solution in the drive
	 * @return the list of generated files
	 */
	public LinkedList<File> setTemplateVarsValuesToFiles(Vector solutions) {
		// Each solution writes into the same DOM, so every file holds the template as changed by
		// all solutions up to and including that one.
		LinkedList<File> listOfFiles = new LinkedList<File>();
		// Create directory that stores all generated solutions
	    boolean success = (new File(pathSolFiles)).mkdirs();
	    // mkdirs also returns false when the folder already exists, so the "not created" message
	    // does not always mean a failure.
	    if (success) {
	      System.out.println("Directory: "
	          + pathSolFiles + " successfully created");
	    } else {
	    	System.out.println("Directory: "
		          + pathSolFiles + " is not created");
	    }
	    
		// iterate through solution variables
		for(int i = 0; i < solutions.size(); i++){
			Solution sol = (Solution)solutions.get(i);
			Vector vars = sol.getConcepts();
			Vector images = sol.getImages();
			// iterate through the external variables
			for(int j = 0; j < vars.size(); j++) {
				String var = (String)vars.get(j);
				// if the solution variable is used as an external variable, 
				// replace each occurrence of the external varible with the resource value (from the solution mapping)
				// should be existing only one value image for an external variable
				if (tabVars.getListVarNode().containsKey(var)) {
					// The image is read at the same index as the variable, so getConcepts and
					// getImages must line up one to one.
					String image = (String) images.get(j);
					// The stored value in the solution variable can be a literal or URI.
					// For the moment the implementation returns in system to display the URI in the template without the enclosing characters <>
					// and the literal without enclosing characters """ """
					// But a more robust implementation might be detect if the result is a representation of a literal or a URI
					ImageType imageType = isLiteralOrURI(image);
					if ( imageType == ImageType.URI) {
						image = treatURI(image);
					} else if ( imageType == ImageType.LITERAL) {
						image = treatLiteral(image);
					}
					
					// get the set of nodes/attributes that contain the varible as content or attribute value
					LinkedList<NodeAttributePair> listNodesAttrs = (LinkedList) tabVars.getListVarNode().get(var);
					for (int z=0; z < listNodesAttrs.size(); z++) {
						NodeAttributePair nodeAttributePair = listNodesAttrs.get(z);
						// if the encapsulating node is a <sparqlmm:variable> the content has to be replace in the first replacement of
						// the external variable
						if (nodeAttributePair.getNode().getNodeName().equalsIgnoreCase("sparqlmm:var") ) {
							// On the first solution the sparqlmm:var element is swapped for its
							// own first text child; later solutions only rewrite that kept text
							// node's value.
							if (i >= 1 ) {
								// for the replacements but the first occurrence we change directly the value stored in the
								// nodeAttributePair
								nodeAttributePair.getSPARQLMMNode().setNodeValue(image);
							} else {
								// for the first replacement is necessary to deliver the sparqlmm:var tag from the template and remove it.
								// It is necessary to do that in the templateParser object and not in the the replace Method
								// to prevent external variable cases such as {?person}Alicia Keys   {?album} where the sparqmm:var tag
								// in all its elements
								Node contentSPARQLMM = nodeAttributePair.getNode().getFirstChild();
								contentSPARQLMM.setNodeValue(image);
								nodeAttributePair.getNode().getParentNode().replaceChild(contentSPARQLMM, nodeAttributePair.getNode());
								nodeAttributePair.setSPARQLMMNode(contentSPARQLMM);

							}
						} else {							
							// change the attribute value now
							nodeAttributePair.setAttributeNewValue(image);
						}
					}
				}
			}
			// create a file for the current solution
			String templateName = templateFile.getName();
			String templateExtension = getFileExtension(templateName);
			// Names come from the zero-based solution index, so the first file is "Sol0" plus the
			// extension.
			File templateSolFile = copyToFile(template, pathSolFiles + "Sol" + i + templateExtension);
			listOfFiles.add(templateSolFile);
		}
		return listOfFiles;
	}
	
	/**
	 * This method replaces the external variables of the template with the values of each solution
	 * @return a deep copy of the modified template for each solution
	 */
	public LinkedList<Node> setTemplateVarsValuesToNodes(Vector solutions) {
		// Treats the template as untouched, so the first solution still unwraps the sparqlmm:var
		// elements.
		return setTemplateVarsValuesToNodes(solutions, false);
	}
	
	/**
	 * This method replaces the external variables of the template with the values of each solution
	 * @return a deep copy of the modified template for each solution
	 */
	public LinkedList<Node> setTemplateVarsValuesToNodes(Vector solutions, boolean templateModified) {
		LinkedList<Node> listOfNodes = new LinkedList<Node>();
		// iterate through solution variables
		for(int i = 0; i < solutions.size(); i++){
			Solution sol = (Solution)solutions.get(i);
			Vector vars = sol.getConcepts();
			Vector images = sol.getImages();
			// iterate through the external variables
			for(int j = 0; j < vars.size(); j++) {
				String var = (String)vars.get(j);
				// if the solution variable is used as an external variable, 
				// replace each occurrence of the external varible with the resource value (from the solution mapping)
				// should be existing only one value image for an external variable
				if (tabVars.getListVarNode().containsKey(var)) {
					String image = (String) images.get(j);
					// The stored value in the solution variable can be a literal or URI.
					// For the moment the implementation returns in system to display the URI in the template without the enclosing characters <>
					// and the literal without enclosing characters """ """
					// But a more robust implementation might be detect if the result is a representation of a literal or a URI
					ImageType imageType = isLiteralOrURI(image);
					if ( imageType == ImageType.URI) {
						image = treatURI(image);
					} else if ( imageType == ImageType.LITERAL) {
						image = treatLiteral(image);
					}
					
					// get the set of nodes/attributes that contain the varible as content or attribute value
					LinkedList<NodeAttributePair> listNodesAttrs = (LinkedList) tabVars.getListVarNode().get(var);
					for (int z=0; z < listNodesAttrs.size(); z++) {
						NodeAttributePair nodeAttributePair = listNodesAttrs.get(z);
						// if the encapsulating node is a <sparqlmm:variable> the content has to be replace in the first replacement of
						// the external variable
						if (nodeAttributePair.getNode().getNodeName().equalsIgnoreCase("sparqlmm:var") ) {
							if (templateModified || i >= 1 ) {
								// for the replacements but the first occurrence we change directly the value stored in the
								// nodeAttributePair
								nodeAttributePair.getSPARQLMMNode().setNodeValue(image);
							} else {
								// for the first replacement is necessary to deliver the sparqlmm:var tag from the template and remove it.
								// It is necessary to do that in the templateParser object and not in the the replace Method
								// to prevent external variable cases such as {?person}Alicia Keys   {?album} where the sparqmm:var tag
								// in all its elements
								Node contentSPARQLMM = nodeAttributePair.getNode().getFirstChild();
								contentSPARQLMM.setNodeValue(image);
								nodeAttributePair.getNode().getParentNode().replaceChild(contentSPARQLMM, nodeAttributePair.getNode());
								nodeAttributePair.setSPARQLMMNode(contentSPARQLMM);

							}
						} else {							
							// change the attribute value now
							nodeAttributePair.setAttributeNewValue(image);
						}
					}
				}
			}
			// add deep copy of the template modified to the results
			Node templateResult = nodeTemplate.cloneNode(true);
			listOfNodes.add(templateResult);
		}
		return listOfNodes;
	}
    /**
     * Main method for the implementation. It solves the query, generates the intermediate query templates
     * and produces final XHMTL files from the result of the query and stores them in the hard drive.
     *  @return list of the generated template nodes
     */
    public LinkedList<Node> solve() {
    	return solve(new Vector());
    }
    /**
     * Runs every child query, stores its filled templates in the child parser, then writes one
     * file for each combination of child results.
     */
    public LinkedList<Node> solve(Vector solutions) {
	    // Create directory that stores all generated solutions; a query template's own parser
	    // writes no file.
	    if (templateFile != null) {
	      boolean success = (new File(pathSolFiles)).mkdirs();
	      if (success) {
	        System.out.println("Directory: "
	            + pathSolFiles + " successfully created");
	      } else {
	    	  System.out.println("Directory: "
		            + pathSolFiles + " is not created");
	      }
	    }
		// Solves the subquery for each query template and replaces each correspondent <sparqlmm:query> element with its output
	    int sizeInit = listOfQueryTemplatePairs.size();
		// i only moves on when the pair is kept; removing pair i shifts the next one into the same
		// index.
		for (int i = 0; i < sizeInit;) {
			QueryTemplatePair qtp = listOfQueryTemplatePairs.get(i);
			// Solve the subquery
			String subquery = qtp.getQuery();
			// Contains the template parser of the query template
			TemplateParser tp = qtp.getTemplateParser();
			// The query runs before the null check, so a pair without a child parser still runs
			// its query and then is dropped.
			PSPARQLEngine psparqlEngine = new PSPARQLEngine();    	
			psparqlEngine.buildRun(subquery);
			if (tp == null ){
				listOfQueryTemplatePairs.remove(i);
				// we decrement one as there will be one less element
				sizeInit--;
			} else {
				i++;
				// A query template holding query templates of its own is solved as a template:
				// one result per solution and combination of its children's results.
				Vector mappings = psparqlEngine.getMappings();
				LinkedList<Node> listOfSubResults = tp.getListOfQueryTemplatePairs().isEmpty() || mappings.isEmpty()
						? tp.setTemplateVarsValuesToNodes(mappings) : tp.solve(mappings);
				tp.setListOfResults(listOfSubResults);
			}
			LinkedList<Node> listOfResultsConstruct = psparqlEngine.getListOfResults();
			if (listOfResultsConstruct != null && tp != null) {
				tp.setListOfResultsConstruct(listOfResultsConstruct);	
			}
		} 
		LinkedList<Node> listOfSubResults = new LinkedList<Node>();
		// Build templates
		if (solutions.size() != 0) {
			for (int i = 0; i < solutions.size(); i++) {
				Vector tempVec = new Vector();
				tempVec.add(solutions.get(i));
				if (i == 0) {
					listOfSubResults.addAll(setTemplateVarsValuesToNodes(tempVec, false));
				} else { 
					listOfSubResults.addAll(setTemplateVarsValuesToNodes(tempVec, true));
				}
				// Combinations are written once per outer solution, after that solution's values
				// are in the template.
				productSolutions(listOfQueryTemplatePairs, 0);
			}
		} else {
			productSolutions(listOfQueryTemplatePairs, 0);
		}
		return listOfResults;
	  }
    
    /**
     * Recursively combines the results of the children query templates and, once all of them
     * are placed, stores a copy of the template and writes it to a solution file.
     * @param listOfQueryTemplatePairs query templates of the current level
     * @param j index of the query template to place
     */
    public void productSolutions(LinkedList<QueryTemplatePair> listOfQueryTemplatePairs, int j) {
    	// j past the end means every child template of this level has been placed, so the whole
    	// document is written.
    	if (listOfQueryTemplatePairs.size() < j+1) {
			// if there is no more children query templates then the template is complete
			System.out.println(printXMLTree(nodeTemplate));
			Node templateResult = nodeTemplate.cloneNode(true);
			// Add deep copy to the listOfResults
			listOfResults.add(templateResult);
			// A query template's own parser keeps its results and writes no file.
			if (templateFile == null)
				return;
			// Create a file for each tree template produced in a temporal directory whose name is pathSolFiles
			String templateName = templateFile.getName();
			String templateExtension = getFileExtension(templateName);
			// The whole owning document is written, not just nodeTemplate, and the sparqlmm
			// wrapper tags are taken out of the text first.
			String s = clean(printXMLTree(template));
			// counterSolutions starts at 1 and is never reset, so file names keep going up across
			// calls on this parser.
			stringToFile(s, pathSolFiles + "Sol" + counterSolutions + templateExtension);
			counterSolutions++;
		} else {
			// Child results and construct results are read by the same index z, so the construct
			// list must be at least as long as the results list.
			LinkedList<Node> listOfSubResults = listOfQueryTemplatePairs.get(j).getTemplateParser().getListOfResults();
			LinkedList<Node> listOfSubConstructResults = listOfQueryTemplatePairs.get(j).getTemplateParser().getListOfResultsConstruct();
			// update the modified templates
			for (int z = 0; z < listOfSubResults.size(); z++) {
				// replace the initial query construct result by the first child template modified
				if (listOfQueryTemplatePairs.get(j).getQueryConstruct() != null) {
					// The node placed now is kept as the new query construct, so the next z
					// replaces that node instead of the first one.
					listOfQueryTemplatePairs.get(j).getQueryConstruct().getParentNode().replaceChild(listOfSubResults.get(z),  listOfQueryTemplatePairs.get(j).getQueryConstruct());
					listOfQueryTemplatePairs.get(j).setQueryConstruct(listOfSubResults.get(z));
				}
				// replace the initial query result by the first result of the construct part of the first child
				if (listOfSubConstructResults != null) {
				    // It is necessary to deep copy the Node to import it into the owner Document. WD3C handle error.
				    Node n = listOfQueryTemplatePairs.get(j).getQueryNode().getOwnerDocument().importNode(listOfSubConstructResults.get(z),true);
					listOfQueryTemplatePairs.get(j).getQueryNode().getParentNode().replaceChild(n,  listOfQueryTemplatePairs.get(j).getQueryNode());
					listOfQueryTemplatePairs.get(j).setQueryNode(n);
				}
				// Work with the new template in recursive way to explore the rest of template modified;
				// the query templates of this one are already combined in its results.
				productSolutions(listOfQueryTemplatePairs, j+1 );
			}
		}
    }
    
    /**
     * The results generated from the query templates for admitting the execution and processing
     * of the XHTML files have to be cleared to respect the XHTML and the code executions by
     * standard browsers.
     * @param s serialized template
     * @return the template without the sparqlmm:div, sparqlmm:construct and sparqlmm:query tags
     */
    private String clean(String s) {
		Scanner scan = new Scanner(s);
		// Splits on opening or closing sparqlmm:div, construct and query tags with any spacing;
		// tags with attributes stay in the text.
		scan.useDelimiter("<(/)?\\s*(sparqlmm:div|sparqlmm:construct|sparqlmm:query)\\s*>");
		scan.useLocale(Locale.US);
		String text = "";
		while (scan.hasNext())
		    text+=scan.next();
		return text;
    }
    
    public LinkedList<Node> getListOfResults() {
    	return listOfResults;
    }
	public LinkedList<QueryTemplatePair> getListOfQueryTemplatePairs() {
		return listOfQueryTemplatePairs;
	}
	public LinkedList<Node> getListOfResultsConstruct () {
		return listOfResultsConstruct;
	}
	
	public void setListOfResultsConstruct(LinkedList<Node>  list) {
		listOfResultsConstruct = list;
	}
	
	public void setListOfResults(LinkedList<Node>  listOfResults) {
		this.listOfResults = listOfResults;
	}
	
    public String getPathSolFiles() {
    	return pathSolFiles;
    }
    
    /**
     * Sets the output folder.
     */
    public void setPathSolFiles(String path){
    	pathSolFiles = path;
    }

	@Override
	public String toString() {
		String s = "";
		for (int i = 0; i < listOfQueryTemplatePairs.size(); i++) {
			s = s + "Subquery " + i + ":\n[" + listOfQueryTemplatePairs.get(i).toString() + "\n]\n";
		}
		return "External variables:" + tabVars.toString() + "\n Subqueries:{\n" + s + "\n}";
	}
	
	private static String getFileExtension(String fileName) {
		int whereDot = fileName.lastIndexOf('.');
		// A dot at index 0 or at the last position counts as no extension, so ".xhtml" and "a."
		// both give "".
		if (0 < whereDot && whereDot <= fileName.length() - 2) {
		        // The result keeps the dot, e.g. "advertisment.xhtml" gives ".xhtml".
		        return fileName.substring(whereDot, fileName.length());
		}
		return "";
	}
	
	/**
	 * Returns null when the transform fails; clean then throws NullPointerException on that null.
	 */
	private static String printXMLTree(Node n){
	    try{
	      TransformerFactory transfac = TransformerFactory.newInstance();
	      Transformer trans = transfac.newTransformer();
	      StringWriter sw = new StringWriter();
	      StreamResult result = new StreamResult(sw);
	      DOMSource source = new DOMSource(n);
	      trans.transform(source, result);
	      return sw.toString();
	    } catch(Exception ex){
	        System.out.println(ex.getMessage());
	        return null;
	    }
	}
	
	private static File copyToFile(Document template, String dtPathFile) {	  
	    try{
	      TransformerFactory transfac = TransformerFactory.newInstance();
	      Transformer trans = transfac.newTransformer();
	      StringWriter sw = new StringWriter();
	      StreamResult result = new StreamResult(sw);
	      DOMSource source = new DOMSource(template);
	      trans.transform(source, result);
	      String templateContent = sw.toString();		
		  File outputFile = new File(dtPathFile);
		  OutputStream out = new FileOutputStream(outputFile);
		  out.write(templateContent.getBytes("UTF-8"));
		  out.close();
		  return outputFile;
	    } catch(Exception ex){
	        System.out.println(ex.getMessage());
	        return null;
	    }
	}
	
	/**
	 * Store the template in string format into the file at dtPathFile
	 */
	private static File stringToFile(String template, String dtPathFile) {	  
	    try{
			File outputFile = new File(dtPathFile);
			OutputStream out = new FileOutputStream(outputFile);
			out.write(template.getBytes("UTF-8"));
			out.close();
			return outputFile;
	    } catch(Exception ex){
	        System.out.println(ex.getMessage());
	        return null;
	    }
	}
	
	private static String getPathWithoutFileName(String path) {
		if(System.getProperty("os.name").startsWith("Windows"))
		{
			// With no separator, lastIndexOf gives -1 and the result is the empty string.
			return path.substring(0, path.lastIndexOf("\\") + 1);
		} else
		{
			return path.substring(0, path.lastIndexOf("/") + 1);
		}
	}
	
	private static String treatURI(String image) {
		if (image.length() > 0 && image.charAt(0) == '<' ){
			return image.substring(1, image.length()-1);
		} else {
			return image;
		}
	}
	
	private static String treatLiteral(String literal) {
		// The text between the first and last triple quote is kept, so """abc""" gives abc; with
		// only one triple quote both indexes match and the result is "".
		int contentStart = literal.indexOf("\"\"\"");
		int contentEnd = literal.lastIndexOf("\"\"\"");
		if (contentStart != -1 && contentEnd > contentStart ) {
			return literal.substring(contentStart + 3, contentEnd);
		} else {
			return "";
		}
	}
	
	private static ImageType isLiteralOrURI(String s) {
		if (s.length() > 0) {
			// Literal is tested first, so a value starting with "<" that holds a triple quote is
			// handled as a literal.
			if (s.indexOf("\"\"\"") != -1 ){
				return ImageType.LITERAL;
			} else if (s.charAt(0) == '<') {
				return ImageType.URI;
			} else 
				return ImageType.ERROR;
		} else return ImageType.ERROR;
	}
}
