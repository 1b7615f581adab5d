package de.evbenia.core.ui.treetable.view;

import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.graphics.Point;
import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.jobs.ExecutionEngine;
import de.evbenia.core.jobs.Task;
import de.evbenia.core.ui.I18NKeys;
import de.evbenia.core.ui.IImageNames;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.figures.Label;
import de.evbenia.core.ui.figures.SwitchableImageFigure;
import de.evbenia.core.ui.system.events.MouseEvent;
import de.evbenia.core.ui.system.events.MouseListener;
import de.evbenia.core.ui.system.ui.Cursor;
import de.evbenia.core.ui.system.ui.Graphics;
import de.evbenia.core.ui.treetable.control.SortHandler;
import de.evbenia.core.ui.treetable.control.TreeColumn;

import java.util.Iterator;

/**
 * Header of one TreeColumn with background, sort indicator and centered title. A click sorts, a
 * drag moves the column, and a drag in the right edge region resizes it.
 */
public class ColumnHeadline extends Figure implements IGeneralTableConstants, IImageNames{
	/** The associated column */
	public final TreeColumn tc;

	/** Image and background color of the headline element */
	protected final SwitchableImageFigure background = new SwitchableImageFigure("table_headline", "table_headline_sorted");

	/** Shows the sorting order of the associated column */
	protected final SwitchableImageFigure upDownImg = new SwitchableImageFigure(null, 
			"table_headline_sorted_down", "table_headline_sorted_up"); 

	/** Text message figure */
	protected Label text;

	/** Handles the sort events if available */
	protected SortHandler sortHandler;

	/**
	 * Creates a new ColumnHeadline for the specified TreeColumn.
	 * @param tc The TreeColumn associated with this instance.
	 */
	public ColumnHeadline(TreeColumn tc) {
		super();
		this.tc = tc;
		createContent();
	}

	/** Creates all children of this Headline Figure 
	 */
	private void createContent() {
		add(background);
		add(upDownImg);
		add(text = new Label());
		text.setFont(HL_TEXT_FONT);
		text.fgColor = HL_TEXT_COLOR;
		refreshLabels();
	}

	/**
	 * If no message is available, the current ColumnHeadline title is not touched.
	 * {@inheritDoc}
	 */
	@Override
	public void refreshLabels() {
		if(tc.msg != null) {
			text.setMsg(tc.msg);
		}
	}

	/**
	 * @return Returns the bounds of the headline background.
	 */
	public Rectangle getOrigBounds() {
		return background.bounds;
	}	

	@Override
	protected void layout() {
		layoutCommon(bounds.getSize());
	}

	/**
	 * Lays out the background, the sort indicator and the centered title for the given size.
	 */
	protected void layoutCommon(Dimension size) {
		// The column counts as sorted only if it is the sort column and the direction is nonzero.
		boolean sorted = sortHandler != null && sortHandler.sortColumn == tc && sortHandler.dir != 0;
		background.setActive(sorted);
		background.setBounds(new Point(), size);
		text.fgColor = sorted ? HL_TEXT_LIGHT_COLOR : HL_TEXT_COLOR;

		upDownImg.setActiveImage(sorted ? sortHandler.dir : 0);
		// Visibility follows any sort direction, not only this column; columns that are not sorted
		// show image 0.
		upDownImg.setVisible(sortHandler != null && sortHandler.dir != 0);
		int width = upDownImg.getPreferredSize().width;
		// Right aligned with a 5 px margin. For example, width 100 and image width 9 give x = 86.
		upDownImg.setLocation(new Point(size.width - width - 5, 2));

		// The title is limited to the cell width minus 10 px padding and then centered. A copy is
		// made so that narrowing it leaves the label's own size untouched. For example, cell 80
		// and width 60 give x = 10.
		Dimension tSize = text.getPreferredSize(tc.getCellWidth() - 10, -1).getCopy();
		tSize.width = Math.min(tc.getCellWidth() - 10, tSize.width);
		text.setBounds((size.width - tSize.width) / 2, (size.height - tSize.height) / 2, tSize);
	}

