/*
 * Opens the main window on the event thread and finds its text areas and buttons by walking the
 * component tree. It clicks Run three times: with the default query, with a misspelt keyword, and
 * with an ask query. Each time it checks the output area and the error highlights in the query
 * area, and at the end it clicks Clear.
 */
package MainInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.text.Highlighter;

import org.junit.Assume;
import org.junit.Test;

/** Drives the window as a person would; it needs a display (Xvfb in .ci/run). */
public class mainFrameTest {

	/**
	 * Depth-first, adding each component before its children. The button order the test relies on
	 * therefore follows the order in which the containers hold their components.
	 */
	static void collect(Container c, List<Component> found) {
		for (Component child : c.getComponents()) {
			found.add(child);
			if (child instanceof Container)
				collect((Container) child, found);
		}
	}

	/**
	 * Keeps only the highlights drawn by mainFrame's own painter, so a text selection or any other
	 * highlight isn't counted.
	 */
	static List<Highlighter.Highlight> marks(JTextArea area) {
		List<Highlighter.Highlight> marks = new ArrayList<Highlighter.Highlight>();
		for (Highlighter.Highlight h : area.getHighlighter().getHighlights())
			if (h.getPainter() instanceof mainFrame.MyHighlightPainter)
				marks.add(h);
		return marks;
	}

	@Test
	public void runsTheQueryMarksErrorsAndClears() throws Exception {
		// A headless JVM can't create a frame, so the test is skipped there rather than failed.
		Assume.assumeFalse("no display", GraphicsEnvironment.isHeadless());
		// A one-element array lets the anonymous Runnable hand the frame it built on the event
		// thread back to the test thread.
		final mainFrame[] frame = new mainFrame[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				frame[0] = new mainFrame();
			}
		});
		try {
			List<Component> components = new ArrayList<Component>();
			collect(frame[0].getContentPane(), components);
			JTextArea query = null, output = null;
			final List<AbstractButton> buttons = new ArrayList<AbstractButton>();
			for (Component c : components) {
				// The query area is recognised by the PREFIX in its starting text. Any other text
				// area is taken as the output, and the last one found wins.
				if (c instanceof JTextArea && ((JTextArea) c).getText().contains("PREFIX"))
					query = (JTextArea) c;
				else if (c instanceof JTextArea)
					output = (JTextArea) c;
				else if (c instanceof AbstractButton && ((AbstractButton) c).getText().length() > 0)
					buttons.add((AbstractButton) c);
			}
			// Buttons with no text are skipped. Only Exit is asserted here, while Clear and Run
			// are taken by their position after it.
			assertEquals("Exit", buttons.get(0).getText());
			final AbstractButton clear = buttons.get(1), run = buttons.get(2);

			// The assertions below read the output as soon as invokeAndWait returns, so they rely
			// on the Run action finishing inside the click.
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					run.doClick();
				}
			});
			assertTrue(output.getText(), output.getText().contains("(?X,<example.org/ex1train>), (?W,<example.org/ex1Lyon>)"));
			assertTrue(output.getText(), output.getText().endsWith("4 Solutions out of :4  Solutions\n Solutions from offset: 1 to 4"));

			query.setText("select * where { ?x <p> ?y  FILTRE }");
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					run.doClick();
				}
			});
			assertTrue(output.getText(), output.getText().startsWith("QUERY NOT CORRECT\nSyntax error at character 28: 'FILTRE'"));
			List<Highlighter.Highlight> marks = marks(query);
			assertEquals(1, marks.size());
			// FILTRE starts at character 28 of the new query, and the mark covers its six letters,
			// up to 34.
			assertEquals(28, marks.get(0).getStartOffset());
			assertEquals(34, marks.get(0).getEndOffset());

			query.setText("ask from <graphG1.txt> where { ?x <p> ?y }");
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					run.doClick();
				}
			});
			assertEquals("false:    0: solutions found", output.getText());
			// A correct query leaves no error mark, so the mark from the previous run must have
			// been removed.
			assertEquals(0, marks(query).size());

			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					clear.doClick();
				}
			});
			assertEquals("", query.getText());
		} finally {
			// This runs even when an assertion fails, so no window outlives the test.
			frame[0].dispose();
			new File("index.txt").delete();
		}
	}
}
