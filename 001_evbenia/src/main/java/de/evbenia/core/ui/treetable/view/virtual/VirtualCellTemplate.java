package de.evbenia.core.ui.treetable.view.virtual;

import de.evbenia.core.activities.ActivityContext;
import de.evbenia.core.constants.RGB;
import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.graphics.Point;
import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.jobs.ExecutionEngine;
import de.evbenia.core.jobs.Task;
import de.evbenia.core.logging.II18nMsg;
import de.evbenia.core.ui.IImageNames;
import de.evbenia.core.ui.colors.control.ColorProvider;
import de.evbenia.core.ui.dnd.DNDHandler;
import de.evbenia.core.ui.dnd.IDragSource;
import de.evbenia.core.ui.dnd.IDropTarget;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.figures.Label;
import de.evbenia.core.ui.figures.popups.TooltipPopupFigure;
import de.evbenia.core.ui.system.EventDispatcher;
import de.evbenia.core.ui.system.events.MouseEvent;
import de.evbenia.core.ui.system.events.MouseListener;
import de.evbenia.core.ui.system.ui.Cursor;
import de.evbenia.core.ui.system.ui.Graphics;
import de.evbenia.core.ui.system.ui.Image;
import de.evbenia.core.ui.text.Text;
import de.evbenia.core.ui.treetable.control.ITableDropHandler;
import de.evbenia.core.ui.treetable.control.LineActivityContext;
import de.evbenia.core.ui.treetable.control.TreeCell;
import de.evbenia.core.ui.treetable.control.TreeColumn;
import de.evbenia.core.ui.treetable.control.TreeLine;
import de.evbenia.core.ui.workbench.view.RootPane;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Specifies the layout of a {@link TreeCell cell}. A virtual cell template can be reused when painting rows in a {@link VirtualTreeTable
 * tree table}. Each {@link VirtualTreeRow row} provides a cell template per column, which is reassigned to the cells of the line the row currently shows.
 */
public class VirtualCellTemplate extends Figure implements IDropTarget, IDragSource, IImageNames {
	protected static final int DND_HEIGHT = 6;

	private static final int DND_IMG_SPACING = 0;
	private static final int DND_IMG_OFFSET = 10;

	/**
	 * Table this cell is part of.
	 */
	public VirtualTreeTable table;

	/**
	 * The corresponding model cell which specifies the properties of this template.
	 */
	public TreeCell cell;

	/**
	 * The figure that is used for rendering text if this cell spans multiple lines.
	 */
	private Text text;

	/**
	 * The default figure for rendering this cell's content if not displayed with multiple lines.
	 */
	protected Label label;

	/**
	 * The expand/collapse image, shown if the associated column displays the tree structure.
	 */
	public ExpandFigure expand;
	
	/**
	 * True if the cell's column has an odd index. Such cells have a shaded background color.
	 */
	private boolean even;
	
	/**
	 * False suppresses the selection and focus rendering of this cell for the next paint.
	 */
	public boolean shallShowSelection = true;

	/**
	 * True if the cell is selected together with other cells.
	 */
	private boolean isOtherSelected;

	/**
	 * True if the cell spans multiple lines.
	 */
	private boolean multiline;

	/**
	 * The preferred size (used during layout).
	 */
	protected Dimension psize;

	/**
	 * The current size, used by multiline text figures.
	 */
	protected Dimension currentSize;

	/**
	 * The offset of the image to the drag point (if a drag and drop image is produced).
	 */
	private int imgOffset;

	/**
	 * Creates a new cell template. During the creation process the two figure {@link #text} and {@link #label} are provided. Additionally all figure's listeners are
	 * hooked.
	 * 
	 * @param table
	 */
	public VirtualCellTemplate(VirtualTreeTable table) {
		this.table = table;
		createContent();
		hookListeners();
	}

