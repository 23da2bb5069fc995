/*
 * Turns a list of query solutions, each a pair of parallel concept and image lists, into the text
 * shown for the query's form. The constructor stores the solutions, limit, offset and query and at
 * once calls QueryFormat, which picks select, construct, ask or describe from query.Type() and
 * caches the string that Result later returns. select also fills tempS with the projected rows,
 * trims it to the offset/limit window through applyOffsetLimit, and counts rows in nBS and nBDS,
 * with distinct and InSolution keeping duplicates out. construct and describe window the solutions
 * themselves with a zero-based offset, while select uses a one-based one.
 */
package MainInterface;

import fr.dalrirex.exmo.cpsparql.findpathprojections.Graph;
import fr.dalrirex.exmo.cpsparql.findpathprojections.Solution;
import fr.dalrirex.exmo.cpsparql.findpathprojections.Triple;

import fr.dalrirex.exmo.cpsparql.query.Query;

import java.util.Vector;

/**
 * @param EN : Results for different  Formes (SELECT, CONSTRUCT, ASK, DESCRIBE).
 */
public class ResultForm {

    /**
     * Input rows; each Solution holds variable names in getConcepts and the value bound to each at
     * the same index in getImages.
     */
    private Vector solutions;
    /**
     * Maximum number of rows; a negative value means no limit in select, construct and describe.
     */
    private int limit;
    /**
     * Rows to skip: select starts at row offset counted from 1 (0 or less meaning the first row),
     * while construct and describe start at index offset counted from 0.
     */
    private int offset;
    private Query query;
    /**
     * Formatted output cached by QueryFormat and returned by Result.
     */
    private String result;
    /**
     * Rows select has kept so far after projection and duplicate removal; distinct reads and
     * extends it, and applyOffsetLimit replaces it with the windowed rows.
     */
    private Vector tempS;
    /**
     * nBS counts every row select emitted, nBDS only those added by distinct; the summary line
     * falls back to nBDS when nBS is zero.
     */
    private int nBS, nBDS;


    /**
     * Formats at once, so the query's type, limit and offset must already be set; Result only
     * returns the cached text.
     */
    public ResultForm(Vector Solutions,int lim, int off,Query q) {
        query=q;
        nBS=0;
        nBDS=0;
        solutions = Solutions;
        limit = lim;
        offset = off;
        QueryFormat();
    }
    /**
     * @return result like special form
     * like a select, construct, .....
     */
    public String QueryFormat() {
        String str = "";
        // Any other type leaves the result empty.
        switch (query.Type()) {
            case Query.SELECT:
                str = select(solutions, limit, offset);
                break;
            case Query.CONSTRUCT:
                str = construct(solutions, limit, offset);
                break;
            case Query.ASK:
                str = ask(solutions);
                break;
            case Query.DESCRIBE:
                str = describe(solutions, limit, offset);
                break;
            default:
        }
        result = str;
        return str;
    }

    public String Result() {
        return result;
    }

    /**
     * Linear search for c using equals; returns the first matching index, or -10 when absent, so
     * callers test pos >= 0. Each element must be a String or the cast fails.
     */
    public int location(Vector cons, String c) {
        int loc = -10;
        boolean trouve = false;
        for (int i = 0; !trouve && (i < (cons.size())); i++) {
            String concept = (String)(cons.get(i));
            if (concept.equals(c)) {
                loc = i;
                trouve = true;
            }
        }
        return loc;
    }

    /**
     * True when some entry has concept and image lists equal element by element to those of
     * solution, so two rows binding the same variables to the same values in the same order count
     * as duplicates.
     */
    public boolean InSolution(Vector solutions, Solution solution) {
        boolean trouve = false;
        for (int i = 0; ((i < solutions.size()) && !trouve); i++) {
            Solution sol = (Solution) solutions.get(i);
            if ((sol.getConcepts().equals(solution.getConcepts())) && (sol.getImages().equals(solution.getImages())))
               trouve = true;
            }
        return  trouve;
    }

