/*
 * Drives a dialog of form figures with real mouse moves, clicks and keys through ExampleHarness,
 * checking the results by polling with waitFor, since input and painting land only some time after
 * each call. The harness starts once per class, and each test gets a new FormDialog that is opened
 * before it and closed after it. FormDialog places every figure through place, which adds the
 * child to the figure bar and its rectangle to a parallel list at the same index. The figure bar's
 * layout reads that list back by index. Listeners on the button, link and list raise counters that
 * the tests wait on.
 */
package de.evbenia.example;

import static de.evbenia.example.ExampleHarness.centre;
import static de.evbenia.example.ExampleHarness.clickSteady;
import static de.evbenia.example.ExampleHarness.drag;
import static de.evbenia.example.ExampleHarness.figures;
import static de.evbenia.example.ExampleHarness.keys;
import static de.evbenia.example.ExampleHarness.moveTo;
import static de.evbenia.example.ExampleHarness.onScreen;
import static de.evbenia.example.ExampleHarness.type;
import static de.evbenia.example.ExampleHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.evbenia.core.constants.RGB;
import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.graphics.Point;
import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.logging.I18NWrapper;
import de.evbenia.core.ui.dialogs.BaseDialog;
import de.evbenia.core.ui.figures.Button;
import de.evbenia.core.ui.figures.Checkbox;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.figures.HyperlinkFigure;
import de.evbenia.core.ui.figures.Label;
import de.evbenia.core.ui.figures.LabelWithFrame;
import de.evbenia.core.ui.figures.SelectionListFigure;
import de.evbenia.core.ui.figures.SwitchableImageFigure;
import de.evbenia.core.ui.figures.frames.SimpleFrame;
import de.evbenia.core.ui.figures.labeled.LabeledFigureContainer;
import de.evbenia.core.ui.figures.labeled.LabeledTextFigure;
import de.evbenia.core.ui.figures.popups.ExpandingPopupFigure;
import de.evbenia.core.ui.figures.popups.TooltipPopupFigure;
import de.evbenia.core.ui.system.events.MouseEvent;
import de.evbenia.core.ui.system.events.MouseListener;
import de.evbenia.core.ui.text.EditListener;
import de.evbenia.core.ui.workbench.control.WindowsManager;

import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The form figures in a small dialog over the running example, used with real
 * clicks and keys.
 */
public class TestFormFigures {
	private FormDialog dialog;

	@BeforeClass
	public static void start() throws Exception {
		// All tests of the class share one running example; only the dialog is made anew per test.
		ExampleHarness.start();
	}

	/** A popup with a note that can be resized at its edges and closed by its image. */
	static class NotePopup extends ExpandingPopupFigure {
		@Override
		protected void createContent() {
			bgColor = RGB.WHITE;
			opaque = true;
			add(new Label(new I18NWrapper("a note")));
		}

		@Override
		protected void layout() {
			// Assumes createContent added exactly one child, the note label.
			children.get(0).setBounds(10, 10, new Dimension(100, 20));
			adjustCloseImage();
		}
	}

	/** The form: each figure at a place of its own. */
	static class FormDialog extends BaseDialog {
		final Button button = new Button(new I18NWrapper("Press"));
		final Checkbox checkbox = new Checkbox(new I18NWrapper("Agree"), false);
		final HyperlinkFigure link = new HyperlinkFigure(new I18NWrapper("More info"));
		final SelectionListFigure list = new SelectionListFigure(false);
		/**
		 * Its text needs more room than the 80 x 20 it gets in addDialogContent, so it is cut and
		 * gets a tooltip.
		 */
		final Label narrow = new Label(new I18NWrapper("a label far too long for its place"));
		final LabelWithFrame framed = new LabelWithFrame(new I18NWrapper("framed"));
		final Figure box = new Figure();
		final LabeledFigureContainer fields = new LabeledFigureContainer();
		/**
		 * Labels of different lengths, so matching text-field x positions show that the container
		 * lines the fields up instead of each field following its own label.
		 */
		final LabeledTextFigure name = new LabeledTextFigure(new I18NWrapper("Name"), "", false);
		final LabeledTextFigure address = new LabeledTextFigure(new I18NWrapper("Postal address"), "", false);
		final Button opener = new Button(new I18NWrapper("Note"));
		final NotePopup popup = new NotePopup();
		/**
		 * Counts of listener calls; each test starts from zero because the dialog is new.
		 */
		final AtomicInteger pressed = new AtomicInteger(), followed = new AtomicInteger(), chosen = new AtomicInteger();
		/**
		 * Entry i holds the bounds of figure bar child i; a width of 0 means the child takes its
		 * preferred size.
		 */
		private final List<Rectangle> places = new ArrayList<>();