	/**
	 * Assigns a tree cell and its bounds to this cell template. If the content changed, the template is invalidated and validated again, which
	 * updates the content figure {@link #text} or {@link #label}.
	 * 
	 * @param cell Currently shown {@link TreeCell cell}.
	 * @param bounds The computed area of this element inside the {@link VirtualTreeTable tree table}.
	 */
	public void setCell(TreeCell cell, Rectangle bounds) {
		synchronized (this) {
			boolean changed = this.cell != cell;
			this.cell = cell;
			// Null bounds keep the current bounds.
			if(bounds != null) {
				changed = changed || !this.bounds.equals(bounds);
				setBounds(bounds);
			}
			if(cell != null) {
				// check multiline and change content
				boolean mline = cell.multiline && text != null;
				// The content figure is swapped only when the expected figure is not yet a child.
				// Multiline needs a text figure.
				if(mline && !children.contains(text) || !mline && !children.contains(label)) {
					changed = multiline ^ mline;
					adjustMultiLine(mline);
				}
				// psize is cleared so setCellText measures the new text.
				if(!changed && !getText().equals(cell.getText())) {
					changed = true;
					psize = null;
				}
			}
			if(changed) {
				// Invalidating first makes validate rerun layout now instead of keeping the old
				// one.
				invalidateTree();
				validate();
			}
		}
	}

	/**
	 * Assigns the table of this cell template.
	 * 
	 * @param table
	 */
	public void setTable(VirtualTreeTable table) {
		this.table = table;
	}

	/**
	 * Opens a tool tip menu at this cell template.
	 * 
	 * @param key The message of the tool tip.
	 * @param loc Replaced by the location of this cell.
	 * @param target The figure the tool tip belongs to.
	 */
	@Override
	public void openToolTipMenu(II18nMsg key, Point loc, Figure target) {
		RootPane root = getRootPane();
		if(key != null && root != null) {
			// The passed location is replaced by the cell's own location, shifted past indentation
			// and expander.
			loc = bounds.getLocation().translate(getTooltipOffset());
			translateToRoot(loc);
			TooltipPopupFigure tt = root.getOrCreateToolTipFigure();
			// The tooltip stays open while the mouse moves.
			tt.closeOnMove = false;
			tt.open(key, loc, target);
		}
	}
	
	/**
	 * Returns the offset of a tool tip, if an expander is shown.
	 * 
	 * @return offset of the expander width.
	 */
	protected Dimension getTooltipOffset() {
		if(cell.getColumn().showExpandState) {
			int level = cell.line.getLevel();
			// Matches the text indentation of layout: level 2 gives 48.
			return new Dimension(14 * level + 20, 0);
		}
		else {
			return new Dimension();
		}
	}

	/**
	 * Creates the text, label and expand figures.
	 */
	protected void createContent() {
		opaque = true;
		text = new Text("", true);
		text.readOnly = true;
		// Neither text nor label is added here. adjustMultiLine adds one of them at index 0 once a
		// cell is assigned.
		label = new Label();
		add(expand = new ExpandFigure());
	}

	@Override
	public void validate() {
		// Layout reads the cell's column and line, so it is skipped until both are assigned.
		if(cell != null && cell.line != null) {
			super.validate();
		}
	}