    /**
     * Builds the SELECT output: one line per row of "(variable,value), " pairs inside braces, then
     * a summary. With an explicit variable list (getSelectIndexStar 0) each row is projected onto
     * selectVars[0..varNom]; with * (1) every binding is printed. Kept rows go to tempS, which is
     * then cut down to the offset/limit window.
     */
    public String select(Vector solutions, int limit, int offset) {
        String str = "{\n";
        String tempStr;
        Solution sol;
        Vector tempSolutions = new Vector();
        tempS = new Vector();
        // varNom is the index of the last selected variable, so the loops below run up to it
        // inclusively.
        int varNom = query.varNom();
        String[] selectVars = query.selectVar();

        for (int i = 0; i < solutions.size(); i++) {
            sol = (Solution) solutions.get(i);
            switch(query.getSelectIndexStar()) {
                case 0 :
                    // distinct adds an unseen projection to tempS and returns its text, or an
                    // empty string for a duplicate.
                    if (query.distinct()) {tempStr= distinct(solutions, varNom, sol, selectVars, tempSolutions); str += tempStr; tempSolutions = tempS;}
                    else  {
                        nBS++;
                        Vector concepts = new Vector();
                        Vector images = new Vector();
                        String image;
                        int pos;
                        Solution tempSolution = new Solution();

                        // An unbound selected variable still appears, as "(?x,), " with an empty
                        // image, so every projected row lists the same variables in the same
                        // order.
                        for (int v = 0; v <= varNom; v++) {
                            pos = location(sol.getConcepts(), selectVars[v]);
                            if (pos >= 0) {
                                 image = (String) sol.getImages().get(pos);
                                 // Literals in triple quotes are cut down to the quoted part by
                                 // standardLabel.
                                 if (image.indexOf("\"\"\"") >= 0 ) image = standardLabel(image);

                                 concepts.add(selectVars[v]);
                                 images.add(image);

                                str += "(" + selectVars[v] + "," + image + "), ";
                            }
                            else {
                                str = str + "(" + selectVars[v] + "," + "), ";
                                concepts.add(selectVars[v]);
                                images.add("");
                            }
                         }

                          tempSolution.setConcepts(concepts);
                          tempSolution.setImages(images);
                          tempS.add(tempSolution);

                    }
                    break;

                case 1 :
                    if (!query.distinct()) {
                        for (int v = 0; v < sol.getConcepts().size(); v++) {
                                 String concept = (String) sol.getConcepts().get(v);
                                 String image = (String) sol.getImages().get(v);
                                 if (image.indexOf("\"\"\"") >= 0 ) image = standardLabel(image);
                                 str = str + "(" + concept + "," + image + "), ";
                        }
                         nBS++;
                         str += '\n';
                         // With * and no DISTINCT, the kept rows are simply all input solutions.
                         tempS = solutions;
                    }
                    else {

                          // Under * with DISTINCT, whole solutions are compared rather than
                          // projections.
                          if (!InSolution(tempSolutions, sol)) {

                              tempSolutions.add(sol);
                              for (int v = 0; v < sol.getConcepts().size(); v++) {
                                   String concept = (String) sol.getConcepts().get(v);
                                   String image = (String) sol.getImages().get(v);
                                    if (image.indexOf("\"\"\"") >= 0 ) image = standardLabel(image);
                                    str = str + "(" + concept + "," + image + "), ";
                              }
                              nBS++;
                              str += '\n';
                              tempS = tempSolutions;
                          }
                    }

                    break;
            }
            // Only the explicit-variable, non-distinct branch lacks its own line break, so it is
            // added here.
            if (query.distinct() || (query.getSelectIndexStar() == 1)) continue; else str += '\n';

        }

        // Converts limit to the one-based index of the last row to keep. Example: 10 rows, limit
        // 3, offset 2 gives 3 + 2 = 5, not above 10, so limit becomes 4 and rows 2 to 4 are kept;
        // a negative limit keeps everything from offset to the end.
        if (offset <= 0) offset = 1;
        if (limit < 0) limit = tempS.size();
        else if (((limit + offset) > tempS.size())) limit = tempS.size();
             else limit = limit + offset -1;

        // If the window covers every kept row the text built above is used as is; otherwise the
        // text is rebuilt from tempS for rows offset to limit only. Example: offset 1 with a
        // negative limit gives size - 1 + 1 = size, so nothing is rebuilt.
        if ((limit - offset + 1) >= tempS.size()) {}
        else {str ="{\n"; str += applyOffsetLimit(tempS, limit, offset);}
        str += "}\n";

        // The count printed is the window size limit - offset + 1, set against the number of input
        // solutions.
        if (nBS > 0) {
                str += "\n" + (limit - offset + 1) + " Solutions out of :" + solutions.size() +"  Solutions";
                str += "\n Solutions from offset: " + offset + " to " + limit;
        }
        else str += "\n" + nBDS + " Solutions from offset: " + offset;
       return str;
    }

