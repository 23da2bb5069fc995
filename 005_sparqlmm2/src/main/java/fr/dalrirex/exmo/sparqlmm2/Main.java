/*
 * Loads advertisment.xhtml from the working directory, prints its variables and subqueries, then
 * solves it.
 */
package fr.dalrirex.exmo.sparqlmm2;

import java.io.File;

public class Main {

	public static void main(String args[]) {
		
		File templateFile = new File("advertisment.xhtml");
		TemplateParser tp = new TemplateParser(templateFile);		
		System.out.println(tp.toString());
		tp.solve();
	}

}