	@Override
	public Dimension getPreferredSize(int wHint, int hHint) {
		return new Dimension(tc.getCellWidth(), 23);
	}

	public int getPreferredTitleWidth() {
		// The 10 px matches the padding that layoutCommon subtracts.
		return text.getPreferredSize().width + 10;
	}

	/**
	 * A right vertical line marks the end of the painted headline background.
	 */
	@Override
	protected void paintForeground(Graphics g) {
		g.pushState();
		g.setForeground(HL_BORDER_COLOR);
		// right() - 1 keeps the line inside the figure's bounds.
		int x = bounds.right() - 1;
		Rectangle bnds = background.bounds;
		int y1 = bnds.y, y2 = bnds.bottom() - 1;
		g.drawLine(x, y1, x, y2);
		g.popState();
	}

	//---------- Support for the Column Movement or Resize Operation ---------------------------------
	
	/** MouseListener for resize / movement support. */
	protected MouseListener ml = null;
	/** Model to recognize resize mode. */
	private static final int RESIZE = 1;
	/** Model to recognize movement mode. */
	protected static final int MOVE = 2;
	/** A Point that is relevant to identify the drawn region for moving the headline background. */
	protected Point start;
	/** Indicates if the mouse is resizing, moving or stays inside the non-interactive topic region */
	protected int pos;

	protected Thread delayThread;
	protected long delayStart;

	/**
	 * Implements column resize and move operation support. While the mouse is in the resize region,
	 * the cursor changes to signal the resize mode to the user.
	 */
	public void hookColumnResizeListeners(final ColumnsContainer container) {
		sortHandler = container.table.mgr.sortHandler;
		ml = new MouseListener() {
			/** The column whose width is being changed, null if no resize has started. */
			TreeColumn resizeColumn = null;

			@Override
			public void mousePressed(MouseEvent me) {
				// The press point is the origin for drag deltas.
				start = me.getLocation();
				me.consume();
				evaluatePosition(me);
			}

			@Override
			public boolean mouseDoubleClicked(MouseEvent me) {
				return handleMouseDoubleClicked(container, me);
			}

			@Override
			public void mouseReleased(MouseEvent me) {
				// A left release in the move region sorts after a plain click, or drops the column
				// after a drag.
				if (pos == MOVE && me.button == 1) {
					if (!container.isMoving()) {
						sortHandler.sort(tc);
						container.revalidate();
					} else {
						container.moveColumn(ColumnHeadline.this, me);
					}
				} else {
					// Resize changes are committed only if a drag actually changed a width.
					if (isInResizeMode() && resizeColumn != null) {
						container.columnWidthChanged(resizeColumn);
					}
				}
				if (parent != null) {
					parent.setCursor(null);
				}
				resizeColumn = null;
			}

			@Override
			public void mouseMoved(MouseEvent me) {
				evaluatePosition(me);
				ColumnHeadline.this.setCursor(isInResizeMode() ? Cursor.SIZEW : null);
			}

			@Override
			public void mouseDragged(MouseEvent me) {
				// start is null after mouseExited, so drags that did not begin with a press here
				// are ignored.
				if (start == null) {
					return;
				}
				Point loc = me.getLocation();
				// start is moved to the new point after each drag event, so delta is incremental.
				int delta = loc.getDifference(start).width;
				if (pos == MOVE && container.getAllColumns().size() > 1) { 
					container.dragMoveImage(background, delta);
				} else if (isInResizeMode()){
					ColumnHeadline nextHeadline = null;

					setCursor(Cursor.SIZEW);
					// With adapting columns, the width is taken from the right neighbour so the
					// total stays the same; without a neighbour there is no resize.
					if (hasTableSpanColumns(false)) {
						nextHeadline = container.getNextHeadline(ColumnHeadline.this);
						if (nextHeadline == null) {
							return ; // no resizable neighbor is found
						}
					}
					// Both columns must keep at least 2 px. For example, width 10 and delta -9
					// give 1, which is rejected.
					if (tc.getCellWidth() + delta >= 2) {
						if (nextHeadline == null || nextHeadline.tc.getCellWidth() - delta >= 2) {
							// An adapting column is resized directly only if another adapting
							// column can absorb the change.
							if (!tc.isAdaptingColumn() || hasTableSpanColumns(true)) {
								// Remembers the first column changed, which is reported on
								// release.
								if (resizeColumn == null) {
									resizeColumn = tc;
								}
								tc.changeWidth(delta);
								ColumnHeadline.this.revalidate();
							}
							if (nextHeadline != null && (!nextHeadline.tc.isAdaptingColumn() || 
									hasTableSpanColumns(true))) {
								if (resizeColumn == null) {
									resizeColumn = nextHeadline.tc;
								}
								nextHeadline.tc.changeWidth(-delta);
								nextHeadline.revalidate();
							}
							container.adaptColumns();
						}
					}
				}
				container.table.revalidate();
				container.table.repaint();
				start = loc;
			}

			@Override
			public void mouseExited(MouseEvent me) {
				setCursor(null);
				container.hideMoveImage();
				// Resets the mode so a drag that re-enters the headline does not continue.
				pos = 0;
				start = null;
			}

			/**
			 * Determines whether the mouse is in the resize or the move region of the headline.
			 * @param me The considered MouseEvent object.
			 */
			private void evaluatePosition(MouseEvent me) {
				Point loc = me.getLocation();
				// The last 7 px form the resize region. For example, width 100 means x of 94 and
				// above.
				if (loc.x > bounds.width - 7){
					//the last column is not an interactive component
					if (!hasTableSpanColumns(false) || container.getNextHeadline(ColumnHeadline.this) != null) {
						pos = RESIZE;
					}
				} else {
					pos = MOVE;
				}
			}
		};
		background.addMouseListener(ml);
	}