	@Override
	protected void layout() {
		try {

			TreeColumn column = cell.getColumn();
			// Odd column indexes get the shaded colour. Index 1 gives true, and 0 or 2 give false.
			// A column not found (-1) gives -1 % 2 = -1, so false.
			even = table.mgr.columns.indexOf(column) % 2 > 0;
			Point loc = new Point(3, 0);

			// eventually adjust color
			isOtherSelected = table.selectionManager.isOtherSelected(cell);
			// isOtherSelected and even must be set before this call, because getBgColor reads
			// both.
			bgColor = getBgColor();

			boolean light = bgColor != null && ColorProvider.needLightForeground(bgColor);
			RGB fgColor = cell.fgColor != null ? cell.fgColor : (light ? CELL_LIGHT_TEXT_COLOR : CELL_DARK_TEXT_COLOR);
			if(text != null) {
				text.fgColor = fgColor;
			}
			if(label != null) {
				label.setFgColor(fgColor);
			}

			// position expand image if needed
			if(expand != null) {
				if(column.showExpandState) {
					int level = cell.line.getLevel();
					// Indentation is 14 pixels per level. At level 2, x is 3 + 28 = 31. The text
					// then starts 4 further right, plus 20 for the expander, giving 55.
					loc.translate(14 * level, 0);
					if(cell.line.hasChildren()) {
						expand.setVisible(true);
						expand.light = light;
						expand.setLocation(loc);
					}
					else {
						expand.setVisible(false);
					}
				}
				else {
					expand.setVisible(false);
				}
			}

			// position text
			loc.translate(4, 4);
			layoutText(column, loc);
		}
		catch(NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets the text of the cell and adjusts the location and size of the text according to the alignment in x and y-direction.
	 * 
	 * @param column Currently represented column.
	 * @param loc Begin of the text.
	 */
	protected void layoutText(TreeColumn column, Point loc) {
		setCellText();
		alignTextLocation(loc, column.showExpandState);
		// Width left after the text start and right margin. A negative value forces the measured
		// width to 0.
		int width = column.getCellWidth() - loc.x - getRightMargin();
		Figure fig = (text != null && children.contains(text)) ? text : label;
		currentSize = fig.getPreferredSize(width, -1);
		if(width < 0) {
			currentSize.width = 0;
		}
		fig.setBounds(loc, currentSize);
	}

	protected String getText() {
		if(text != null && children.contains(text)) {
			return text.getText();
		}
		else if(children.contains(label)) {
			return label.getText();
		}
		else {
			// Without a content figure the empty text is returned, so the first assignment of
			// non-empty text counts as a change.
			return "";
		}
	}

	protected void setCellText() {
		String newText = (cell == null) ? "" : cell.getText();
		if(multiline) {
			// Tabs become four spaces. Line breaks are kept for the multiline figure.
			if(text != null && (!text.getText().equals(newText) || psize == null)) {
				if(newText.contains("\t")) {
					newText = newText.replaceAll("\t", "    ");
				}
				text.setText(newText);
				psize = text.getPreferredSize();
			}
		}
		else {
			// The label is compared with the unconverted text, so text with line breaks or tabs is
			// set and measured again on every call.
			if(!label.getText().equals(newText) || psize == null) {
				if(newText.contains("\n") || newText.contains("\r") || newText.contains("\t")) {
					// The alternation matches "\r\n" first, so a CRLF becomes one space rather
					// than two.
					newText = newText.replaceAll("\r\n|\r|\n", " ");
					newText = newText.replaceAll("\t", "    ");
				}
				label.setText(newText);
				psize = label.getPreferredSize();
			}
		}
	}

	/**
	 * Adjusts the location of the text (in x and y-direction) with regard to the necessary width of the text.
	 * 
	 * @param loc Begin of the text.
	 * @param showExpandState True if the tree structure is visualized in this cell.
	 */
	protected void alignTextLocation(Point loc, boolean showExpandState) {
		if(showExpandState) {
			loc.translate(20, 0);
		}

		// horizontal alignment
		int freeSpace = bounds.width - loc.x - psize.width - getRightMargin();
		if(freeSpace < 0) {
			freeSpace = 0;
		}
		// 0 is treated as 1, and 1 leaves the text in place. 2 shifts by half the free space, and
		// any other value shifts by all of it. In the example, 2 shifts by 12.
		int alignment = cell.getHAlignment();
		if(alignment == 0) {
			alignment = 1;
		}
		if(alignment == 2) {
			freeSpace /= 2;
		}
		if(alignment != 1) {
			loc.translate(freeSpace, 0);
		}

		// vertical alignment
		freeSpace = bounds.height - loc.y - getRequiredHeight() + 4;
		if(freeSpace < 0) {
			freeSpace = 0;
		}
		alignment = cell.getVAlignment();
		if(alignment == 0) {
			alignment = 8;
		}
		if(alignment == 16) {
			freeSpace /= 2;
		}
		if(alignment != 8) {
			loc.translate(0, freeSpace);
		}
	}

	/**
	 * Returns the number of pixels that is required as a gap between the end of the text (width) and the end of the cell area.
	 * 
	 * @return number of pixels in x-direction.
	 */
	protected int getRightMargin() {
		return 5;
	}

	/**
	 * Shows either the text or the label component as content of this cell.
	 * 
	 * @param multiline The new value 
	 */
	private void adjustMultiLine(boolean multiline) {
		if(multiline && text != null) {
			remove(label);
			add(0, text);
		}
		else {
			remove(text);
			add(0, label);
		}
		if(this.multiline != multiline) {
			this.multiline = multiline;
			// psize is cleared only when the mode flips, since the other figure must be measured.
			psize = null;
			revalidate();
		}
	}

	public int getPreferredWidth() {
		if(cell == null) {
			return 0;
		}

		// 4 pixels to the left, 3 to the right 
		int width = 4 + 3 + getRightMargin();
		TreeColumn column = cell.getColumn();
		if(column != null && column.showExpandState) {
			width += 20 + (14 * cell.line.getLevel());
		}

		// repeat until a preferred size is available
		int rWidth = -1;
		do {
			if(psize == null) {
				setCellText();
			}
			try {
				rWidth = psize.width;
			}
			catch(NullPointerException e) {
			}
		}
		while(rWidth < 0);

		// Multiline cells report the width from the last layout, not the unwrapped preferred
		// width.
		return width + (multiline ? currentSize.width : rWidth);
	}

	public int getRequiredHeight() {

		// repeat until a preferred size is available
		int rHeight = -1;
		do {
			if(psize == null) {
				setCellText();
			}
			try {
				rHeight = psize.height;
			}
			catch(NullPointerException e) {
			}
		}
		while(rHeight < 0);

		// Content height plus 4 above and 5 below: 13 gives 22.
		return (currentSize != null ? currentSize.height : rHeight) + 4 + 5;
	}

	/**
	 * Paints a line under the cell if not focused and highlights the focus state by a border.
	 */
	@Override
	protected void paintForeground(Graphics g) {

		g.pushState();
		try {
			if(cell != null && table.selectionManager.isFocusCell(cell) && shallShowSelection) {
				g.setForeground(CELL_FOCUS_BORDER_COLOR);
				Rectangle bnds = bounds.getCopy();
				// Shrinking by one pixel keeps the right and bottom border lines inside the
				// bounds.
				bnds.width--;
				bnds.height--;
				g.drawRectangle(bnds);
			}
			else {
				g.setForeground(CELL_LINE_COLOR);
				g.drawLine(bounds.x, bounds.bottom() - 1, bounds.right() - 1, bounds.bottom() - 1);
				if(isOtherSelected && shallShowSelection) {
					g.drawLine(bounds.right() - 1, bounds.y, bounds.right() - 1, bounds.bottom() - 1);
				}
			}
			// Suppression lasts for one paint only, since the flag is set back here.
			shallShowSelection = true;
		}
		catch(NullPointerException e) { // no cell assigned
		}
		g.popState();
	}

	@Override
	public Figure getRespondingFigure(Point loc, int eventType, Collection<Figure> ignoredFigures) {
		Point pt = adjustRespondingFigureLocation(loc);
		if(!bounds.contains(pt)) {
			return null;
		}
		Figure fig = getRespondingChildFigure(loc, eventType, ignoredFigures);
		if(fig == text && (eventType == EventDispatcher.DOUBLECLICKED || (eventType == EventDispatcher.PRESSED && getEventHandler().getButton() == 3))) {
			return this; // support context menu for multiline text
		}
		return (fig != null) ? fig : ((eventType == EventDispatcher.NO_MOUSEEVENT || !mouseListeners.isEmpty() || (eventType == EventDispatcher.HOVERED && hasToolTip()) || (eventType == EventDispatcher.PRESSED && hasContextEntries())) ? this : null);
	}

	/**
	 * Hooks all model listeners to the figure.
	 */
	private void hookListeners() {

		addMouseListener(new MouseListener() {

			@Override
			public boolean mouseDoubleClicked(MouseEvent me) {
				return table.openCellEditor(VirtualCellTemplate.this, me);
			}

			@Override
			public void mouseExited(MouseEvent me) {
				setCursor(null);
			}

			/**
			 * Checks if this is a dnd-line of a selected row. If so the mouse cursor is changed to a hand if the mouse is close to the bottom edge of the cell.
			 */
			@Override
			public void mouseMoved(MouseEvent me) {
				if(cell != null && table.selectionManager.isSelected(cell) && !table.rowArea.moveHandler.runs()) {
					Rectangle bnds = bounds.getCopy();
					// The drag strip starts DND_HEIGHT above the bottom and reaches 2 pixels past
					// it. Bounds at y 100 with height 24 give 118 to 126.
					bnds.y += bnds.height - DND_HEIGHT;
					bnds.height = DND_HEIGHT + 2;
					if(bnds.contains(me.loc)) {
						// dndMode is shared by the row area, so every move sets or clears it.
						table.rowArea.dndMode = true;
						setCursor(Cursor.HAND);
					}
					else {
						table.rowArea.dndMode = false;
						setCursor(null);
					}
				}
				else {
					table.rowArea.dndMode = false;
					setCursor(null);
				}
			}

			/**
			 * If the cursor hovers over a cell of a hierarchy column while a dragging operation is in progress, a collapsed line becomes expanded.
			 */
			@Override
			public void mouseHover(MouseEvent me) {
				if(table.rowArea.moveHandler.runs() || table.isEditing() || cell == null) {
					return;
				}
				TreeColumn column = cell.getColumn();
				if(EventDispatcher.dndMode && column != null && column.showExpandState) {
					TreeLine line = cell.line;
					// Hovering only expands a line and never collapses it.
					if(!line.isExpanded()) {
						table.mgr.toggleExpandState(line);
					}
				}
			}
		});
	}

	/**
	 * Computes the background color of the current cell. The derived colors of selection and focus are cached in {@link ColorProvider}.
	 * 
	 * @return The RGB of the background color.
	 */
	protected RGB getBgColor() {

		if(cell == null) {
			return null;
		}
		if(table.selectionManager == null) {
			return getEvenColor(cell.bgColor, even);
		}

		// use pure cell color, if no selection shall be shown
		if(!shallShowSelection) {
			// The raw cell colour may be null here, and no column shading applies.
			return cell.bgColor;
		}

		// focus cell
		if(table.selectionManager.isFocusCell(cell)) {
			return getFocusCellColor(cell.bgColor);
		}
		if(isOtherSelected) {
			return CELL_SELECTED_BG;
		}
		if(table.selectionManager.isFocusLine(cell)) {
			return getEvenColor(getFocusLineColor(cell.bgColor), even);
		}
		return getEvenColor(cell.bgColor, even);
	}

	/**
	 * Returns a cached version of the focus cell color.
	 * 
	 * @param color Normal cell background color.
	 * @return shaded variant of the background color.
	 */
	public static RGB getFocusCellColor(RGB color) {

		if(color == null) {
			color = CELL_FOCUS_BG;
		}
		String name = color.toString();
		RGB aColor = ColorProvider.get(name + "FocusCell");
		if(aColor == null) {
			float[] hsb = color.getHSB();
			// Saturation is capped at 0.5 and brightness raised to 1.0: HSB (0.6, 0.8, 0.4) gives
			// (0.6, 0.5, 1.0).
			float asat = hsb[1] < 0.5f ? hsb[1] : 0.5f;
			RGB activeRGB = new RGB(hsb[0], asat, 1.0f);
			ColorProvider.set(name + "FocusCell", activeRGB);
			aColor = ColorProvider.get(name + "FocusCell");
		}
		return aColor;
	}

	/**
	 * Returns a cached version of the focus line color.
	 * 
	 * @param color Normal cell background color.
	 * @return shaded variant of the background color.
	 */
	public static RGB getFocusLineColor(RGB color) {

		if(color == null) {
			color = CELL_FOCUS_BG;
		}
		String name = color.toString();
		RGB aColor = ColorProvider.get(name + "FocusLine");
		if(aColor == null) {
			float[] hsb = color.getHSB();
			// Brightness drops by 0.157, so 0.9 gives 0.743. Brightness at or below 0.157 becomes
			// 0.70.
			float abrght = hsb[2] > 0.157f ? hsb[2] - 0.157f : 0.70f; 
			RGB activeRGB = new RGB(hsb[0], hsb[1], abrght);
			ColorProvider.set(name + "FocusLine", activeRGB);
			aColor = ColorProvider.get(name + "FocusLine");
		}
		return aColor;
	}

	/**
	 * Returns a cached version of the even cell color.
	 * The computed values for any rgb value of the colors is stored in {@link ColorProvider}. The resulting color is slightly darker.
	 * 
	 * @param color Normal cell background color.
	 * @param even True means, this is an "even" cell.
	 * @return shaded variant of the background color.
	 */
	public static RGB getEvenColor(RGB color, boolean even) {

		// use the default color, if no color set
		if(color == null) {
			color = CELL_DFLT_BG;
		}

		// return color without change, if not even
		if(!even) {
			return color;
		}

		// return RGB in color cache
		String name = color.toString();
		RGB aColor = ColorProvider.get(name);
		if(aColor == null) {
			float[] hsb = color.getHSB();
			// Brightness drops by 0.03, so 1.0 gives 0.97. Brightness at or below 0.03 becomes
			// 0.02.
			float abrght = hsb[2] > 0.030f ? hsb[2] - 0.030f : 0.020f; 
			RGB activeRGB = new RGB(hsb[0], hsb[1], abrght);
			ColorProvider.set(name, activeRGB);
			aColor = ColorProvider.get(name);
		}
		return aColor;
	}

	/**
	 * Creates the image that displays the expanded or collapsed state.
	 */
	public class ExpandFigure extends Figure {

		/**
		 * True if lighter image should be drawn.
		 */
		public boolean light;
		
		/**
		 * Creates the image and hooks the listeners. 
		 */
		public ExpandFigure() {
			hookListeners();
		}
		
		@Override
		protected void layout() {
			if(visible) {
				// A hidden expander keeps its previous size.
				setSize(CELL_EXPANDED.getSize());
			}
		}
		
		@Override
		public void paint(Graphics g) {
			if(cell != null){
				if(cell.line.isExpanded()) {
					if(light) {
						g.drawImage(CELL_EXPANDED_LIGHT, bounds.getLocation());
					}
					else {
						g.drawImage(CELL_EXPANDED, bounds.getLocation());
					}
				}
				else {
					if(light) {
						g.drawImage(CELL_COLLAPSED_LIGHT, bounds.getLocation());
					}
					else {
						g.drawImage(CELL_COLLAPSED, bounds.getLocation());
					}
				}
			}
		}
		
		private void hookListeners() {
			addMouseListener(new MouseListener() {
				@Override
				public void mouseReleased(MouseEvent me) {
					if(table != null && cell != null && cell.line != null) {
						ExecutionEngine.execute(new Task() {
							@Override
							public void execute() {
								table.mgr.toggleExpandState(cell.line);
							}
						});
					}
				}
			});
		}
	}

	/**
	 * Starts a drag-and-drop operation with the activity context of the current cell.
	 * 
	 * @param me Current mouse event.
	 */
	protected void initDND(MouseEvent me) {
		if(cell != null) {
			ActivityContext ctx = table.selectionManager.getCellActivityContext(cell);
			// mousePosition, relative to this view port
			ctx.mouseOffset = bounds.getLocation().getDifference(me.loc);
			DNDHandler.getDefault().startDrag(ctx, this, null, me.loc);
		}
	}

	@Override
	public Dimension getDNDImageOffset(Point loc) {
		return new Dimension(bounds.x - loc.x, -imgOffset);
	}

	@Override
	public Image getDNDImage(Point loc) {

		if(cell == null) {
			return null;
		}

		// get selected rows as images
		List<Image> images = new ArrayList<Image>();
		int width = Math.min(300, table.getPreferredSize().width); // 300 limits the size
		int height = 0;
		imgOffset = 0;
		List<TreeLine> lines = table.selectionManager.getAllSelectedLinesSorted();
		TreeColumn column = cell.getColumn();
		width = column.getCellWidth();
		// Selected lines without a visible row are left out of the image.
		for(TreeLine line : lines) {
			VirtualTreeRow row = table.rowArea.getVisibleRow(line);
			if(row != null) {
				Image img = new Image(width, row.getHeight());
				VirtualCellTemplate tmpl = row.getCell(column);
				if(tmpl != null) {
					// repaint	
					Rectangle bnds = tmpl.bounds.getCopy();
					tmpl.bounds.setLocation(0, 0);
					tmpl.shallShowSelection = false;
					tmpl.paint(img.getGraphics());
					tmpl.bounds.setBounds(bnds);
					images.add(img);
					height += row.getHeight() + DND_IMG_SPACING;
					// remember top edge of selected cell
					if(line == cell.line) {
						// Height after the current line minus 10. With three rows of 20 and the
						// cell on the second row, height is 40 and imgOffset is 30, which
						// getDNDImageOffset returns as a y offset of -30.
						imgOffset = height - DND_IMG_SPACING - DND_IMG_OFFSET;
					}
				}
			}
		}

		if(images.size() > 1) {
			height += DND_IMG_SPACING;
		}
		if(height <= 0) {
			return null;
		}
		// A single row is returned without composing; no rendered row gives null.
		if(images.size() == 1) {
			return images.get(0);
		}

		// construct one image from several (move images to correct offset)
		Image comp = new Image(width, height);
		Graphics gc = comp.getGraphics();
		Point drawPos = new Point();
		for(Image img : images) {
			Rectangle size = new Rectangle(img.getBounds());
			gc.drawImage(img, drawPos);
			drawPos.y += size.height + DND_IMG_SPACING;
		}
		return comp;
	}

	/**
	 * Determines whether the dragged data is dropped before, on or after this cell's line and scrolls the view port if the mouse is inside the scroll zone.
	 * 
	 * @param mouse Current position of mouse cursor.
	 * @param sourceCtx The context of the dragged data.
	 * @return New determined position within the displayed element.
	 */
	@Override
	public int handleDrag(Point mouse, ActivityContext sourceCtx) {

		// set insert mode
		VirtualViewPort vp = table.rowArea;
		vp.dragPos = 1;
		if(getDropHandler() != null && !vp.scrolling) {
			try {
				// compute position of mouse related to current column
				Rectangle cellRect = getBounds();
				int h = cellRect.height;
				// The cell is split into thirds: the upper third gives position 2, the lower third
				// 4, and the middle keeps 1. For a height of 24 at y 100, mouse y below 108 gives
				// 2 and above 116 gives 4.
				if(mouse.y < cellRect.y + (h / 3)) {
					vp.dragPos = 2;
				}
				else if(mouse.y > cellRect.y + (2 * h / 3)) {
					vp.dragPos = 4;
				}

				// fall back to a drop onto the line if inserting is not enabled
				if(vp.dragPos != 1 && !getDropHandler().isInsertEnabled(sourceCtx, getInsertTestContext())) {
					vp.dragPos = 1;
				}
				if(vp.dragPos != 1) {
					vp.dragRow = (VirtualTreeRow) parent;
				}

				// translate mouse to parent
				translateToParent(mouse);
				parent.translateToParent(mouse);
				
				// scroll in case the vertical mouse position is inside the scrollable area
				vp.checkScrollOuterAreaTask(mouse, false);
				table.repaint();
			}
			catch(NullPointerException e) {
			}
		}
		return vp.dragPos;
	}

	/**
	 * Resets the drag state, stops the scrolling on drop and repaints.
	 * 
	 * @param onDrop True if the dragging operation is reset because the data was dropped.
	 */
	@Override
	public void resetDNDState(boolean onDrop) {

		VirtualViewPort vp = table.rowArea;
		vp.dragPos = 1;
		vp.dragRow = null;
		if(onDrop) {
			vp.scrolling = false;
			// Scrolling and drag start flags are cleared only on a real drop.
			vp.dragStarted = false;
			vp.moveHandler.stopScrollAnimation();
		}
		table.repaint();
	}

	/**
	 * Sets the focus cell to the drop cell and returns the corresponding cell context.
	 * 
	 * @return The cell {@link ActivityContext context} of drop.
	 */
	@Override
	public ActivityContext getDropContext() {

		LineActivityContext ctx = null;
		// Focus is set only when it changes.
		if(table.selectionManager.getFocusCell() != cell) {
			table.selectionManager.setFocusCell(cell);
		}
		ctx = table.selectionManager.getCellActivityContext(cell);
		table.selectionManager.registerLastEnteredCell(cell);
		return ctx;
	}

	/**
	 * The test context is used during the check of the drop-target. It tests if the current line actually accepts a drop.
	 * 
	 * @return The cell {@link ActivityContext context}.
	 */
	private ActivityContext getInsertTestContext() {

		LineActivityContext ctx = null;
		ctx = new LineActivityContext(cell.line, table.mgr);
		// Testing insertion also registers this cell as last entered.
		table.selectionManager.registerLastEnteredCell(cell);
		return ctx;
	}

	@Override
	public ITableDropHandler getDropHandler() {
		return table.dropHandler;
	}

	/**
	 * Sets the content of the icon menu according to the current selected cell.
	 */
	@Override
	public void aboutToShowIconMenu() {
		super.aboutToShowIconMenu();
		ActivityContext ctx = table.selectionManager.getCellActivityContext(cell);
		contextMenu.setActions((menuEntries != null) ? menuEntries.getElements(ctx) : null);
	}
}
