/*
 * Swing window for entering a PSPARQL query and running it. Pressing Run calls buildRun, which
 * lexes and parses the text; when the parser reports no errors, queryFormat loads the RDF graphs
 * named in FROM, matches each graph pattern with FindPathProjections, filters by constraints,
 * orders if asked, and hands the merged solutions to ResultForm for display. When errors are
 * reported they are listed in the output area and addHighlighting marks the span read from
 * index.txt in red. The query field is shared state: buildRun replaces it with the parsed query
 * that the later helper methods read.
 */
package MainInterface;

import fr.dalrirex.exmo.cpsparql.findpathprojections.FindPathProjections;
import fr.dalrirex.exmo.cpsparql.findpathprojections.Graph;
import fr.dalrirex.exmo.cpsparql.findpathprojections.MultiGraph;

import fr.dalrirex.exmo.cpsparql.parser.lexer1;
import fr.dalrirex.exmo.cpsparql.parser.parser1;

import fr.dalrirex.exmo.cpsparql.query.GraphPattern;
import fr.dalrirex.exmo.cpsparql.query.Query;

import fr.dalrirex.exmo.cpsparql.torteRia.TurtleDocumentParser;

import fr.dalrirex.exmo.cpsparql.maininterface.ApplyConstraint;
import fr.dalrirex.exmo.cpsparql.maininterface.ApplyOrderBy;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Highlighter;

    /**
     * Main window: the user enters a query, runs it and
     * sees the results or the errors found in it.
     */

public class mainFrame extends JFrame {

    /**
     * Starts as an empty Query from initialize and is replaced on every Run; getGraphName,
     * loadRDFGraphs, queryFormat and orderBy read it.
     */
    private Query  query;
    /**
     * Raw query text from the last Run, with a '\0' character appended.
     */
    private String query1="";
    private String  textQuerySet="";
    private JTextArea outputTextArea = new JTextArea("",10,100);
    /**
     * Preloaded with a sample query over graphG1.txt so Run works without typing.
     */
    private JTextArea queryTextArea=new JTextArea(" PREFIX ex: <example.org/ex1> \n select * \n FROM <graphG1.txt> \n WHERE { ex:Paris ?X ?W . \n                 ?X ?X ?Y .\n                 ?V ?X ?W .\n }",15,100);


    public static void main(String[] args) {
        new mainFrame();
    }

    public mainFrame() {
    	
        // Creates the query first so query is not null before the first Run.
        initialize();
        ActionListener exitlistener = new ActionListener() {

            public void actionPerformed(ActionEvent ae) {
                System.exit(0);
            }
        };

        ActionListener clearListener = new ActionListener() {

            public void actionPerformed(ActionEvent ae) {
           
                // Clears only the query text; the output and any error highlight stay.
                queryTextArea.setText(""); // suppression 
            }
        };


        ActionListener runlistener = new ActionListener() {

            public void actionPerformed(ActionEvent ae) {
                buildRun();
            }
        };

        //call for exit button
        JButton exitButton = new JButton("Exit");
        JButton clearJButton= new JButton("Clear");
        clearJButton.addActionListener(clearListener);
        JButton runJButton = new JButton("Run");
        runJButton.addActionListener(runlistener);
        exitButton.addActionListener(exitlistener);

        // create panel where user enters query .....................
        JPanel wherePanel=new JPanel();
        wherePanel.add(queryTextArea);
        JScrollPane scroll2 = new JScrollPane(wherePanel);
        scroll2.setBorder(new TitledBorder("Query"));


      // output panel  ........................
        JPanel compilerPanel = new JPanel();
        compilerPanel.add(outputTextArea);
        JScrollPane outputScroll = new JScrollPane(compilerPanel);
        outputScroll.setBorder(new TitledBorder("Output"));
        
        JPanel controlPanel = new JPanel();
        controlPanel.add(exitButton, BorderLayout.EAST);
        controlPanel.add(clearJButton, BorderLayout.WEST);
        controlPanel.add(runJButton);

        JPanel outerPanel = new JPanel(new BorderLayout());
        outerPanel.add(scroll2, BorderLayout.CENTER);
        outerPanel.add(outputScroll, BorderLayout.SOUTH);
        outerPanel.setVisible(true); 

        outerPanel.setBorder(new TitledBorder("PSPARQL Query Language"));

        JMenuBar menuBar = new JMenuBar();
        menuBar.setBackground(Color.lightGray);
        setTitle("PSPARQL Query Language");
        resize(600, 600);
        add(menuBar, BorderLayout.NORTH);
        add(outerPanel, BorderLayout.CENTER);
        add(controlPanel, BorderLayout.SOUTH);

        show();
    }

    // create query  ....................
    public void initialize() {
        query = new Query();
    }


    public void buildRun() {
        // Drops the red marks from the previous Run before parsing again.
        removeHighlights(queryTextArea);                              // called of lexical and yntax analyser
        query1 = queryTextArea.getText();

        query1 = query1 + '\0';
        lexer1 lex = new lexer1(query1);
        // The parser works on the lexer's token buffer; its errors and the parsed query are read
        // back below.
        parser1 p = new parser1(lex.getTokenBuffer().tokenBuffer, false, true);
        textQuerySet = p.getTextGraphSet();
        query = p.getQuery();
        outputTextArea.setText("");
        String str= "";
      //***********************get results and displays them ********************
        Vector v = new Vector(p.getErrorsExceptions());

        // Only an error-free parse is evaluated.
        if (v.isEmpty()) {                                //pas derreurs
            outputTextArea.setText("");
            str = "";
            GraphPattern[] GPS = query.getGraphSet().getGraphPattern();
            int gpNom = query.getGraphSet().getGraphPatternNom();
            MultiGraph  graphG= loadRDFGraphs();            // loading turtle file...
            // ResultForm picks the output form from the query itself.
            str = queryFormat(query.Type(), GPS, gpNom, graphG);
        }

        else {                                           //errors or exceptions
            str += "QUERY NOT CORRECT\n";
            for (int count = 0; count < v.size(); count++) {
                 str += (String) v.get(count) + '\n';
            }
        }
        outputTextArea.setText(str);
        // Runs after both branches; it highlights only when the parser counted errors.
        addHighlighting(p.getErrorNom());                 //Errors found after query analaysis 
    }

