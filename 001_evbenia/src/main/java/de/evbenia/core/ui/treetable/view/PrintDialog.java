/*
 * Shows a print settings dialog for a table and keeps its widgets and a TablePrinter in step.
 * refresh() reads the printer list, orientation, scale, horizontal page count and page range from
 * the handler into the figures built by addDialogContent(). hookListeners() sends each edit
 * straight back to the handler, so the handler holds the live settings, not the figures. The OK
 * button starts printing through the handler and then closes the dialog, and aboutToClose() calls
 * the handler's finishPrinting().
 */
package de.evbenia.core.ui.treetable.view;

import de.evbenia.core.logging.I18NWrapper;
import de.evbenia.core.logging.II18nMsg;
import de.evbenia.core.ui.I18NKeys;
import de.evbenia.core.ui.dialogs.BaseDialog;
import de.evbenia.core.ui.figures.Checkbox;
import de.evbenia.core.ui.figures.FigureBar;
import de.evbenia.core.ui.figures.Label;
import de.evbenia.core.ui.figures.SelectionListFigure;
import de.evbenia.core.ui.figures.SeparatorFigure;
import de.evbenia.core.ui.figures.SwitchableImageFigure;
import de.evbenia.core.ui.figures.TextFigure;
import de.evbenia.core.ui.figures.labeled.LabeledAnyFigure;
import de.evbenia.core.ui.figures.labeled.LabeledTextFigure;
import de.evbenia.core.ui.text.EditListener;
import de.evbenia.core.ui.treetable.control.TablePrinter;
import de.evbenia.core.ui.workbench.control.WindowKey;
import de.evbenia.core.ui.workbench.view.ITopDialog;

import java.util.ArrayList;
import java.util.List;

import javax.print.PrintService;

/**
 * A dialog for editing printing parameters.
 *
 */
public class PrintDialog extends BaseDialog implements ITopDialog {

	/**
	 * One key built from the simple class name, shared by every instance and returned by getKey().
	 */
	public static final WindowKey KEY = new WindowKey(PrintDialog.class.getSimpleName());
	
	/**
	 * The printer selection box.
	 */
	private SelectionListFigure printerSelection;
	
	/**
	 * page orientation figure.
	 */
	private SelectionListFigure orientation;
	
	/**
	 * The handler for tables.
	 */
	private TablePrinter handler;
	
	/**
	 * The figure for editing the scale.
	 */
	private LabeledTextFigure scale;
	
	
	/**
	 * The figure for editing the number of horizontal pages.
	 */
	private LabeledTextFigure horiPages;
	
	/**
	 * The switcher for printing all pages.
	 */
	private Checkbox printAll;

	/**
	 * The switcher for printing a page range only.
	 */
	private Checkbox pages;

	/**
	 * The figure for editing the number of the first page.
	 */
	private TextFigure startPage;

	/**
	 * The figure for editing the number of the last page.
	 */
	private TextFigure endPage;
	
	public PrintDialog(TablePrinter handler) {
		super(100);
		this.handler = handler;
	}
	
	@Override
	public WindowKey getKey() {
		return KEY;
	}

	@Override
	protected void addDialogContent() {
		setTitle(I18NKeys.printDialogTitle);
		
		figureBar.add(new LabeledAnyFigure(I18NKeys.printerLabel, printerSelection = new SelectionListFigure(false)));

		SeparatorFigure sep = new SeparatorFigure();
		sep.grabbing = true;
		figureBar.add(sep);

		figureBar.add(new LabeledAnyFigure(I18NKeys.orientationLabel, orientation = new SelectionListFigure(false)));

		FigureBar scaleArea = new FigureBar(0, 30, true, 1);
		figureBar.add(scaleArea);
		// The "100%" start text is replaced by the handler's scale text in refresh().
		scaleArea.add(scale = new LabeledTextFigure(I18NKeys.scaleLabel, "100%", false));
		scale.figureWidth = 40;
		scaleArea.add(horiPages = new LabeledTextFigure(I18NKeys.horiPagesLabel, "", false));
		horiPages.figureWidth = 30;
		
		sep = new SeparatorFigure();
		sep.grabbing = true;
		figureBar.add(sep);
		
		// The printAll and pages checkboxes together pick between printing everything and a page
		// range; refresh() sets them to opposite states.
		figureBar.add(printAll = new Checkbox(I18NKeys.printAllLabel));
		
		FigureBar pageArea = new FigureBar(0, 10, true, 1);
		figureBar.add(pageArea);
		pageArea.add(pages = new Checkbox(I18NKeys.printPagesLabel));
		pageArea.add(startPage = new TextFigure("", false));
		startPage.minWidth = 30;
		pageArea.add(new Label(I18NKeys.pagesToLabel));
		pageArea.add(endPage = new TextFigure("", false));
		endPage.minWidth = 30;
		
		buttonBar.add(createOKButton());
		buttonBar.add(createCancelButton());
	}