	/**
	 * Optimize the related TreeColumns on double click events if possible.
	 * @param mgr The ColumnContainer the ColumnHeadline is associated to.
	 * @param me The MouseEvent that invoked this operation.
	 * @return Return true if the event was consumed, false if not.
	 */
	protected boolean handleMouseDoubleClicked(final ColumnsContainer mgr, MouseEvent me) {
		// Only non-adapting columns are optimized, in a Task; a negative width means nothing
		// changed.
		if (isInResizeMode() && !tc.isAdaptingColumn()) {
			ExecutionEngine.execute(new Task(I18NKeys.optimalWidth, true) {
				@Override
				public void execute() {
					int width = mgr.calculateOptimalColumnWidth(ColumnHeadline.this);
					if (width >= 0) {
						ColumnHeadline.this.revalidate();
						mgr.table.repaint();
					}
				}
			});
		}
		// The event counts as consumed whenever the mouse is in the resize region, even for
		// adapting columns.
		return isInResizeMode();
	}
	
	public boolean isInResizeMode() {
		if (pos == RESIZE) {
			return true;
		}
		return false;
	}

	/**
	 * Returns true if any table span column is available (more than one if multiple is set), false if not.
	 */
	private boolean hasTableSpanColumns(boolean multiple) {
		int count = 0;
		if (parent != null) {
			for (Iterator<Figure> it = parent.children.iterator(); it.hasNext();) {
				// All children of the parent are expected to be ColumnHeadlines.
				ColumnHeadline hl = (ColumnHeadline) it.next();
				if (hl != null && hl.tc.isAdaptingColumn()) {
					// With multiple false a single adapting column is enough; with true at least
					// two are needed.
					if (++count > (multiple ? 1 : 0)) {
						// The iterator is handed back through finished before leaving the loop
						// early.
						parent.children.finished(it);
						return true;
					}
				}
			}
		}
		return false;
	}
	
	@Override
	public String toString() {
		return "HL: " + (text != null ? text.getText() : "null");
	}
}
