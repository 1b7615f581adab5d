package de.evbenia.core.ui.treetable.control;

import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.jobs.ExecutionEngine;
import de.evbenia.core.jobs.Task;
import de.evbenia.core.logging.CompositeProblemException;
import de.evbenia.core.logging.I18NMessage;
import de.evbenia.core.logging.I18NMessages;
import de.evbenia.core.logging.I18NWrapper;
import de.evbenia.core.logging.II18nMsg;
import de.evbenia.core.logging.Logger;
import de.evbenia.core.ui.I18NKeys;
import de.evbenia.core.ui.system.ui.Graphics;
import de.evbenia.core.ui.treetable.view.ColumnHeadline;
import de.evbenia.core.ui.treetable.view.PrintDialog;
import de.evbenia.core.ui.treetable.view.TreeTable;
import de.evbenia.core.ui.treetable.view.templates.PrintCellTemplate;
import de.evbenia.core.ui.workbench.control.WindowsManager;

import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.standard.JobName;
import javax.print.attribute.standard.PageRanges;

/** Manager for printing a {@link TreeTable}
 * 
 * All data like {@link Object}s, 
 * {@link Image}s and {@link Color}s are 
 * painted directly into the 
 * {@link PrinterJob}.
 */
public class TablePrinter
{
	/**
	 * Debug flag.
	 */
	public static final boolean DEBUG = false;

	
	/**
	 * Zoom transformation for printing.
	 * (printer has much higher resolution than screen...)
	 */
	private static final double PRINT_SCALE = 1.6d;

	
	/**
	 * Printer border to keep at paper side (top, bottom, left, right).
	 */
	private static final int BORDER = 30;
	
	
	/**
	 * {@link TreeTable} printed by this manager.
	 */
	private final TreeTable table;

	
	/**
	 * Name of the print job for printer support.
	 */
	private final II18nMsg jobName;

	
	/**
	 * Template used to paint the data cells.
	 */
	private final PrintCellTemplate cellTemplate;

	
	/**
	 * Current headline height for printed horizontal page break.
	 */
	private int hlHeight;

	
	/**
	 * Last page that was printed.
	 */
	private int lastPageIndex = -1;
	
	
	/**
	 * Configuration dialog.
	 */
	PrintDialog dialog;

	
	/**
	 * All printers supported by this system.
	 */
	private PrintService[] printers;
	
	
	/**
	 * Selected printer for printing.
	 */
	private static PrintService selected;
	
	
	/**
	 * Printing job.
	 */
	private PrinterJob job;

	
	/**
	 * Page format of this printer.
	 */
	private PageFormat pf;
	
	
	/**
	 * Execution {@link Task} to print the table.
	 */
	private Task printTask;

	
	/**
	 * True while a print run is in progress.
	 */
	private boolean printing;
	
	
	/**
	 * True if succesfully printed the table.
	 */
	private boolean jobSuccess;
	
	
	/**
	 * All attributes for the current print request.
	 */
	private HashPrintRequestAttributeSet attributes;
	
	
	/**
	 * List of columns which are starting a new printed page.
	 */
	List<TreeColumn> startColumns = new ArrayList<TreeColumn>();

	
	/**
	 * Current printed column headline cells.
	 */
	Map<TreeColumn, ColumnHeadline> headlines = new HashMap<TreeColumn, ColumnHeadline>();
	
	
	/**
	 * All pages flag.
	 */
	private boolean printAllPages = true;
	
	
	/**
	 * Scaling zoom for printing.
	 */
	private double scale = 1.0d;

	
	/**
	 * Page size without borders.
	 */
	private Dimension pageSize;

	
	/**
	 * Start page for printing task.
	 */
	private int startPage = 1;

	
	/**
	 * Vertical page count for the printed table.
	 */
	private int vPageCount;

	
	/**
	 * Stop page for printing task.
	 */
	private int endPage = Integer.MAX_VALUE;
	
	
	/** Default constructor
	 * 
	 * @param table
	 * @param jobName
	 */
	public TablePrinter(TreeTable table, II18nMsg jobName)
	{
		this.table = table;
		this.jobName = jobName;
		
		// Create the invisible cell from the table
		this.cellTemplate = new PrintCellTemplate(table);
	}

	
	/**
	 * Opens the dialog for selection and configuration of the printer.
	 * Can be called at any time during program runtime.
	 */
	public void startPrinting()
	{	
		// Guards against re-entry; printing stays true until the task ends or finishPrinting is
		// called.
		if ( printing )
		{
			Logger.showMessage(I18NKeys.stillPrinting);
			return;
		}
	
		this.printing = true;
		
		if ( this.dialog == null )
			this.dialog = new PrintDialog(this);

		if ( this.job == null )
			this.job = PrinterJob.getPrinterJob();

		if ( this.attributes == null )
			this.attributes = new HashPrintRequestAttributeSet();

		// Drops the old page layout; refresh rebuilds it, otherwise no pages exist.
		this.startColumns.clear();

		try
		{
			// open dialog and wait for user pressing OK button
			WindowsManager.getDefault().openDialog(this.dialog);

			// if it was pressed, refresh the printer values
			if ( TablePrinter.selected != null )
				this.refresh();
		}
		catch (CompositeProblemException e)
		{
			this.printing = false;
			Logger.logError(e);
		}
	}

	
	/**
	 * Finally executes the printing of the table.
	 */
	public void doPrinting()
	{
		// Adding a JobName replaces any earlier JobName in the set, so repeated runs keep one
		// name.
		this.attributes.add(new JobName(I18NMessages.getMessage(this.jobName), null));

		int start = this.startPage;
		int end = this.getEndPage();

		// print all pages or just a range of pages
		if ( this.printAllPages )
		{
			start = 1;
			// Total pages = horizontal pages × vertical pages; PageRanges is 1-based and
			// inclusive, so 3 × 4 gives 1..12.
			end = this.startColumns.size() * this.vPageCount;
		}
		this.attributes.add(new PageRanges(start, end));

		// Headline figures are rebuilt per run so they match the current columns.
		this.headlines.clear();
		this.jobSuccess = false;
		
		
		// universal printable page based on the swing framework
		Printable printable = new Printable()
		{
			@Override
			public int	print(java.awt.Graphics g2, PageFormat pf, int page)
			{
				// report progress once per page
				if ( page != TablePrinter.this.lastPageIndex )
				{
					TablePrinter.this.lastPageIndex = page;
					
					TablePrinter.this.printTask.setMsg(new I18NMessage(I18NKeys.printStep, new Object[] { page }));
				}
				
				Graphics2D g2d = (Graphics2D) g2;
			    // Moves the origin to the top left of the imageable area, so painting at 0,0
			    // starts inside the BORDER margin.
			    g2d.translate(pf.getImageableX(), pf.getImageableY());
			    
			    Graphics g = new Graphics(g2d);
			    
			    boolean success = TablePrinter.this.doPrint(g, page);
				// Or-ed over all pages, so the job counts as successful if at least one page was
				// painted.
				TablePrinter.this.jobSuccess |= success;
				// NO_SUCH_PAGE tells the printer job that the table has ended.
				return success ? Printable.PAGE_EXISTS : Printable.NO_SUCH_PAGE;
			}
		};

		// sets the page to the printer job
		this.job.setPrintable(printable, this.pf);
		
		// The job runs as a Task; the finally block releases the printing flag even when print
		// throws.
		this.printTask = new Task(I18NKeys.printTask, true)
		{
			@Override
			public void execute()
			{
				try {
				
					// finally print the table
					TablePrinter.this.job.print(TablePrinter.this.attributes);
					
					if ( TablePrinter.this.jobSuccess )
						Logger.showMessage(I18NKeys.successfullyPrinted);
				}
				catch (PrinterException e) {
					Logger.showError(TablePrinter.this, new I18NWrapper("printing failed"), e);
				}
				finally {
					// finalize the printing task
					TablePrinter.this.printing = false; 
				}
			}
		};
		
		ExecutionEngine.execute(this.printTask);
	}

	
	/**
	 * Exits printing mode of this application.
	 */
	public void finishPrinting()
	{
		this.printing = false;
	}
	
	
	/**
	 * Returns all printers that are connected and functionable.
	 * Also the default (already selected) printer is registered.
	 * @return
	 */
	public PrintService[] getAvailablePrinters()
	{
		if ( this.printers == null )
		{
			// Looked up only once; printers installed later are not seen, and getPrintServiceIndex
			// compares by identity against this array.
			this.printers = PrinterJob.lookupPrintServices();
			selected = PrintServiceLookup.lookupDefaultPrintService();
		}

		return this.printers;
	}
	
	
	/**
	 * Sets the printer class this job uses.
	 * @param index
	 */
	public void selectPrinter(int index)
	{
		// stores the selection
		selected = this.printers[index];
		try
		{
			// sets the printer service at this job
			this.job.setPrintService(selected);
		}
		catch (PrinterException e)
		{
			// Cleared so getPrintServiceIndex reports -1 for a printer the job rejected.
			selected = null;
			Logger.logError(this, new I18NWrapper("printer not supported"),e);
			return;
		}
		this.refresh();
	}
	
	
	/**
	 * Refreshes all interal information for the printer
	 * and its paper geometry.
	 */
	private void refresh()
	{
		// information should be corresponding to the printer class
		this.pf = this.job.getPageFormat(this.attributes);

		Paper paper = pf.getPaper();
		double w = paper.getWidth();
		double h = paper.getHeight();
		
		// real print area is smaller than the real paper size
		// better use areas in the outer paper area => need to reduce imageable area
		Paper p = paper;
		// Paper units are 1/72 inch, so the margin is 30 on each side; e.g. 595 × 842 paper leaves
		// 535 × 782.
		p.setImageableArea(BORDER, BORDER, w - 2 * BORDER, h - 2 * BORDER);
		 
		// tmp image area
		pf.setPaper(p);
		
		// pageSize always holds the portrait measures and is swapped for landscape.
		this.pageSize = new Dimension((int) pf.getImageableWidth(), 
				(int) pf.getImageableHeight());
		// swap width and height for horizontal...
		// we asume to paint always vertical
		if ( ! isPortrait() )
			this.pageSize.transpose(); 
		
		this.calculatePageCount();
		
		this.dialog.refresh();
	}

	
	/**
	 * Index of the selected printer. If no printer was selected 
	 * this will be -1. If the list of printers is changing this 
	 * value will probably be wrong.
	 * @return
	 */
	public int getPrintServiceIndex()
	{
		if ( TablePrinter.selected != null )
		{
			for (int i = 0; i < this.printers.length; i++)
			{
				if ( this.printers[i] == TablePrinter.selected )
					return i;
			}
			return -1;
		}
		return -1;
	}

	
	/**
	 * Is paper format portrait (if not, we use landscape).
	 * @return
	 */
	public boolean isPortrait()
	{
		if ( this.pf != null )
		{
			int orient = this.pf.getOrientation();
			if ( orient == PageFormat.PORTRAIT )
				return true;
			return false;
		}
		// Without a page format, portrait is assumed.
		return true;
	}

	
	/**
	 * Sets if the table shall be printed in portrait or landscape orientation.
	 * @param portrait
	 */
	public void setOrientation(boolean portrait)
	{
		// Read before changing pf, so pageSize is transposed only when the orientation really
		// changes and never flips twice.
		boolean orient = this.isPortrait();
		if ( this.pf != null )
		{
			this.pf.setOrientation(portrait ? PageFormat.PORTRAIT : PageFormat.LANDSCAPE);
			if ( orient != portrait )
			{
				this.pageSize.transpose();
				this.calculatePageCount();
				this.dialog.refresh();
			}
		}
	}
	
	
	/**
	 * All pages of the printing job shall be printed?
	 * @return
	 */
	public boolean isPrintAllPages()
	{
		return this.printAllPages;
	}
	
	
	/**
	 * Sets the printer page configuration.
	 * @param all
	 */
	public void setPrintPages(boolean all)
	{
		this.printAllPages = all;
		this.dialog.refresh();
	}

	
	/** 
	 * Set the print scale for the entire table.
	 * @param text
	 */
	public void setScale(String text)
	{
		// "80%" and "80" both give 0.8; unparsable text falls back to 1.0.
		if ( text.endsWith("%") )
			text = text.substring(0, text.length() - 1);

		try
		{ this.scale = Double.parseDouble(text) / 100.0; }
		catch (Exception e) { this.scale = 1.0d; }
		
		// The page count changes with the scale, so the end page goes back to "last page".
		this.endPage = Integer.MAX_VALUE;
		
		this.calculatePageCount();
		this.dialog.refresh();
	}

	
	/**
	 * User printer request indicator.
	 * @return
	 */
	public String getScaleText()
	{ return Math.round(this.scale * 100) + "%"; }

	
	/**
	 * Count of horizontal pages (and legal data).
	 * @return
	 */
	public String getHorizontalPages()
	{
		int count = this.startColumns.size();
		// Empty while no page layout has been calculated.
		return (count >= 1) ? "" + count : "";
	}
	
	
	/**
	 * Set the page count for horizontal output.
	 * This is done by changing the scale factor.
	 * It is not possible that each page contains only one column, 
	 * because then, the given factor will be not applicable!
	 * @param text
	 */
	public void setHorizontalPages(String text)
	{
		// Unparsable text is ignored and the scale is left unchanged.
		int horizontalPages = Integer.MAX_VALUE;
		try
		{ 
			horizontalPages = Integer.parseInt(text);
			this.adaptScale(horizontalPages);
		}
		catch (Exception e){}
		
		this.dialog.refresh();
	}
	
	
	/**
	 * Starting page of printer task.
	 * @return
	 */
	public int getStartPage()
	{ return this.startPage; }
	
	
	/**
	 * Set the new start page for this print task.
	 * @param text
	 */
	public void setStartPage(String text)
	{
		try
		{
			this.startPage = Integer.parseInt(text);
			// A start page outside 1..total pages falls back to 1; any edit switches to range
			// mode.
			if ( this.startPage < 1 || this.startPage > this.startColumns.size() * this.vPageCount )
				this.startPage = 1;
		}
		catch (Exception e)
		{ this.startPage = 1; }
		
		this.printAllPages = false;
		
		this.dialog.refresh();
	}
	
	
	/**
	 * End page of print task.
	 * @return
	 */
	public int getEndPage()
	{
		int all = this.startColumns.size() * this.vPageCount;
		// Integer.MAX_VALUE means "up to the last page"; the end page is clamped to the current
		// total.
		return this.endPage > all ? all : this.endPage;
	}
	
	
	/**
	 * Sets the end page of the print task.
	 * @param text
	 */
	public void setEndPage(String text)
	{
		try
		{
			this.endPage = Integer.parseInt(text);
			// An end page before the start page means "up to the last page".
			if ( this.endPage < this.startPage )
				this.endPage = Integer.MAX_VALUE;					
		}
		catch (Exception e)
		{ this.endPage = Integer.MAX_VALUE; }
		
		this.printAllPages = false;
		
		this.dialog.refresh();
	}
	