		/**
		 * Resizable, so that the window itself takes mouse moves: the hover that opens tooltips
		 * needs a figure under the pointer that takes mouse events.
		 */
		FormDialog() {
			super(DIALOG_TRIM | ENABLE_RESIZE);
		}

		@Override
		protected Figure createFigureBar() {
			return new Figure() {
				@Override
				public Dimension getPreferredSize(int wHint, int hHint) {
					// Room for every place: the fields container reaches x 470 (200 + 270).
					return new Dimension(480, 300);
				}

				@Override
				protected void layout() {
					// Pairs children with places by index, so a child added to the figure bar
					// other than through place has no entry and get(i) throws.
					for (int i = 0; i < children.size(); i++) {
						Figure child = children.get(i);
						Rectangle place = places.get(i);
						// For example, the button at (10, 10) takes its preferred size, while
						// narrow at (10, 150) gets exactly 80 x 20.
						child.setBounds(place.x, place.y, place.width > 0 ? place.getSize() : child.getPreferredSize());
					}
				}
			};
		}

		private void place(Figure figure, int x, int y, int width, int height) {
			// Adding the child and its rectangle together keeps the two indexes paired.
			figureBar.add(figure);
			places.add(new Rectangle(x, y, width, height));
		}

		@Override
		protected void addDialogContent() {
			setTitle(new I18NWrapper("Form"));
			// The second entry, index 1, is the one the first test picks by typing "g".
			list.setLabels(List.of(new I18NWrapper("red"), new I18NWrapper("green"), new I18NWrapper("blue")));
			// A 3-pixel frame, so the test's sample at (1, 1) inside the box falls on it.
			box.addFrame(new SimpleFrame(new RGB(255, 0, 0), 3));
			fields.add(name);
			fields.add(address);
			place(button, 10, 10, 0, 0);
			place(checkbox, 10, 45, 0, 0);
			place(link, 10, 80, 0, 0);
			place(list, 10, 115, 0, 0);
			place(narrow, 10, 150, 80, 20);
			place(framed, 10, 185, 0, 0);
			place(box, 200, 10, 60, 40);
			place(fields, 200, 60, 270, 70);
			place(opener, 200, 150, 0, 0);
			buttonBar.add(createOKButton());

			button.addListener(pressed::incrementAndGet);
			link.addMouseListener(new MouseListener() {
				@Override
				public void mouseReleased(MouseEvent me) {
					followed.incrementAndGet();
				}
			});
			list.addEditListener(new EditListener.Stub() {
				@Override
				public boolean applyEditorValue() {
					chosen.incrementAndGet();
					return true;
				}
			});
			// The test expects the popup at 200 x 120 once open, the size of the second rectangle.
			opener.addListener(() -> popup.openPopup(opener, new Rectangle(0, 0, 100, 20), new Rectangle(0, 0, 200, 120)));
		}
	}

	@Before
	public void open() throws Exception {
		dialog = new FormDialog();
		WindowsManager.getDefault().openDialog(dialog);
		// Blocks until the dialog shows, so no click lands before it.
		waitFor("dialog shown", dialog::isShowing);
	}

	@After
	public void close() {
		// Closing here lets the next test open its own dialog.
		WindowsManager.getDefault().closeShell(dialog);
	}

	/**
	 * A button press, the check box by its box and by its label, the hyperlink by a
	 * click and by Enter once it has the focus, and a choice in the selection list reach their
	 * listeners.
	 */
	@Test
	public void testControlsTakeClicksAndKeys() {
		clickSteady(dialog.button);
		waitFor("button pressed", () -> dialog.pressed.get() == 1);

		// The check box's first image figure is its box and its first Label is its text; clicking
		// each toggles, so the state goes to checked, then back.
		clickSteady(figures(dialog.checkbox, SwitchableImageFigure.class).get(0));
		waitFor("checked", dialog.checkbox::isChecked);
		clickSteady(figures(dialog.checkbox, Label.class).get(0));
		waitFor("unchecked", () -> !dialog.checkbox.isChecked());

		clickSteady(dialog.link);
		waitFor("link followed", () -> dialog.followed.get() == 1);
		// Enter goes to the link, which the click just gave the focus; it counts as a second
		// follow.
		keys(KeyEvent.VK_ENTER);
		waitFor("link followed by Enter", () -> dialog.followed.get() == 2);

		// The click gives the list the focus, "g" moves to green, and Enter commits, which runs
		// applyEditorValue once.
		clickSteady(dialog.list);
		type("g");
		keys(KeyEvent.VK_ENTER);
		waitFor("green chosen", () -> dialog.list.getIndex() == 1 && dialog.chosen.get() == 1);
	}

