/*
 * Runs one path query through PSPARQLEngine and prints its result.
 */
package ZenneZo;

import MainInterface.PSPARQLEngine;

public class Main {

	public static void main(String[] args) {

		System.out.println(" Running ... ");
		
		// The query reads localfile:transport.txt and defines constraint const1, which requires
		// ?var1 ex:type ex:Plane, then uses it in a path from ex:Roma to ?Y.
		PSPARQLEngine engine = new PSPARQLEngine("PREFIX ex: <example.org/ex1> \n "
													+ "PREFIX foaf:  <http://xmlns.com/foaf/0.1/> \n"
													+ "PREFIX :     <http://example.org/book/> \n"
													+ "PREFIX dc:   <http://purl.org/dc/elements/1.1/> \n"
													+ "select  * FROM <localfile:transport.txt> \n "
													+ "WHERE  { \n          CONSTRAINT const1    ] exists ?var1 ] : { ?var1 ex:type ex:Plane . }               ex:Roma  +(  {-ex:from} % const1  %  .  ex:to  )  "   
													+ "   ?Y   .    } ");
		
		System.out.println(engine.getResult());
	}

}