    /**
     * Copies characters 0 through leng of q inclusive, skipping line breaks; leng must be below
     * q.length(). For example "a\nb" with leng 2 gives "ab".
     */
    public String refine(String q, int leng) {
        int i = 0;
        String str = "";
        while (i <= leng) {
            if (q.charAt(i) != '\n') str = str + q.charAt(i++);
            else i++;
        }
        return str;
    }

    /**
     * First FROM IRI, or <graphG1.txt> when the query has none.
     */
    public String getGraphName() {

       if (query.getFromIRIs().size() >= 1)    
            return (String)query.getFromIRIs().get(0);
       else  return "<graphG1.txt>";

    }

    /**
     * Collects every FROM IRI, or <graphG1.txt> if there are none, and lets TurtleDocumentParser
     * read them all into one MultiGraph.
     */
    public MultiGraph loadRDFGraphs() {
          Vector rdfGraphsURIs = new Vector();
          if (query.getFromIRIs().size() >= 1) {
              for (int i =0; i<query.getFromIRIs().size(); i++)
                   rdfGraphsURIs.add(query.getFromIRIs().get(i));
        }
        else rdfGraphsURIs.add("<graphG1.txt>");

        TurtleDocumentParser docParser = new TurtleDocumentParser(rdfGraphsURIs);
        return docParser.getGraph();
    }


    /**
     * gpNom is the index of the last pattern in GPS, so the loop includes it. Each pattern's
     * default graph is matched against G and its solutions are appended, so the result is the
     * concatenation over all patterns; ordering happens after merging, and limit and offset are
     * applied last by ResultForm.
     */
    public String queryFormat(int type, GraphPattern[] GPS, int gpNom, MultiGraph G) {

        String str;
        Vector solutions = new Vector();
        GraphPattern GP;
        Graph H;
        int limit = query.Limit();
        int offset = query.Offset();


        for (int i = 0; (i <= gpNom); i++) {

            GP = GPS[i];
            H = GP.getDefaultGraph();
            FindPathProjections fpbc = new FindPathProjections(H, G);
            Vector constraints = H.getConstraints();
            // Constraints are applied per pattern, before its solutions join the others.
            if (constraints.size() != 0) {
                solutions.addAll(applyingConstraints(fpbc.Solutions(), constraints));
            }
            else solutions.addAll(fpbc.Solutions());
        }
        if (query.getOrder()) solutions = orderBy(solutions);
        ResultForm RF = new ResultForm(solutions, limit, offset, query);
        str = RF.Result();
        return str;
    }

    public  Vector applyingConstraints(Vector sols, Vector cons) {
        ApplyConstraint applyConstraints = new ApplyConstraint(sols, cons);
        return applyConstraints.getSolutionsAfter();
    }
    
    public Vector orderBy(Vector sols) {
        ApplyOrderBy AOBy = new ApplyOrderBy(sols, query.getOrderConditions());       //sols concepts et images
        return AOBy.getSolutions();
    }




    /**
     * Reads index.txt, whose first line is the start offset and second line the end offset of the
     * span to mark in the query text, both parsed with Integer.parseInt. A BadLocationException
     * from an out-of-range span is ignored, leaving no mark, and an IOException such as a missing
     * file is printed to standard output.
     */
    public void addHighlighting(int errors) {

        File errorIndexFile = new File("index.txt");
        if ((errors > 0) ) {

          try {

                FileReader inerrorIndex = new FileReader(errorIndexFile);
                BufferedReader in = new BufferedReader(inerrorIndex);
                String str = in.readLine();
                int pos1 = Integer.parseInt(str);
                str = in.readLine();
                int pos2 = Integer.parseInt(str);
                try {

                     Highlighter hilite = queryTextArea.getHighlighter();
                     Highlighter.HighlightPainter myHighlightPainter = new MyHighlightPainter(Color.red);
                     hilite.addHighlight(pos1, pos2, myHighlightPainter);
                }
                catch  (BadLocationException e) {}
                   inerrorIndex.close();

                }

                catch  (IOException e) {                             //catch IOexception
                       System.out.println(e);
              }
           }
    }



    /**
     * Removes only highlights drawn by MyHighlightPainter, leaving those of other painters in
     * place.
     */
    public void removeHighlights(JTextArea textComp) {
        Highlighter hilite = textComp.getHighlighter();
        Highlighter.Highlight[] hilites = hilite.getHighlights();
                for (int i=0; i<hilites.length; i++) {
             if (hilites[i].getPainter() instanceof MyHighlightPainter) {
                 hilite.removeHighlight(hilites[i]);
             }
        }
    }


    /**
     * A separate subclass so removeHighlights can tell these error marks apart with instanceof.
     */
    class MyHighlightPainter extends DefaultHighlighter.DefaultHighlightPainter {
        public MyHighlightPainter(Color color) {
            super(color);
        }
    }

 }