    /**
     * Prints zero-based rows offset-1 through limit-1 of solutions and replaces tempS with the
     * same rows taken from tempS; select passes tempS itself, so both refer to one list. Needs
     * offset of at least 1 and limit no larger than the size; when offset exceeds limit nothing is
     * printed and tempS becomes empty.
     */
    public String applyOffsetLimit(Vector solutions, int limit, int offset) {
        String str = "";
        Vector tS = new Vector();
        Solution sol;

       for (int i = offset-1 ; i < limit; i++) {
            sol = (Solution) solutions.get(i);

                for (int j = 0; j < sol.getConcepts().size(); j++) {
                     String concept = (String) sol.getConcepts().get(j);
                     String image = (String) sol.getImages().get(j);
                     if (image.indexOf("\"\"\"") >= 0 ) image = standardLabel(image);
                     str = str + "(" + concept + "," + image + "), ";
                }
               str = str + '\n';
               tS.add(tempS.get(i));
            }
            tempS = tS;
            return str;
        }





    /**
     * Projects sol onto selectVars[0..varNom] and, only if that projection is not already in
     * tempS, records it, counts it in nBS and nBDS and returns its text with a line break; a
     * duplicate yields an empty string. Unlike select's non-distinct branch, unbound variables are
     * left out, so rows may differ in length.
     */
    public String distinct(Vector solutions, int varNom, Solution sol, String[] selectVars, Vector tempSolutions) {
        Vector concepts = new Vector();
        Vector images = new Vector();
        Solution tempSol = new Solution();
        String image;
        String str = "";
        String tempStr = "";
        int pos;
        for (int v = 0; v <= varNom; v++) {
                pos = location(sol.getConcepts(), selectVars[v]);
                if (pos >= 0) {
                     image = (String)sol.getImages().get(pos);
                if (image.indexOf("\"\"\"") >= 0) image = standardLabel(image);
                concepts.add(selectVars[v]);
                images.add(image);
                tempStr = tempStr + "(" + selectVars[v] + "," + image + "), ";
                }
        }
                tempSol.setConcepts(concepts);
                tempSol.setImages(images);
        // Duplicates are checked against tempS, the rows kept so far.
        if (!InSolution(tempS, tempSol)) {
                  str = tempStr + "\n";
                  tempS.add(tempSol);
                  nBS++;
                  nBDS++;
                            }
         return str;
        }


    public String standardLabel(String str) {
           int loc = str.indexOf("\"\"\"");
           if (loc >= 0) {
               int fin = str.indexOf("\"\"\"", loc + 3);
               str = str.substring(loc, fin + 3);
           }
           return str;
    }


