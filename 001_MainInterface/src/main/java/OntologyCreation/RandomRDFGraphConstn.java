/*
 * Turns comma-separated city lists into triple lines of the form <subject> tab <predicate> tab
 * <object> followed by two spaces and a dot, then adds seeded random transport triples between
 * cities. start() must run first, because it creates the shared vectors that openLocalFile() and
 * createRandomRDFGraph() append to. Every triple lands in rdfGraph, and writeRDFGraphToFile()
 * writes that vector out in insertion order.
 */
package OntologyCreation;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

public class RandomRDFGraphConstn {

	public void start(){
		if (Debug)
			System.out.println("start RDF graph construction...");
		
		citiesList = new Vector();
		citiesInFranceList = new Vector();
		countriesList = new Vector();
		rdfGraph =  new Vector();
		
		// countriesList is replaced after the first read, so the second file's countries start a
		// new list, while citiesInFranceList keeps the first file's subjects.
		openLocalFile("citiesInFrance.txt","citiesFranceRDFGraph.txt","cityIn",citiesInFranceList,countriesList);
		countriesList = new Vector();
		openLocalFile("citiesCountriesList.txt","citiesCountriesRDFGraph.txt","captitalOf",citiesList,countriesList);
		
		// With 40, every city in each list gets 160 random outgoing triples.
		createRandomRDFGraph(citiesList,countriesList,citiesInFranceList,40);
		writeRDFGraphToFile(rdfGraph,"testRDFGraph10.txt");
	}
	
	public void createRandomRDFGraph(Vector cities,Vector countries,
										 Vector citiesInFrance,int nTriples){

		int i,j,index2,transportType;
		String city1, city2;
		// A fixed seed makes each run yield the same triples for the same lists.
		Random generator = new Random(1545443);  
		String []transports = new String[]{"bus","taxi","train","plane"};

		//generate triples between cities in France
		for (j =0;j<citiesInFrance.size();j++){
			for (i=1;i<=4*nTriples;i++){
				// Destinations come from the whole list, so a city may link to itself. An empty
				// list never reaches nextInt(0), because the outer loop does not run.
				index2 = generator.nextInt(citiesInFrance.size()); //destination
				transportType = generator.nextInt(transports.length);
				city1=(String)citiesInFrance.get(j);
				city2=(String)citiesInFrance.get(index2);
				rdfGraph.add("<"+city1+">"+"	"+"<"+base+transports[transportType]+">"+"	"+"<"+city2+">"+"  .");

			}
		}
		
		//generate triples between capital cities
		for (j =0;j<cities.size();j++){
			for (i=1;i<=4*nTriples;i++){
				index2 = generator.nextInt(cities.size()); //destination
				transportType = generator.nextInt(transports.length);
				city1=(String)cities.get(j);
				city2=(String)cities.get(index2);
				rdfGraph.add("<"+city1+">"+"	"+"<"+base+transports[transportType]+">"+"	"+"<"+city2+">"+"  .");
			}
		}	

		System.out.println(rdfGraph.size());
		
	}
	
	public void writeRDFGraphToFile(Vector rdfG,String destination)
	{
		if (Debug)
			System.out.println("Writing to the file at..."+rdfG);
		File outputFile = new File(destination);
		
		try
        {
			FileWriter outFile = new FileWriter(outputFile);
			
			for (int i=0;i<rdfG.size();i++){
				String str=(String)rdfG.get(i)+"\n";
				outFile.write(str);			
			}
			outFile.close();
			 
        }
        catch (IOException e)
        {
        	if (Debug)
        		System.out.println(e);
        	throw new RuntimeException(e);
        } 
		
	}
	
	/**
	 * The text before the first comma of a line becomes the subject and the rest becomes the
	 * object, both prefixed with base. A line without a comma is passed over, and a failure to
	 * read or write throws.
	 */
	public File openLocalFile(String URI,String destination,String predicate,Vector cities,Vector countries)
	{
		if (Debug)
			System.out.println("Loading the file at..."+URI);
		File inputFile = new File(URI);
		
		File outputFile = new File(destination);
	
		String str;
		try
        {
			FileReader inFile = new FileReader(inputFile);
			FileWriter outFile = new FileWriter(outputFile);
			BufferedReader in = new BufferedReader(inFile);

			while((str = in.readLine())!=null){
				// Without this check, indexOf would return -1 and substring(0, -1) would throw.
				if (str.indexOf(',') < 0) continue;
				// For the line Paris,France with predicate cityIn, this gives <ex:Paris> tab
				// <ex:cityIn> tab <ex:France> in both the file and rdfGraph.
				String city = base+str.substring(0, str.indexOf(','));
				String country = base+str.substring(str.indexOf(',')+1);
				
				outFile.write("<"+city+">"+"	"+"<"+base+predicate+">"+"	"+"<"+country+">"+"  ."+"\n");
				rdfGraph.add("<"+city+">"+"	"+"<"+base+predicate+">"+"	"+"<"+country+">"+"  .");

				
				// Both vectors grow in step, so one index holds the subject and object of the same
				// line.
				cities.add(city);
				countries.add(country);
			}
			
			inFile.close();
			outFile.close();
			 
        }
        catch (IOException e)
        {
        	if (Debug)
        		System.out.println(e);
        	throw new RuntimeException(e);
        } 
		
		return outputFile;
	}
	
	private boolean Debug;
	private String base="ex:";
	private Vector citiesList, countriesList,citiesInFranceList;
	/**
	 * Holds every triple; start() creates it before openLocalFile() or createRandomRDFGraph() adds
	 * to it.
	 */
	private Vector rdfGraph;
}
