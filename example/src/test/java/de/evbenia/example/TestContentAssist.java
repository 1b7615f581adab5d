/*
 * Tests content assist by opening a small sub-window with one managed text field whose proposal
 * manager offers three fruit names, then typing, pressing keys and clicking in the running
 * example. Before each test a new FieldWindow with a new Fruits is opened over the main window,
 * and the test waits until the field is laid out; after each test the window is closed and the
 * test waits until it leaves the window list. The tests read the proposal pane's lines to see what
 * is offered and check the field text after a choice. Fruits keeps the partition from the last
 * calculation and writes the chosen label into it.
 */
package de.evbenia.example;

import static org.junit.Assert.assertEquals;

import de.evbenia.core.activities.MenuElement;
import de.evbenia.core.constants.RGB;
import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.logging.I18NWrapper;
import de.evbenia.core.text.managed.IPartition;
import de.evbenia.core.text.managed.IProposalManager;
import de.evbenia.core.ui.text.managed.ContentProposalTextManager;
import de.evbenia.core.ui.text.managed.ManagedTextFigure;
import de.evbenia.core.ui.text.managed.ProposalPane;
import de.evbenia.core.ui.treetable.control.TreeCell;
import de.evbenia.core.ui.treetable.control.TreeLine;
import de.evbenia.core.ui.workbench.control.WindowsManager;
import de.evbenia.core.ui.workbench.view.WorkbenchWindow;

import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Content assist in a ManagedTextFigure with a ContentProposalTextManager over an
 * IProposalManager, in a small window of the running example: typing shows the filtered
 * proposals in the ProposalPane, the arrows and Enter choose one, and the text is completed.
 */
public class TestContentAssist {
	/**
	 * Started once for the class; FieldWindow's constructor passes it as owner, so start must have
	 * run before any FieldWindow is built.
	 */
	private static ExampleApplication.MainWindow window;
	private FieldWindow fieldWindow;

	@BeforeClass
	public static void start() throws Exception {
		window = ExampleHarness.start();
	}

	@Before
	public void openField() throws Exception {
		fieldWindow = new FieldWindow(new Fruits());
		fieldWindow.setBounds(700, 450, 400, 300);
		WindowsManager.getDefault().openSubWindow(fieldWindow, window);
		// A width above zero shows that layout has given the field its bounds, so the centre used
		// for the first click lies on the field.
		ExampleHarness.waitFor("field shows", () -> fieldWindow.field.isShowing() && fieldWindow.field.bounds.width > 0);
		ExampleHarness.pause(300);
	}

	@After
	public void closeField() {
		fieldWindow.close();
		ExampleHarness.waitFor("field window closed", () -> !WindowsManager.getDefault().getAllWindowsInSequence().contains(fieldWindow));
	}

	@Test
	public void testProposalChosenWithArrowAndEnter() {
		ExampleHarness.clickOnce(ExampleHarness.centre(fieldWindow.field));
		ExampleHarness.type("ap");
		// Fruits filters with startsWith in list order, so "ap" gives apple then apricot and
		// leaves out banana.
		ExampleHarness.waitFor("proposals apple, apricot", () -> List.of("apple", "apricot").equals(proposals()));
		// The test expects the first Down to select apple and the second apricot, which Enter then
		// applies.
		ExampleHarness.keys(KeyEvent.VK_DOWN);
		ExampleHarness.keys(KeyEvent.VK_DOWN);
		ExampleHarness.keys(KeyEvent.VK_ENTER);
		ExampleHarness.waitFor("text completed, was " + fieldWindow.field.getText(), () -> "apricot".equals(fieldWindow.field.getText()));
		// Reads the chosen element back through the field's manager as a MenuElement and checks
		// its label.
		assertEquals("apricot", ((MenuElement) ((ContentProposalTextManager) fieldWindow.field.getManagedText().mgr)
				.getSelectedElement()).getLabel());
	}