	@Override
	public void refresh() {
		// Labels are added in the order the handler returns the printers, so a list position
		// equals a printer position, as the listener that passes getIndex() to selectPrinter()
		// relies on.
		PrintService[] printers = handler.getAvailablePrinters();
		List<II18nMsg> labels = new ArrayList<II18nMsg>();
		for(PrintService printer : printers)
			labels.add(new I18NWrapper(printer.getName()));
		printerSelection.setLabels(labels);
		int index = handler.getPrintServiceIndex();
		// An index outside the list, such as -1 or 3 with three printers, shows the
		// select-a-printer prompt in place of a name.
		if(index >= 0 && index < labels.size())
			printerSelection.setMsg(labels.get(index));
		else
			printerSelection.setMsg(I18NKeys.selectAPrinter);

		labels = new ArrayList<II18nMsg>();
		// Portrait must stay at position 0 and landscape at 1: the next line maps isPortrait()
		// true to 0, and the orientation listener sends index 0 as true.
		labels.add(I18NKeys.portrait);
		labels.add(I18NKeys.landscape);
		orientation.setLabels(labels);
		orientation.setMsg(labels.get(handler.isPortrait() ? 0 : 1));
		
		scale.setText(handler.getScaleText());
		horiPages.setText(handler.getHorizontalPages());
		// getEndPage() serves as the page count; at 0 or below both range fields stay blank, while
		// 5 fills the start from the handler and the end with "5".
		int pageCount = handler.getEndPage();
		startPage.setText(pageCount > 0 ? handler.getStartPage() : "");
		endPage.setText(pageCount > 0 ? "" + pageCount : "");
		boolean all = handler.isPrintAllPages();
		printAll.setActive(all);
		pages.setActive(!all);
		
		super.refresh();
	}
	
	@Override
	protected void hookListeners() {
		// The base dialog's own listeners are hooked first, then each figure gets one that writes
		// its value to the handler.
		super.hookListeners();
		
		printerSelection.addEditListener(new EditListener.Stub() {
			@Override
			public boolean applyEditorValue() {
				// Each apply listener returns true whatever the handler does with the value.
				handler.selectPrinter(printerSelection.getIndex());
				return true;
			}
		});
		
		orientation.addEditListener(new EditListener.Stub() {
			@Override
			public boolean applyEditorValue() {
				handler.setOrientation(orientation.getIndex() == 0);
				return true;
			}
		});
		
		scale.addEditListener(new EditListener.Stub() {
			@Override
			public boolean applyEditorValue() {
				handler.setScale(scale.getText());
				return true;
			}
		});
		
		horiPages.addEditListener(new EditListener.Stub() {
			@Override
			public boolean applyEditorValue() {
				handler.setHorizontalPages(horiPages.getText());
				return true;
			}
		});

		printAll.addListener(new SwitchableImageFigure.ISwitchImageListener.Stub() {
			@Override
			public void imageSwitched() {
				// Both checkbox listeners set one handler flag: printAll checked passes true,
				// pages checked passes false.
				handler.setPrintPages(printAll.isChecked());
			}
		});
		
		pages.addListener(new SwitchableImageFigure.ISwitchImageListener.Stub() {
			@Override
			public void imageSwitched() {
				handler.setPrintPages(!pages.isChecked());
			}
		});
		
		startPage.addEditListener(new EditListener.Stub() {
			@Override
			public boolean applyEditorValue() {
				handler.setStartPage(startPage.getText());
				return true;
			}
		});

		endPage.addEditListener(new EditListener.Stub() {
			@Override
			public boolean applyEditorValue() {
				handler.setEndPage(endPage.getText());
				return true;
			}
		});
	}
	
	@Override
	protected void okButtonPressed() {
		// Printing runs before close(), so it uses the settings the listeners have already sent to
		// the handler.
		handler.doPrinting();
		close();
	}
	
	@Override
	protected void aboutToClose() {
		handler.finishPrinting();
	}

}
