package fr.dalrirex.exmo.cpsparql.ontologycreation;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

public class RandomRDFGraphConstn {

	private boolean Debug;			//Debug mode

	private Vector	citiesList;		//list of cities connected by transports
	private Vector	countriesList;	//list of countries of origin for capitals
	private Vector	citiesInFranceList;		//list of Cities in France
	private Vector	 rdfGraph;		//RDF graph


	/**
	 * Builds the graph with a fixed cap of 3, so at most 3 French cities with 3 flights each (9
	 * flights, 27 lines).
	 */
	public RandomRDFGraphConstn(long seed){

		if (Debug){System.out.println("start RDF graph construction...");}

			//list of cities
			citiesList = new Vector();
			//list of cities in France
			citiesInFranceList = new Vector();
			//list of countries
			countriesList = new Vector();
			//list of RDF lines
			rdfGraph = new Vector();

			//cities in France
			openLocalFile("citiesInFrance.txt", "citiesFranceRDFGraph.txt", "cityIn", citiesInFranceList, countriesList);

			// Drops the countries read for French cities so that citiesList and countriesList stay
			// aligned index by index.
			countriesList = new Vector();
			//cities and countries
			openLocalFile("citiesCountriesList.txt", "citiesCountriesRDFGraph.txt", "capitalOf", citiesList, countriesList);

			//construction of the random RDF graph

			createRandomRDFGraph(citiesList, countriesList, citiesInFranceList, 3, seed);

			//write final RDF graph to the file

			writeRDFGraphToFile(rdfGraph, "testRDFGraphc#"+20+".ttl");



	}

	/**
	 * Same steps as the constructor, but with a cap of 41, so up to 41×41 = 1681 flights and 5043
	 * lines.
	 */
	public void start(long extSeed){
		
		if (Debug){System.out.println("start RDF graph construction...");}

		//list of cities
		citiesList = new Vector();
		//list of cities in France
		citiesInFranceList = new Vector();
		//list of countries
		countriesList = new Vector();
		//list of RDF lines
		rdfGraph = new Vector();

		//cities in France
		openLocalFile("citiesInFrance.txt", "citiesFranceRDFGraph.txt",
				"cityIn", citiesInFranceList, countriesList);

		countriesList = new Vector();
		//cities and countries
		openLocalFile("citiesCountriesList.txt",
				"citiesCountriesRDFGraph.txt",
				"capitalOf", citiesList, countriesList);
		
		//construction of the random RDF graph
		
		createRandomRDFGraph(citiesList, countriesList, citiesInFranceList, 41, extSeed);

		//write final RDF graph to the file

		writeRDFGraphToFile(rdfGraph, "testRDFGraphc#"+5000+".txt");

		
		
	}
	