	/**
	 * Esc closes the pane and keeps the text, Ctrl+Space opens it again, a click on a proposal
	 * chooses it.
	 */
	@Test
	public void testPaneClosedReopenedAndChosenByClick() {
		ExampleHarness.clickOnce(ExampleHarness.centre(fieldWindow.field));
		ExampleHarness.type("b");
		ExampleHarness.waitFor("proposal banana", () -> List.of("banana").equals(proposals()));
		ExampleHarness.keys(KeyEvent.VK_ESCAPE);
		ExampleHarness.waitFor("pane closed", () -> proposals() == null);
		// Esc must close the pane without changing the typed text.
		assertEquals("b", fieldWindow.field.getText());
		ExampleHarness.keys(KeyEvent.VK_CONTROL, KeyEvent.VK_SPACE);
		ExampleHarness.waitFor("proposal banana again", () -> List.of("banana").equals(proposals()));
		ExampleHarness.clickOnce(ExampleHarness.centre(proposalCell("banana")));
		ExampleHarness.waitFor("text completed, was " + fieldWindow.field.getText(), () -> "banana".equals(fieldWindow.field.getText()));
	}

	/** The figure of the proposal's cell in the pane. */
	private de.evbenia.core.ui.figures.Figure proposalCell(String label) {
		ProposalPane pane = fieldWindow.field.getManagedText().proposalPane;
		// A one-element array lets the lambda store the found figure, since a captured local must
		// be effectively final.
		de.evbenia.core.ui.figures.Figure[] cell = new de.evbenia.core.ui.figures.Figure[1];
		ExampleHarness.waitFor("cell " + label, () -> {
			// The lines are rescanned on every poll; the last matching cell wins, and the wait
			// ends only once that figure is showing, so the click lands on it.
			for (TreeLine line = pane.list.mgr.getFirstLine(); line != null; line = line.getSuccessor())
				for (TreeCell c : line.getAllCells())
					if (label.equals(c.getText()) && c.template instanceof de.evbenia.core.ui.figures.Figure)
						cell[0] = (de.evbenia.core.ui.figures.Figure) c.template;
			return cell[0] != null && cell[0].isShowing();
		});
		return cell[0];
	}

	/** The labels the showing proposal pane lists, or null. */
	private List<String> proposals() {
		ProposalPane pane = fieldWindow.field.getManagedText().proposalPane;
		// Null means no pane is showing; the Esc check waits for exactly this.
		if (pane == null || !pane.isShowing() || pane.list == null)
			return null;
		List<String> labels = new ArrayList<>();
		// Collects the text of every cell of each line in line order, so a one-column list gives
		// one label per proposal.
		for (TreeLine line = pane.list.mgr.getFirstLine(); line != null; line = line.getSuccessor())
			for (TreeCell cell : line.getAllCells())
				labels.add(cell.getText());
		return labels;
	}

	/** A window with a single-line managed text field. */
	static class FieldWindow extends WorkbenchWindow {
		final ManagedTextFigure field = new ManagedTextFigure(false);

		FieldWindow(IProposalManager proposals) {
			super(window, DIALOG_TRIM_NOT_CENTERING);
			field.setManager(new ContentProposalTextManager(proposals));
			setTitle(new I18NWrapper("content assist"));
		}

		@Override
		protected void addContent() {
			root.add(field);
		}

		@Override
		protected void layout() {
			super.layout();
			field.setBounds(new Rectangle(10, 10, 300, 0));
		}
	}

	/** Proposes fruit names that start with the typed text; a chosen one replaces the text. */
	static class Fruits implements IProposalManager {
		private final List<MenuElement> all = new ArrayList<>();
		private IPartition partition;
		private MenuElement selected;

		Fruits() {
			for (String fruit : new String[] { "apple", "apricot", "banana" })
				all.add(new MenuElement(new I18NWrapper(fruit)));
		}

		@Override
		public boolean needCalculation(IPartition activePartition, int offset) {
			// Always true, so proposals are recalculated on every request.
			return true;
		}

		@Override
		public void calculateProposals(IPartition activePartition, int offset) {
			// Only the partition is stored here; filtering happens in getFilteredProposals.
			// processProposal needs this call to have run first, or partition is still null.
			partition = activePartition;
		}

		@Override
		public List<MenuElement> getFilteredProposals(String prefix) {
			// An empty prefix keeps all three fruits; "b" keeps only banana.
			List<MenuElement> fitting = new ArrayList<>();
			for (MenuElement fruit : all)
				if (fruit.getLabel().startsWith(prefix))
					fitting.add(fruit);
			return fitting;
		}

		@Override
		public int processProposal(MenuElement action) {
			selected = action;
			// The whole partition text is replaced, not just the typed prefix; the returned length
			// is 7 for "apricot".
			partition.setText(action.getLabel());
			return action.getLabel().length();
		}

		@Override
		public Object getSelectedElement() {
			return selected;
		}

		@Override
		public Map<String, RGB> getColorMap() {
			return null;
		}
	}
}
