package fr.dalrirex.exmo.sparqlmm2;

import java.util.Hashtable;
import java.util.LinkedList;

import org.w3c.dom.Attr;
import org.w3c.dom.Node;

/**
 * Maps each "?name" variable to every node and attribute where it appears in the template.
 */
public class TemplateVariables {
	// Hashtable of templates variables
	private Hashtable listVarNode;

	@SuppressWarnings("unchecked")
	public TemplateVariables() {
		listVarNode = new Hashtable();
	}

	// Add a tuple <Var, Node, Attribute> to the list of template variables
	public void addPair(String varName, Node varLocation, Attr varAttribute) {
				
		// Repeated names add to the same list, so one solution value fills every place the
		// variable appears.
		if(!listVarNode.containsKey(varName)){ // The variable name hasn't be stored yet
			LinkedList<NodeAttributePair> listNodesAttrs = new LinkedList<NodeAttributePair>();
			listNodesAttrs.add(new NodeAttributePair(varLocation, varAttribute));
			listVarNode.put(varName, listNodesAttrs);
		}
		else{ // The variable name already exist
			LinkedList<NodeAttributePair> listNodesAttrs = (LinkedList)listVarNode.get(varName);
			listNodesAttrs.add(new NodeAttributePair(varLocation, varAttribute));
		}
	}

	@Override
	public String toString(){
		return listVarNode.toString();
	}

	public Hashtable getListVarNode(){

		return listVarNode;
	}
}
