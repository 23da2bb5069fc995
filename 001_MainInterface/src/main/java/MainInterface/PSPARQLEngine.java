package MainInterface;

import fr.dalrirex.exmo.cpsparql.query.Query;

import java.util.Vector;

/**
 * Runs a query with the engine and gives its result as the window shows it: ResultForm's text
 * for the solutions, or QUERY NOT CORRECT followed by the error messages.
 */
public class PSPARQLEngine {

    private String result = "";

    public PSPARQLEngine(String query) {
        fr.dalrirex.exmo.cpsparql.maininterface.PSPARQLEngine engine = new fr.dalrirex.exmo.cpsparql.maininterface.PSPARQLEngine();
        engine.buildRun(query);
        Vector errors = engine.getErrors();
        // ResultForm runs only when the engine reports no error; otherwise each message follows
        // the QUERY NOT CORRECT line on its own line, so that text always ends with a newline.
        if (errors.isEmpty()) {
            Query q = engine.getQuery();
            result = new ResultForm(engine.getMappings(), q.Limit(), q.Offset(), q).Result();
        } else {
            result = "QUERY NOT CORRECT\n";
            for (int count = 0; count < errors.size(); count++)
                result += (String) errors.get(count) + '\n';
        }
    }

    public String getResult() {
        return result;
    }
}