	/**
	 * A label too long for its place is cut with dots and shows its whole text as a
	 * tooltip; frames take room and are painted; labelled fields line up their text fields and
	 * take typed text.
	 */
	@Test
	public void testLabelsFramesAndLabelledFields() throws Exception {
		waitFor("label cut", () -> dialog.narrow.isTextTruncated());
		moveTo(centre(dialog.narrow));
		waitFor("tooltip", () -> tooltip() != null
				&& "a label far too long for its place".equals(figures(tooltip(), Label.class).get(0).getText()));
		// Moving onto the button leaves the cut label, which must close its tooltip.
		moveTo(centre(dialog.button));
		waitFor("tooltip gone", () -> tooltip() == null);

		// An unframed label with the same text is the yardstick: the frame must add to both width
		// and height.
		Label plain = new Label(new I18NWrapper("framed"));
		Dimension framed = dialog.framed.getPreferredSize(), size = plain.getPreferredSize();
		assertTrue(framed + " " + size, framed.width > size.width && framed.height > size.height);
		java.awt.Point corner = onScreen(dialog.box, 1, 1);
		// RGB(255, 0, 0) equals Color.RED; polling waits until the frame is painted.
		waitFor("red frame painted", () -> robotPixel(corner).equals(java.awt.Color.RED));

		// Copies of the relative locations; translateToAbsolute changes the point it is given, so
		// the bounds stay untouched.
		Point nameText = new Point(dialog.name.text.bounds.getLocation()), addressText = new Point(dialog.address.text.bounds.getLocation());
		dialog.name.text.translateToAbsolute(nameText);
		dialog.address.text.translateToAbsolute(addressText);
		assertEquals(nameText.x, addressText.x);
		clickSteady(dialog.name.text);
		type("ada");
		keys(KeyEvent.VK_ENTER);
		waitFor("typed name", () -> "ada".equals(dialog.name.getText()));
	}

	/**
	 * A popup opened by a button grows when its corner is dragged, not below its opened
	 * size, and closes by its close image.
	 */
	@Test
	public void testPopupResizesAndCloses() {
		clickSteady(dialog.opener);
		waitFor("popup open", () -> dialog.popup.isShowing() && dialog.popup.bounds.width == 200 && dialog.popup.bounds.height == 120);
		// Copied because the popup's bounds change while it is dragged.
		Rectangle opened = dialog.popup.bounds.getCopy();
		// Three pixels inside the bottom-right corner, on the resizing edge.
		java.awt.Point corner = onScreen(dialog.popup, opened.width - 3, opened.height - 3);
		drag(corner, new java.awt.Point(corner.x + 60, corner.y + 40));
		// The drag adds 60 x 40, so 260 x 160 is expected; the check leaves 10 pixels of slack.
		waitFor("popup grown", () -> dialog.popup.bounds.width >= 250 && dialog.popup.bounds.height >= 150);
		// Growing by the corner keeps the top-left where it was.
		assertEquals(opened.getLocation(), dialog.popup.bounds.getLocation());
		java.awt.Point grown = onScreen(dialog.popup, dialog.popup.bounds.width - 3, dialog.popup.bounds.height - 3);
		// Shrinking by 150 x 120 would fall below the opened 200 x 120, so the size must stop at
		// that opened size.
		drag(grown, new java.awt.Point(grown.x - 150, grown.y - 120));
		waitFor("popup at its opened size", () -> dialog.popup.bounds.getSize().equals(opened.getSize()));
		clickSteady(figures(dialog.popup, SwitchableImageFigure.class).get(0));
		waitFor("popup closed", () -> !dialog.popup.isShowing());
		// Closed means gone from the root pane's figures, not just hidden.
		assertFalse(figures(dialog.getRootPane(), NotePopup.class).contains(dialog.popup));
	}

	/** The dialog's tooltip while it shows, else null. */
	private TooltipPopupFigure tooltip() {
		TooltipPopupFigure tooltip = dialog.getRootPane().getToolTipFigure();
		// A tooltip figure may be kept while hidden or detached; only one that shows and has a
		// parent counts.
		return tooltip != null && tooltip.isShowing() && tooltip.parent != null ? tooltip : null;
	}

	/** The colour of the screen pixel. */
	private static java.awt.Color robotPixel(java.awt.Point p) {
		try {
			return new Robot().getPixelColor(p.x, p.y);
		} catch (Exception e) {
			// Robot's constructor throws a checked exception, which the waitFor lambda cannot pass
			// on, so it is rethrown as a test failure.
			throw new AssertionError(e);
		}
	}
}
