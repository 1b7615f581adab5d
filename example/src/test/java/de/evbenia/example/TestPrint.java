/*
 * Checks printing from the example's table view through the print service API, with a print
 * service that draws pages into images instead of sending them to a device. Setup registers a
 * lookup that offers that image printer, starts the example and fills the table with 60 rows. Each
 * test opens the PrintDialog by clicking a table cell and pressing Ctrl+P. The print test picks
 * the image printer, checks the page count the dialog shows, then presses OK and counts and
 * inspects the images the service captured. The shared PRINTER keeps those images across the whole
 * test class.
 */
package de.evbenia.example;

import static de.evbenia.example.ExampleHarness.centre;
import static de.evbenia.example.ExampleHarness.clickOnce;
import static de.evbenia.example.ExampleHarness.findAll;
import static de.evbenia.example.ExampleHarness.keys;
import static de.evbenia.example.ExampleHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.evbenia.core.activities.MenuElement;
import de.evbenia.core.ui.dialogs.MessageDialog;
import de.evbenia.core.ui.figures.Button;
import de.evbenia.core.ui.figures.ButtonBar;
import de.evbenia.core.ui.figures.SelectionListFigure;
import de.evbenia.core.ui.figures.TextFigure;
import de.evbenia.core.ui.figures.labeled.LabeledTextFigure;
import de.evbenia.core.ui.menu.view.PopupListFigure;
import de.evbenia.core.ui.treetable.control.TreeCell;
import de.evbenia.core.ui.treetable.control.TreeLine;
import de.evbenia.core.ui.treetable.view.PrintDialog;
import de.evbenia.core.ui.treetable.view.TreeTable;
import de.evbenia.core.ui.workbench.control.WindowsManager;
import de.evbenia.core.ui.workbench.view.WorkbenchWindow;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.MultiDocPrintService;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.ServiceUIFactory;
import javax.print.attribute.Attribute;
import javax.print.attribute.AttributeSet;
import javax.print.attribute.HashPrintServiceAttributeSet;
import javax.print.attribute.PrintJobAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.PrintServiceAttribute;
import javax.print.attribute.PrintServiceAttributeSet;
import javax.print.event.PrintJobListener;
import javax.print.event.PrintServiceAttributeListener;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The command "print" (Ctrl+P) on the example's printable table view opens the
 * PrintDialog; OK prints the pages that TablePrinter's Printable draws. There is no printer here,
 * so a print service that draws the pages into images stands in for one.
 */
public class TestPrint {
	/**
	 * Shared by the lookup, which offers it, and by the tests, which read the pages it captured.
	 */
	private static final ImagePrinter PRINTER = new ImagePrinter();
	/** Rows for two pages down. */
	private static final int ROWS = 60;
	/**
	 * Set once in fillTable and used by every test and helper.
	 */
	private static TreeTable table;
	private static ExampleApplication.RowConnector rows;

	@BeforeClass
	public static void fillTable() throws Exception {
		// Registered before the harness starts, so any print service lookup made during or after
		// start already finds the image printer.
		PrintServiceLookup.registerServiceProvider(new ImagePrinterLookup());
		ExampleHarness.start();
		// The view comes back as a general view and is cast to reach the table it holds.
		table = ((ExampleApplication.TableView) ExampleHarness.showView(ExampleApplication.TABLE_VIEW)).table;
		rows = (ExampleApplication.RowConnector) table.mgr.connector;
		List<ExampleApplication.Row> list = new ArrayList<>();
		for (int i = 0; i < ROWS; i++) {
			ExampleApplication.Row row = new ExampleApplication.Row();
			// Only the first column gets text, so each row shows up as "row 0" to "row 59".
			row.texts[0] = "row " + i;
			list.add(row);
		}
		rows.setElements(list);
		table.refresh();
		// openPrintDialog clicks the centre of the first cell, so the rows must be counted and the
		// first line laid out with a height above zero before any test runs.
		waitFor("rows shown", () -> table.mgr.statistics.totalLines == ROWS && firstCell() != null && firstCell().line.height > 0);
	}

