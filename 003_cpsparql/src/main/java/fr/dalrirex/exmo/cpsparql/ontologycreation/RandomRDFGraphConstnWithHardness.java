package fr.dalrirex.exmo.cpsparql.ontologycreation;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

public class RandomRDFGraphConstnWithHardness {

	private Vector	citiesList;		//list of cities connected by transports
	private Vector  edgeList;       //list of edge labels
	private Vector	rdfGraph;		//RDF graph
	private File	outputFile;

	public void start(long seed, int graphSize, int inOutDist, int nodeSetting){

		// inOutDist must be non-zero; for example, graphSize 1000 and inOutDist 4 give 250 nodes,
		// 4 edges each, 1000 triples.
		int nodeSize = graphSize/inOutDist;
		// nodeSetting 1 creates graphSize nodes, so graphSize×inOutDist triples.
		if (nodeSetting==1)
		citiesList = generateLabels(graphSize,"city");
		else citiesList = generateLabels(nodeSize,"city");

		edgeList =  fixedLabels();
		//list of RDF lines
		rdfGraph = new Vector();

		createRandomRDFGraph(citiesList, edgeList, inOutDist, graphSize, seed, nodeSetting);

		//write final RDF graph to the file

		writeRDFGraphToFile(rdfGraph, "testRDFGraphc#"+graphSize+".ttl");
	}

	private void createRandomRDFGraph(Vector cities, Vector edgeLabels, int inOutDist, int nTriples,
			long extSeed, int nodeSetting){
		//creates random seed
		Random gen = new Random(extSeed);
		long seed=gen.nextInt();
		Random generator = new Random();
		generator.setSeed(seed);

		//creates inOutDist edges from each node to random nodes
		int j,i,index2, edgeIndex;

		int maxNumOfNodes;

		// Must match the branch in start so that indexes stay within citiesList.
		if (nodeSetting==1){
			maxNumOfNodes = nTriples;
		}
		else maxNumOfNodes = nTriples/inOutDist;
		//triples of type city -edgeLabel-> city's
		for(j=0; j<maxNumOfNodes; j++)
		{
			for(i=0; i<inOutDist; i++) //create inOutDist triples from the current city to random cities
			{
				index2 = generator.nextInt(maxNumOfNodes);   
				//avoid self loops, still allowed if few cities
				while ((index2 == j) && maxNumOfNodes > 2) 
					index2 = generator.nextInt(maxNumOfNodes);
				//random seed changed
				seed=gen.nextInt();
				generator.setSeed(seed);
				edgeIndex = generator.nextInt(edgeLabels.size());    // num of allowed edge labels  
				String city1 = (String)cities.get(j);
				String city2 = (String)cities.get(index2);
				String edgeLabel = (String)edgeLabels.get(edgeIndex);  //getting an edge label
				// The "\n" plus the writer's newline separates the triples with blank lines.
				rdfGraph.add(city1+"\t"+edgeLabel+"\t"+city2+"  . \n");	
			}
		}
	}

	private Vector generateLabels(int size, String name){

		Vector labels = new Vector();
		for (int i=0; i<size;i++){
			String label = "<"+base+name+"-"+i+">";
			labels.add(label);
		}
		return labels;
	}
	
	private Vector fixedLabels(){
		Vector labels = new Vector();
		String label = "<"+base+"bus"+">";
		labels.add(label);
		label = "<"+base+"train"+">";
		labels.add(label);
		label = "<"+base+"avion"+">";
		labels.add(label);
		label = "<"+base+"taxi"+">";
		labels.add(label);
		return labels;
	}
	
	//write the whole graph to a file
	private void writeRDFGraphToFile(Vector rdfG, String destination){

		outputFile = new File(destination);
		String line;     

		try{
			FileWriter outFile = new FileWriter(outputFile);
			for(int i=0; i<rdfG.size(); i++){
				line = (String)rdfG.get(i) + "\n";
				outFile.write(line);
			}
			outFile.close();
		}      
		catch(IOException e)
		{
			System.out.println(e);
			throw new RuntimeException(e);
		}
	}

	public String getNodeAt(int index){
		return (String)citiesList.get(index);
	}

	/**
	 * Null until start has written the graph.
	 */
	public File getRDFFile(){
		return outputFile;
	}

	public String getEdgeAt(int index){
		return (String)edgeList.get(index);
	}

	private String base = "http://www.dalrirex.fr/";

}