	public void createRandomRDFGraph(Vector cities, Vector countries, Vector citiesInFrance, int nTriples,long extSeed){

		//creates random seed
		Random gen = new Random(extSeed);
		// Every later seed comes from gen, so the same extSeed always gives the same graph.
		long seed=gen.nextInt();
		Random generator = new Random();
		generator.setSeed(seed);

		String[] transports = {"bus","taxi","train","plane"};

		//creates random flights between cities in France
		int j,i,index2, transportType,flight;

		// nTriples is both the number of source cities and the number of flights per city, so it
		// cannot exceed the list size.
		if (nTriples > citiesInFrance.size())
			nTriples = citiesInFrance.size();
		
		//triples of type city transport city's
		for(j=0; j<nTriples; j++)
			{
			for(i=0; i<nTriples; i++) //create nTriples flights from the current city to random cities
			{
				// Targets come only from the first nTriples cities; self loops are still allowed
				// when there are 2 or fewer.
				index2 = generator.nextInt(nTriples);
				//avoid self loops
				while ((index2 == j) && nTriples > 2) 
					index2 = generator.nextInt(nTriples);
				//random seed changed
				seed=gen.nextInt();
				generator.setSeed(seed);
				transportType = generator.nextInt(transports.length);
				String city1 = (String)citiesInFrance.get(j);
				String city2 = (String)citiesInFrance.get(index2);
				flight = generator.nextInt();
				rdfGraph.add("<_:b"+flight+">"+"\t"+"<"+base+"from>\t<"+city1+">  ."); //blank nodes and URIs
				rdfGraph.add("<_:b"+flight+">"+"\t"+"<"+base+"to>"+"\t"+"<"+city2+">  ."); //blank nodes and URIs
				// The trailing "\n" plus the one added when writing leaves a blank line after each
				// flight.
				rdfGraph.add("<_:b"+flight+">"+"\t"+"<"+"http://www.w3.org/1999/02/22-rdf-syntax-ns#type>"+
					"\t"+"<"+base+transports[transportType]+">  . \n");
			}
		}
		
		for(j=0; j<0; j++)//countries
		{
			for(i=1; i<=nTriples; i++)
			{
				index2 = generator.nextInt(cities.size());
				transportType = generator.nextInt(transports.length);
				String city1 = (String)cities.get(j);
				String city2 = (String)cities.get(index2);
				flight = generator.nextInt();
				rdfGraph.add("<_:b"+flight+">"+"\t"+"<"+base+"from>"+"\t"+"<"+city1+">  ."); //blank nodes and URIs
				rdfGraph.add("<_:b"+flight+">"+"\t"+"<"+base+"to>"+"\t"+"<"+city2+">  ."); //blank nodes and URIs
				rdfGraph.add("<_:b"+flight+">"+"\t"+"<"+"http://www.w3.org/1999/02/22-rdf-syntax-ns#type>"+
						"\t"+"<"+base+transports[transportType]+">  .");
			}
		}

		// Prints the line count, which is three per flight.
		System.out.println(rdfGraph.size());
	}


	//writes the RDF graph lines to the destination file
	public void writeRDFGraphToFile(Vector rdfG, String destination){

		if (Debug){System.out.println("Writing to the file at..." + rdfG);}

		File outputFile = new File(destination);

		String line;     

		try{

			// An existing destination file is overwritten.
			FileWriter outFile = new FileWriter(outputFile);

			for(int i=0; i<rdfG.size(); i++)
			{
				line = (String)rdfG.get(i) + "\n";
				outFile.write(line);
			}

			outFile.close();
		}      
		catch(IOException e)
		{
			if (Debug){System.out.println(e);}
			throw new RuntimeException(e);
		}                                                    
	}  

	/**
	 * Returns the output file; a failure to read or write throws.
	 */
	public File openLocalFile(String URI, String destination, String predicate, Vector cities, Vector countries){

		BufferedReader in;
		if (Debug){System.out.println("Loading the file at..." + URI);}

		File inputFile = new File(URI);
		File outputFile = new File(destination);

		String city = "";
		String country = "";       

		String line = "";     

		try{

			FileReader inFile = new FileReader(inputFile);
			FileWriter outFile = new FileWriter(outputFile);
			in = new BufferedReader(inFile); 

			while((line = in.readLine()) != null) 
			{
				// Text before the first comma is the city and the rest is the country; a line
				// without a comma, such as an empty last line, is passed over.
				if (line.indexOf(',') < 0) continue;
				city = base+line.substring(0, line.indexOf(','));//localName:?x	
				country = base+line.substring(line.indexOf(',')+1);//localName:?y
				//<subject> predicate <object>
				outFile.write("<"+city+">"+"\t"+"<"+
					base+predicate+">"+"\t"+"<"+country+">  .\n");

				cities.add(city);
				countries.add(country);

			}

			//close the files
			inFile.close();
			outFile.close();

		} 
		catch(IOException e)
		{
			if (Debug){System.out.println(e);}
			throw new RuntimeException(e);
		}

		//return the file just created
		return outputFile;
	}  
	
	/**
	 * Field initialisers run before the constructor body, so base is already set when the
	 * constructor uses it.
	 */
	private String base = "http://www.dalrirex.fr/";

}