	/**
	 * Ctrl+P opens the PrintDialog; with the printer chosen it shows the page layout (pages across
	 * and the last page), and OK prints the pages the Printable draws, down and across the table.
	 */
	@Test
	public void testCtrlPPrintsTheTable() {
		PrintDialog dialog = openPrintDialog();
		// The first selection list in the dialog is the printer list, and this click opens its
		// popup.
		clickOnce(centre(findAll(dialog, SelectionListFigure.class).get(0)));
		waitFor("printer list open", () -> openList(dialog) != null);
		PopupListFigure list = openList(dialog);
		TreeLine line = list.list.mgr.getFirstLine();
		// Walks the popup's lines until the entry whose message key is the image printer's name,
		// because the lookup reports no default printer.
		while (!PRINTER.getName().equals(((MenuElement) line.data.getData()).getMsg().getKey()))
			line = line.getSuccessor();
		clickOnce(centre(list.list, line.getCell(list.list.mgr.columns.get(0))));
		// The second labeled text field holds the number of pages across, and the second text
		// figure holds the number of the last page.
		LabeledTextFigure across = findAll(dialog, LabeledTextFigure.class).get(1);
		TextFigure lastPage = findAll(dialog, TextFigure.class).get(1);
		waitFor("page layout of the printer", () -> !across.getText().isEmpty() && !lastPage.getText().isEmpty());
		int pages = Integer.parseInt(lastPage.getText());
		// 60 rows fill two pages down, so the page count is twice the pages across: with 3 pages
		// across, the last page must be 6.
		assertEquals("two pages down", 2 * Integer.parseInt(across.getText()), pages);

		// Cleared just before OK, so only the pages of this print are counted.
		PRINTER.pages.clear();
		clickOnce(centre(buttons(dialog).get(0)));
		waitFor("dialog closed", () -> !dialog.isVisible());
		waitFor("message 'printed'", () -> window(MessageDialog.class) != null);
		assertEquals(pages, PRINTER.pages.size());
		for (BufferedImage page : PRINTER.pages)
			assertTrue("table drawn on the page", PRINTER.inked(page) > 100);
		MessageDialog message = window(MessageDialog.class);
		clickOnce(centre(buttons(message).get(0)));
		waitFor("message closed", () -> !message.isVisible());
	}

	/** Cancel closes the PrintDialog and ends the print request, so Ctrl+P opens it again. */
	@Test
	public void testCancelEndsThePrintRequest() {
		// The second pass succeeds only if Ctrl+P opens the dialog again after the first Cancel.
		for (int i = 0; i < 2; i++) {
			PrintDialog dialog = openPrintDialog();
			clickOnce(centre(buttons(dialog).get(1)));
			waitFor("dialog closed", () -> !dialog.isVisible());
		}
	}

	private static TreeCell firstCell() {
		return table.mgr.getFirstLine().getCell(table.mgr.columns.get(0));
	}

	/** Clicks a cell of the table and presses Ctrl+P. */
	private static PrintDialog openPrintDialog() {
		// The click puts the input in the table before the key press.
		clickOnce(centre(table, firstCell()));
		keys(KeyEvent.VK_CONTROL, KeyEvent.VK_P);
		// The dialog can already be in the window list before it shows, so the wait also checks
		// that it is visible.
		waitFor("print dialog open", () -> window(PrintDialog.class) != null && window(PrintDialog.class).isVisible());
		return window(PrintDialog.class);
	}

	/**
	 * Returns the first window of the type in the manager's order, or null if none is open.
	 */
	private static <T> T window(Class<T> type) {
		for (WorkbenchWindow w : WindowsManager.getDefault().getAllWindowsInSequence())
			if (type.isInstance(w))
				return type.cast(w);
		return null;
	}

	/** The buttons of a dialog's button bar: OK, Cancel. */
	private static List<Button> buttons(WorkbenchWindow dialog) {
		return findAll(findAll(dialog, ButtonBar.class).get(0), Button.class);
	}

	/**
	 * Returns the popup list that is currently showing and not hidden, or null while none is open.
	 */
	private static PopupListFigure openList(WorkbenchWindow dialog) {
		for (PopupListFigure popup : findAll(dialog.getRootPane(), PopupListFigure.class))
			if (popup.isShowing() && !popup.isHidden())
				return popup;
		return null;
	}

	/** Finds the image printer while the test runs. */
	private static class ImagePrinterLookup extends PrintServiceLookup {
		@Override
		public PrintService[] getPrintServices(DocFlavor flavor, AttributeSet attributes) {
			// A null flavor or a flavor the image printer supports gets the printer, and any other
			// flavor gets an empty array.
			return flavor == null || PRINTER.isDocFlavorSupported(flavor) ? getPrintServices() : new PrintService[0];
		}

		@Override
		public MultiDocPrintService[] getMultiDocPrintServices(DocFlavor[] flavors, AttributeSet attributes) {
			return new MultiDocPrintService[0];
		}

		@Override
		public PrintService getDefaultPrintService() {
			// No default service, so the printer has to be chosen in the dialog.
			return null;
		}

		@Override
		public PrintService[] getPrintServices() {
			return new PrintService[] { PRINTER };
		}
	}

	/** A print service that draws the pages of a printable document into images. */
	private static class ImagePrinter implements PrintService {
		/**
		 * The print job adds pages while the test thread reads them, and a copy-on-write list lets
		 * those reads iterate without locking.
		 */
		final List<BufferedImage> pages = new CopyOnWriteArrayList<>();