    /**
     * Builds CONSTRUCT output by instantiating the template triples once per solution in the
     * window: variables are replaced by their bound value, terms starting with '_' get the row
     * index appended so each solution gets its own, and other terms are copied.
     */
    public String  construct(Vector solutions, int limit, int offset){
        String str = "{\n";
        Graph template = query.Template();
        // Here offset is a zero-based start and limit becomes the exclusive end: 10 solutions,
        // offset 2 and limit 3 give end 5 and rows 2, 3 and 4.
        if (offset < 0) offset = 0;
        if (limit < 0) limit = solutions.size();
        else if ((limit + offset) >= solutions.size()) limit = solutions.size();
        else limit += offset;

        for (int i = offset; (i < limit); i++) {
            Solution sol = (Solution) solutions.get(i);
            str=str+"\n";
            for (int v=0; v<template.size(); v++) {
                Triple triple = template.TripleAt(v,0);
                String node = triple.getSubject();
                // A variable with no binding in this solution writes nothing, leaving the triple
                // short.
                if (variable(node)) {
                                     int pos = location(sol.getConcepts(), node);
                                     if (pos >= 0) {
                                                   String image = (String) sol.getImages().get(pos);
                                                   if (image.indexOf("\"\"\"") >= 0 ) image = standardLabel(image);
                                                   str = str + image + "  ";
                                                   }
                                     }
                else if (node.charAt(0) == '_') {node = node + i;str = str + node + "  ";}
                     else str=str+node+"  ";
                node = triple.getPredicate();
                if (variable(node)) {
                                   int pos = location(sol.getConcepts(), node);
                                   if (pos >= 0) {
                                                 String image = (String) sol.getImages().get(pos);
                                                 if (image.indexOf("\"\"\"") >= 0 ) image = standardLabel(image);
                                                 str = str + image + "  ";
                                                 }
                                    }
                 else {
                       if (node.charAt(0) == '_') {node = node + i;str = str + node + "  ";}
                       else str=str+node+"  ";
                       }
                 node = triple.getobject();
                if (variable(node)) {
                                    int pos = location(sol.getConcepts(), node);
                                    if (pos >= 0) {
                                                  String image = (String) sol.getImages().get(pos);
                                                  if (image.indexOf("\"\"\"") >= 0 ) image = standardLabel(image);
                                                  // A variable object always ends the triple with a
                                                  // line break; constant and '_' objects omit it on
                                                  // the last template triple.
                                                  str = str + image +"  .\n  ";
                                                  }
                                    }
                else {
                      if (node.charAt(0) == '_') {
                                                node = node + i;
                                                if (v < (template.size())-1) str = str + node+ "  .\n";
                                                else   str = str + node  + "  .";
                                                }
                      else {
                            if (v < (template.size())-1) str=str+node+" .\n"; else str=str+node+" .";
                            }
                }
            }
        }
        str=str+"}";
        return str;
    }

      /**
       * True for names starting with '?' or '$'; var must be non-empty, since charAt(0) on an
       * empty string throws.
       */
      public boolean variable(String var) {
          if (var.charAt(0) != '?' && var.charAt(0) != '$')
              return false; else return true;
     }

    /**
     * ASK output ignores limit and offset: "true:" with the solution count when there is at least
     * one solution, "false:" with 0 otherwise.
     */
    public String ask(Vector solutions) {
        String str = "";
        int size = solutions.size();
        if (size > 0) str = str + "true:" + "    ";
        else str = str + "false:    ";
         str=str+size+": solutions found";
        return str;

    }

    /**
     * DESCRIBE output: every binding of each solution in the same zero-based window as construct,
     * one line per solution, without braces.
     */
    public String describe(Vector solutions, int limit, int offset) {
        String str = "";
        if (offset < 0) offset = 0;
        if (limit < 0) limit = solutions.size();
        else if ((limit + offset) >= solutions.size()) limit = solutions.size();
        else limit += offset;
        for (int i = offset; (i < limit); i++) {
            Solution sol = (Solution) solutions.get(i);
            for (int v = 0; v < sol.getConcepts().size(); v++) {
                String image = (String) sol.getImages().get(v);
                if (image.indexOf("\"\"\"") >= 0 ) image = standardLabel(image);
                str = str + "(" + sol.getConcepts().get(v) + "," + image + "), ";
            }
            str += '\n';
        }
        return str;
    }






}
