/*
 * Parses queryTemplate.xhtml from the working directory, prints its collected variables and
 * subqueries, then solves it.
 */
package fr.dalrirex.exmo.sparqlmm2;

import java.io.File;

public class Main {

	public static void main(String[] args) {
		File f = new File("queryTemplate.xhtml");
		TemplateParser tp = new TemplateParser(f);
		System.out.println(tp.toString());
		tp.solve();
	}

}