		/** Counts the pixels that are not white. */
		int inked(BufferedImage page) {
			int count = 0;
			for (int y = 0; y < page.getHeight(); y++)
				for (int x = 0; x < page.getWidth(); x++)
					if ((page.getRGB(x, y) & 0xffffff) != 0xffffff)
						count++;
			return count;
		}

		@Override
		public String getName() {
			return "Image printer";
		}

		@Override
		public DocPrintJob createPrintJob() {
			return new DocPrintJob() {
				@Override
				public PrintService getPrintService() {
					return ImagePrinter.this;
				}

				@Override
				public PrintJobAttributeSet getAttributes() {
					return null;
				}

				@Override
				public void addPrintJobListener(PrintJobListener listener) {
				}

				@Override
				public void removePrintJobListener(PrintJobListener listener) {
				}

				@Override
				public void addPrintJobAttributeListener(javax.print.event.PrintJobAttributeListener listener, PrintJobAttributeSet attributes) {
				}

				@Override
				public void removePrintJobAttributeListener(javax.print.event.PrintJobAttributeListener listener) {
				}

				@Override
				public void print(Doc doc, PrintRequestAttributeSet attributes) throws PrintException {
					try {
						Pageable book = (Pageable) doc.getPrintData();
						// Renders pages one by one until the Printable answers NO_SUCH_PAGE, but
						// never more than 20 pages.
						for (int i = 0; i < 20; i++) {
							PageFormat format = book.getPageFormat(i);
							// The image is as large as the page format in points, with fractions
							// cut off.
							BufferedImage page = new BufferedImage((int) format.getWidth(), (int) format.getHeight(), BufferedImage.TYPE_INT_RGB);
							Graphics2D g = page.createGraphics();
							g.setColor(Color.WHITE);
							g.fillRect(0, 0, page.getWidth(), page.getHeight());
							// as a printer job does, the graphics is clipped to the imageable area
							g.clipRect((int) format.getImageableX(), (int) format.getImageableY(), (int) format.getImageableWidth(), (int) format.getImageableHeight());
							// A page past the last one is dropped and ends the job, so the pages
							// list holds exactly the pages that were drawn.
							if (book.getPrintable(i).print(g, format, i) == Printable.NO_SUCH_PAGE)
								return;
							pages.add(page);
						}
					} catch (PrinterException | java.io.IOException e) {
						// Printer and I/O failures are passed on to the caller as the
						// PrintException that the interface declares.
						throw new PrintException(e);
					}
				}
			};
		}

		@Override
		public void addPrintServiceAttributeListener(PrintServiceAttributeListener listener) {
		}

		@Override
		public void removePrintServiceAttributeListener(PrintServiceAttributeListener listener) {
		}

		@Override
		public PrintServiceAttributeSet getAttributes() {
			return new HashPrintServiceAttributeSet();
		}

		@Override
		public <T extends PrintServiceAttribute> T getAttribute(Class<T> category) {
			return null;
		}

		@Override
		public DocFlavor[] getSupportedDocFlavors() {
			// Only service-formatted pageable and printable documents are accepted, which matches
			// the cast to Pageable in print.
			return new DocFlavor[] { DocFlavor.SERVICE_FORMATTED.PAGEABLE, DocFlavor.SERVICE_FORMATTED.PRINTABLE };
		}

		@Override
		public boolean isDocFlavorSupported(DocFlavor flavor) {
			return DocFlavor.SERVICE_FORMATTED.PAGEABLE.equals(flavor) || DocFlavor.SERVICE_FORMATTED.PRINTABLE.equals(flavor);
		}

		@Override
		public Class<?>[] getSupportedAttributeCategories() {
			// The service reports no attribute categories and supports none, so the dialog gets no
			// printer settings from it.
			return new Class<?>[0];
		}

		@Override
		public boolean isAttributeCategorySupported(Class<? extends Attribute> category) {
			return false;
		}

		@Override
		public Object getDefaultAttributeValue(Class<? extends Attribute> category) {
			return null;
		}

		@Override
		public Object getSupportedAttributeValues(Class<? extends Attribute> category, DocFlavor flavor, AttributeSet attributes) {
			return null;
		}

		@Override
		public boolean isAttributeValueSupported(Attribute attrval, DocFlavor flavor, AttributeSet attributes) {
			return false;
		}

		@Override
		public AttributeSet getUnsupportedAttributes(DocFlavor flavor, AttributeSet attributes) {
			return null;
		}

		@Override
		public ServiceUIFactory getServiceUIFactory() {
			return null;
		}
	}
}