	/**
	 * Calculate the vertical and horizontal page count 
	 * for the current page size and scale factor.
	 */
	private void calculatePageCount()
	{
		// pageSize is null until a printer was selected
		if ( this.pageSize != null )
		{
			// calculate the columns with new line => new page
			List<TreeColumn> columns = this.table.colContainer.getAllColumns();

			this.startColumns.clear();
			
			if ( ! columns.isEmpty() )
			{
				// the first column always starts a new page
				this.startColumns.add(columns.get(0));
			}

			// open a new page, when we will get "px" pixels over the boundaries
			// use PRINT_SCALE so page width is really used
			int pageColWidth = 0;
			// Page width in table pixels: page size × PRINT_SCALE / scale; e.g. 535 × 1.6 / 1.0 =
			// 856, and 1712 at scale 0.5.
			int pageWidth = (int) Math.ceil(this.pageSize.width * PRINT_SCALE / this.scale);
			for (TreeColumn column : columns)
			{
				int colWidth = column.getCellWidth();
				pageColWidth += colWidth;
				// A column that overflows starts the next page, and the running width restarts
				// with its own width, so a column wider than a page still gets a page of its own.
				if ( pageColWidth > pageWidth && column != this.startColumns.get(0) )
				{
					// now start a new page with this column
					this.startColumns.add(column);
					// reset page width
					pageColWidth = colWidth;
				}
			}
			
			// page high depends on the heights of its lines (number may change)
			this.hlHeight = this.table.fixedHLCells.bounds.height;
			int dataHeight = this.table.scrolledCells.bounds.height;
			// Each vertical page holds the scaled page height minus the headline; e.g. 782 × 1.6 =
			// 1251.2 − 20 = 1231.2, and data of 3000 gives ceil(2.44) = 3 pages.
			this.vPageCount = (int) Math.ceil(1.0d * dataHeight / 
					(this.pageSize.height * PRINT_SCALE / this.scale - this.hlHeight));
		}
	}

	
	/**
	 * Changes the scale of the print to archive a certain number of horizontal pages. 
	 * @param horizontalPages
	 */
	private void adaptScale(int horizontalPages)
	{
		// lets assume, that the page width shrinks linear with the scale
		double factor = 1.0d * horizontalPages / this.startColumns.size();
		// First linear guess: 4 current pages with 2 wanted halves the scale, which widens each
		// page.
		this.scale *= factor;

		double lastScale = 0;
		double scaleDiff = 1.0d;
		int count = 0;
		double bestScale = 0.0d;
		
		do
		{
			this.calculatePageCount();
			// width of the last horizontal page
			int lastPageWidth = 0;
			int w = 0;

			List<TreeColumn> columns = this.table.colContainer.getAllColumns();

			for (int i = 0; i < columns.size(); i++)
			{
				TreeColumn column = columns.get(i);
				w += column.getCellWidth();
				
				if ( i == columns.size() -1 )
				{
					lastPageWidth = w;
				}
				else if ( this.startColumns.contains(columns.get(i + 1)) )
				{
					w = 0;
				}
			}	
			
			
			// The number of full pages before the last, partly filled page.
			int pageCount = this.startColumns.size() - 1;
			int pageWidth = (int) Math.ceil(this.pageSize.width * PRINT_SCALE / this.scale);
			
			// calculate the difference
			scaleDiff = 1.0d * horizontalPages * pageWidth
					/ (pageCount * pageWidth + lastPageWidth);
			
			if ( pageCount + 1 == horizontalPages )
			{
				// exact zoom found -> return
				if ( Math.abs(lastScale - this.scale) < 0.02 )
					return;
				// A larger scale prints bigger, so the largest scale that reaches the wanted count
				// is kept.
				bestScale = Math.max(this.scale, bestScale);
			}
			
			// After 12 tries, the best scale that reached the wanted count is used.
			if ( count > 10 )
			{	
				// take the best try so far => probably scale could not
				// be increased enough to save the desired page count
				// e.g. no columns any more when we would need to reduce
				// the scale more...
				if ( bestScale > 0 )
					this.scale = bestScale;

				// refresh the calculation -> will be recalculated by the
				// dialog window => only triggered if scale or page count changes!
				this.calculatePageCount();
				
				return;
			}
			
			lastScale = this.scale;
			// set the new difference
			this.scale *= scaleDiff;
			
			// use half difference
			this.scale = (lastScale + this.scale) / 2;
			count++;
		}
		while (true);
	}

	
	/**
	 * Prints a page with the given page index from the model table to the graphic.
	 * @param g
	 * @param pageIndex
	 * @return
	 */
	private synchronized boolean doPrint(Graphics g, int pageIndex)
	{
		// Page size in table pixels, matching the inverse zoom applied to the graphics below.
		Dimension size = this.pageSize.getScaled(PRINT_SCALE / this.scale);

		g.pushState();
		
		// calculate the page position and start making the print
		int lineStart = pageIndex / this.startColumns.size();
		
		Graphics gc = g;

		gc.showSmallerTextes = true;
		// zoom print
		gc.scale(this.scale / PRINT_SCALE);
		
		List<TreeColumn> columns = this.table.colContainer.getAllColumns();

		int columnStart = pageIndex % this.startColumns.size();
		TreeColumn startColumn = this.startColumns.get(columnStart);
		TreeColumn stopColumn = columnStart < this.startColumns.size() - 1 
				? this.startColumns.get(columnStart + 1) : null;

		TreeLine line = this.table.mgr.getFirstLine();
		
		// For each earlier vertical page, lines are skipped until one no longer fits; that line
		// starts the next page.
		for (int i = 0; i < lineStart; i++)
		{
			// skip already printed part of table
			int y = this.hlHeight; 
			while ( line != null )
			{
				// Minus 1 because neighbouring lines share one border pixel, as in the paint loop.
				y += line.height - 1;
				if ( y > size.height )
					break;
				
				line = line.getSuccessor();
			}
		}
		
		// The index lies beyond the end of the table.
		if ( line == null )
			// nothing more to print !
			return false;

		try
		{
			gc.pushState();

			// print headlines as needed for this page
			Rectangle cellRect = new Rectangle(0,0,0, this.hlHeight);
			TreeColumn column = startColumn;
			int index = columns.indexOf(column);
			while ( column != null && column != stopColumn )
			{
				cellRect.width = column.getCellWidth();

				ColumnHeadline hl = this.getColumnHeadline(column);
				hl.setBounds(cellRect);
				hl.invalidateTree();
				hl.validate();
				hl.paint (gc);
				
				// Cells overlap by one pixel so neighbouring borders fall on the same line.
				cellRect.x += column.getCellWidth() - 1;
				
				index++;
				column = index < columns.size() ? columns.get(index) : null;
			}

			cellRect = new Rectangle(0, this.hlHeight, 0, line.height);
			// now print all lines
			while ( cellRect.y <= size.height && line != null )
			{
				// Lines not yet shown on screen have their cells filled before painting.
				if ( ! line.isInitialized() )
					// initialize the cell, that wasn't initalized jet for painting
					this.table.mgr.refreshHandler.refreshCells(line);
				
				// reading did not work properly
				if ( line.height == 0 )
					break;

				cellRect.x = 0;

				column = startColumn;
				index = columns.indexOf(column);
				while ( column != null && column != stopColumn )
				{
					cellRect.width = column.getCellWidth();

					TreeCell cell = line.getCell(column);
					
					if ( cell == null )
					{
						this.table.mgr.refreshHandler
						.createNewCell(line, column);
						cell = line.getCell(column);
					}
						
					this.cellTemplate.setCell(cell, cellRect);
					this.cellTemplate.paint(gc);

					cellRect.x += column.getCellWidth() - 1;

					index++;
					column = index < columns.size() ? columns.get(index) : null;
				}
				
				cellRect.y += cellRect.height - 1;
				
				line = line.getSuccessor();
				if ( line != null )
					cellRect.height = line.height;
			}
		}
		finally
		{
			gc.popState();
		}
		
		g.popState();
		return true;
	}


	/**
	 * Creates a new column headline cell for printing the stored
	 * column or gets it from the map, if it was already created.
	 * @param column
	 * @return
	 */
	private ColumnHeadline getColumnHeadline(TreeColumn column)
	{
		// Headline figures are cached per column and cleared at each doPrinting.
		ColumnHeadline figure = this.headlines.get(column);
		if ( figure == null )
		{
			figure = new ColumnHeadline(column);
			this.headlines.put(column, figure);
		}
		return figure;
	}
}
