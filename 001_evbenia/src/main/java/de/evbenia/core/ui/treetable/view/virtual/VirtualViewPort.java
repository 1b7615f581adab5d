/*
 * Shows only the tree lines that fit into the visible area, as VirtualTreeRow children, and
 * recycles rows through a pile keyed by line index and a pool of released rows. The vertical
 * scrollbar works on a relative position in [0, 1]. Scrolling, button steps and refresh listeners
 * set that position, or a focus line with a y offset, under the pile lock, raise rebuild flags and
 * revalidate. layout then moves the current rows into the pile, rebuilds leading rows above the
 * anchor and trailing rows down to the viewport bottom, and places both scrollbars directly after
 * the viewport among the parent's children. The horizontal scrollbar drives the table's pixel
 * offset, and mouse and key input goes to the table's cells and selection manager.
 */
package de.evbenia.core.ui.treetable.view.virtual;

import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.graphics.Insets;
import de.evbenia.core.graphics.Point;
import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.jobs.ExecutionEngine;
import de.evbenia.core.jobs.Task;
import de.evbenia.core.ui.dnd.DNDHandler;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.system.EventDispatcher;
import de.evbenia.core.ui.system.events.KeyEvent;
import de.evbenia.core.ui.system.events.KeyListener;
import de.evbenia.core.ui.system.events.MouseEvent;
import de.evbenia.core.ui.system.events.MouseWheelEvent;
import de.evbenia.core.ui.system.ui.Graphics;
import de.evbenia.core.ui.treetable.control.RefreshHandler;
import de.evbenia.core.ui.treetable.control.TreeCell;
import de.evbenia.core.ui.treetable.control.TreeColumn;
import de.evbenia.core.ui.treetable.control.TreeLine;
import de.evbenia.core.ui.treetable.view.IGeneralTableConstants;
import de.evbenia.core.ui.viewport.IScrollbarListener;
import de.evbenia.core.ui.viewport.IScrollbarStepListener;
import de.evbenia.core.ui.viewport.IViewPort;
import de.evbenia.core.ui.viewport.Scrollbar;
import de.evbenia.core.ui.viewport.TouchSlideFigure;
import de.evbenia.core.ui.workbench.view.WorkbenchWindow;

import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <p>Implementation of an IViewPort figure for the <code>VirtualTreeTable</code>; only the rows fitting into the
 * viewport are created, so it is suited for a high number of tree lines.</p>
 */
public class VirtualViewPort extends TouchSlideFigure implements IViewPort, IGeneralTableConstants {

  /** fixed vertical step size when clicking the scroll up or down button of the vertical scrollbar */
  private static final int VERT_STEP_SIZE = 5;

  /** fixed maximum total step size when clicking the scroll up or down button of the vertical scrollbar; takes priority
   * over the product of {@link #VERT_STEP_SIZE} and step row height */
  private static final int MAX_STEP_SIZE = 150;

  /** speed (pixels per step) when the mouse cursor is outside the viewport area and the selection is extended */
  private static final int SCROLL_SPEED = 10;

  /** time delay between scroll steps when dragging outside the viewport area */
  private static final int SCROLL_START_DELAY = 100;

  /** sensitive margin inside the viewport boundaries for scrolling when dragging (horizontally or vertically) */
  public static final int H_SCROLL_SENSITIVE = 30, V_SCROLL_SENSITIVE = 30;

  /** the {@code TreeTable} viewed by this {@code VirtualViewPort} */
  private VirtualTreeTable table;

  /** rows of the previous layout keyed by line index; reused during the next layout */
  private Map<Integer, VirtualTreeRow> pile = new HashMap<Integer, VirtualTreeRow>();

  /** {@code Task} that is used for scrolling during drag through outer area */
  private Task scrollOuterAreaTask;

  /** pool of released rows */
  private Set<VirtualTreeRow> released = new HashSet<VirtualTreeRow>();

  /** horizontal scrollbar */
  public Scrollbar hori;

  /** vertical scrollbar; its value is the relative position [0, 1] */
  public Scrollbar vert;

  /** flag indicating that rows have to be rebuilt */
  private boolean needsRebuildRows = true;

  /** flag indicating that cell content has to be rebuilt according to treeline structure */
  private boolean needsRebuildCells = true;

  /** flag indicating that cell template structure has to be rebuilt according to content */
  public boolean needsRebuildTemplates = false;

  /** helper field during layouting */
  boolean doRebuildRows, doRebuildCells, doRebuildTemplates;

  /** number of expanded lines */
  int rowCount;

  /** number of rows fitting into the viewport; negative if it has to be recounted */
  private int visibleRowsCount;

  /** last number rows saved */
  private int lastRowCount = 0;

  /** relative vertical position [0, 1]; position of the last layout */
  private double position, lastPosition;

  /** last viewport size */
  private Dimension lastSize;

  /** line which anchors the next layout */
  private TreeLine focusLine;

  /** y offset of {@link #focusLine} in the next layout */
  private int focusOffset;

  /** insert line position while dragging: 1 = none, 2 = above {@link #dragRow}, otherwise below */
  public int dragPos = 1;

  /** row to drag */
  public VirtualTreeRow dragRow;

  /**
   * Cached sum of all column cell widths; 0 means getRowsWidth must sum the columns again, and
   * refresh and setScale reset it to 0.
   */
  private int rowWidth;

  /**
   * creates new <code>VirtualViewPort</code> instance for the given <code>VirtualTreeTable</code>
   * @param table <code>VirtualTreeTable</code>
   */
  public VirtualViewPort(VirtualTreeTable table) {
    // The vertical scrollbar holds the relative position, so its maximum is 1.0, while the
    // horizontal one works in pixels through hListener.
    this.table = table;
    hori = new Scrollbar(hListener, true);
    vert = new Scrollbar(vListener, false);

    vert.setMax(1.0);
    hori.setStepClient(hStepClient);
    vert.setStepClient(vStepClient);
    // Registers this viewport with the move handler inherited from the touch-slide base figure;
    // hookInputListeners then adds the key listener and the structure-change listener that anchors
    // refreshes.
    moveHandler.setViewPort(this);
    hookInputListeners();
  }

  /** marks the rows for rebuilding and triggers a new layout */
  public void refresh(boolean needsRebuildCells, boolean linesChanged) {
    // The flags are written under the pile lock because layout reads and clears them under the
    // same lock. The |= keeps a pending cell rebuild, so a later call with false cannot cancel an
    // earlier true.
    synchronized (pile) {
      // Clearing the cache makes the next getRowsWidth sum the column widths again, because cell
      // content may have changed.
      rowWidth = 0;
      needsRebuildRows = true;
      this.needsRebuildCells |= needsRebuildCells;
    }

    if (this.needsRebuildCells) {
      hori.invalidate();
    }
    // A negative count tells the end of the next layout to count again how many rows fit.
    if (linesChanged)
      visibleRowsCount = -1;
    vert.invalidate();

    // Nothing is built here; the actual work happens in the layout that revalidation triggers.
    revalidateAndPaint();
  }

  /**
   * {@inheritDoc}<br>
   * Scrollbars are added to the parent figure (who is the to be scrolled figure).
   */
  @Override
  protected void layout() {
    // rowCount is refreshed from the manager on every layout, and getPreferredSize also writes it.
    rowCount = table.mgr.getExpandedLinesCount();
    double clampedPosition = clamp(0.0, position, 1.0);

    TreeLine focusLineCopy = null;
    int focusOffsetCopy = 0;
    // Flags and the focus anchor are copied and cleared in one locked step, so a refresh that
    // arrives during this layout raises them again for the next pass instead of being lost.
    synchronized (pile) {
      doRebuildRows = needsRebuildRows;
      doRebuildCells = needsRebuildCells;
      doRebuildTemplates = needsRebuildTemplates;

      needsRebuildRows = false;
      needsRebuildCells = false;
      needsRebuildTemplates = false;
      if (focusLine != null) {
        focusLineCopy = focusLine;
        focusOffsetCopy = focusOffset;
      }
    }
    // Any change in the number of expanded lines forces a full row rebuild, even if no flag was
    // set.
    doRebuildRows |= rowCount != lastRowCount;
    // With no lines there is nothing to scroll, so the position goes back to the top and any focus
    // anchor is dropped.
    if (rowCount <= 0) {
      clampedPosition = 0.0;
      doSetPosition(clampedPosition);
    }
    else if ((clampedPosition != 0.0 || focusLineCopy != null) && clampedPosition == 1.0 && getVisibleRowCount() == rowCount) {
      // now check whether all fit in and force the fitting to the start (also if trees have been collapsed)
      int len = 0;
      // This branch runs when the view sits at the end (1.0) and every line already has a row.
      // vpLength is the height in unscaled units: for a height of 300 at scale 1.5 it is ceil(200)
      // = 200, minus the scrollbar only when there are no fixed columns. If the row heights fit,
      // the position returns to 0, so the content starts at the top.
      int vpLength = (int)Math.ceil(bounds.height/getScale());
      if (table.headlineArea.fixed.isEmpty() && hori.isShowing())
        vpLength -= hori.thickness;

      boolean fullVisible = true;
      for (Figure f : children) {
        VirtualTreeRow row = (VirtualTreeRow)f;
        len += row.getHeight();
        // An empty filler row or a sum beyond vpLength clears fullVisible and stops the loop.
        if (row.isEmpty() || len > vpLength) {
          fullVisible = false;
          break;
        }
      }
      if (fullVisible) {
        clampedPosition = 0.0;
        doSetPosition(clampedPosition);
      }
    }

    // The first layout counts as a width change because no size has been recorded yet, which also
    // keeps lastSize from being read while null below.
    boolean widthChanged = lastSize == null || bounds.width != lastSize.width;

    try {
      // A full rebuild happens when rows are flagged, the position moved or the size changed;
      // otherwise the existing rows stay and only the space below them is filled.
      if (doRebuildRows || (clampedPosition != lastPosition || widthChanged
	    || (bounds.height != lastSize.height))) {
        // adjust scopes

        // release
        for (Figure c : children) {
          // Rows still bound to a line are parked in the pile under that line's index, so
          // addLeadingRows and addTrailingRows can reuse them for the same index.
          VirtualTreeRow row = (VirtualTreeRow)c;
          TreeLine line = row.getTreeLine();
          if (line != null)
            pile.put(line.getIndex(), row);
          else {
            // Rows without a line go into the pool, and index -1 marks them as unbound.
            released.add(row);
            row.updateIndex(-1, null);
          }
        }
        // The clear and refill happen under the children lock that getFirstVisibleRow and
        // getLastVisibleRow also take, so they never see a half-built list from a caller that
        // locks.
        synchronized (children) {
          children.clear();

          // recreate
          addLeadingRows(clampedPosition, focusLineCopy, focusOffsetCopy);
          addTrailingRows();
        }
        // The size is recorded only after a full rebuild, so the next layout compares against the
        // size the rows were built for.
        lastSize = bounds.getSize();
      }
      else
        // additionally add trailing rows
        addTrailingRows();

      // These two values are the references that the next layout compares against when it decides
      // on a full rebuild.
      lastRowCount = rowCount;
      lastPosition = clampedPosition;
    }
    catch (Exception e) {
      // CME, NPE possible; just use next paint
      e.printStackTrace();
    }

    // Without rows neither scrollbar has anything to show.
    if (children.isEmpty()) {
      hori.setVisible(false);
      vert.setVisible(false);
    }
    else {
      int visRowCount = getVisibleRowCount();
      VirtualTreeRow lastRow = getLastVisibleRow();
      // The horizontal bar is needed when the summed column width is larger than the width in
      // unscaled units; for example 900 > 800/1.0.
      boolean hBarVisible = getRowsWidth() > (bounds.width)/getScale();
      // The vertical bar is needed when the view is scrolled, when not every line has a row, or
      // when all lines have rows but the last one reaches below the area left above the horizontal
      // bar.
      boolean vBarVisible = clampedPosition > 0.0 || rowCount > visRowCount ||
                            (visRowCount == rowCount && lastRow != null && lastRow.bounds.bottom() > (bounds.height - (hBarVisible ? hori.thickness : 0)));
      // Showing the vertical bar takes width, so the check runs again. For rows 790 wide, a
      // viewport 800 wide and a bar 15 thick, 785 < 790, so the horizontal bar appears too.
      if (!hBarVisible && vBarVisible)
        hBarVisible = getRowsWidth() > (bounds.width - vert.thickness)/getScale();
      hori.setVisible(hBarVisible);
      vert.setVisible(vBarVisible);

      if (hBarVisible) {
        // The horizontal bar starts to the right of the fixed columns, whose width is converted by
        // the scale to match the bounds.
        int fWidth = (int)Math.ceil(table.headlineArea.getFixedWidth()*getScale());
        if (widthChanged)
          hori.max = 0.0;
        hori.setBounds(bounds.x + fWidth, bounds.bottom() - hori.thickness, bounds.width - fWidth, hori.thickness);
      }
      // The vertical bar stops above the horizontal bar when that one is visible, so the two bars
      // do not overlap.
      if (vBarVisible)
        vert.setBounds(bounds.right() - vert.thickness, bounds.y,
                       vert.thickness, bounds.height - (hori.visible ? hori.thickness : 0));

      // adjust z order
      if (hori != null && hori.parent == null || vert != null) {
        // Without a parent the method returns here, so the recount of visibleRowsCount below waits
        // for a later layout.
        if (parent == null)
          return;
        List<Figure> siblings = parent.children;
        int index = indexOf();
        if (hori != null) {
          if (siblings.contains(hori)) {
            siblings.remove(hori);
            siblings.add(index + 1, hori);
          }
          else
            parent.add(index + 1, hori);
        }
        if (vert != null) {
          if (siblings.contains(vert)) {
            siblings.remove(vert);
            siblings.add(index + 1, vert);
          }
          else
            parent.add(index + 1, vert);
        }
      }
    }
    // The rows are counted from the top until one is empty or the running height passes the
    // viewport, and the partly visible row counts. With rows 20 high and vpLength 50, the sums 20,
    // 40 and 60 give a count of 3.
    if (visibleRowsCount < 0) {
      if (getVisibleRowCount() != (rowCount)) {
        int len = 0, vpLength = (int)Math.ceil(bounds.height/getScale()), count = 0;
        for (Figure f : children) {
          VirtualTreeRow row = (VirtualTreeRow)f;
          len += row.getHeight();
          if (row.isEmpty())
            break;
          ++count;
          if (len > vpLength)
            break;
        }
        visibleRowsCount = count;
      }
      else
        visibleRowsCount = rowCount;
    }
  }

  /** returns the actual number of visible rows */
  private int getVisibleRowCount() {
    // Only rows bound to a line have an index of 0 or more; empty filler rows carry -1 and are not
    // counted.
    int count = 0;
    for (Figure c : children)
      if (((VirtualTreeRow)c).getIndex() >= 0)
        ++count;
    return count;
  }

  /**
   * (optimized) preferred size; chooses between to kinds of optimization depending on the total number of tree lines.
   */
  @Override
  public Dimension getPreferredSize(int wHint, int hHint) {
    // The width comes from the headline area; the height depends on the line count below.
    Dimension size = new Dimension(table.headlineArea.getPreferredWidth(), 0);

    int count = rowCount = table.mgr.getExpandedLinesCount();
    WorkbenchWindow window = getWindow();
    int wHeight = window != null ? window.bounds.height : 0;
    // With fewer than 50 lines the real heights are measured. Each index takes its visible row,
    // its piled row, a pool row (which stays in the pool but is bound to the index) or a new row.
    // The sum stops once it passes the window height.
    if (count < 50) {
      while (true) {
        try {
          VirtualTreeRow row, prev = null;
          Iterator<VirtualTreeRow> rIterator;
          rIterator = released.iterator();
          int h = 0;
          for (int i=0; i < count; ++i) {
            row = getVisibleRow(i);
            if (row == null)
              row = pile.get(i);
            if (row == null) {
              if (rIterator.hasNext())
                row = rIterator.next();
              else
                row = new VirtualTreeRow(table);
              row.updateIndex(i, getTreeLine(i, prev, null));
            }
            h += row.getHeight();
            if (h > wHeight)
              break;
            prev = row;
          }
          size.height = h;
          break;
        }
        catch (ConcurrentModificationException e) {
          continue;
        }
      }
    }
    else {
      // With 50 or more lines nothing is measured. The height is the hint capped at the window
      // height, or the window height itself when the hint is negative: for a hint of -1 and a
      // window 600 high it is 600.
      if (wHint > 0 && wHint < getRowsWidth())
        size.width += hori.thickness;
      if (hHint < 0)
        hHint = wHeight;
      size.height = Math.min(hHint, wHeight);
      return size;
    }

    // Room for the horizontal bar is added when the width hint is narrower than the summed column
    // width.
    boolean addHori = wHint > 0 && wHint < getRowsWidth();
    if (addHori)
      size.height += hori.thickness;
    // Room for the vertical bar is added when the height hint cuts off the measured height and the
    // rows plus the bar still fit into a given width hint.
    if (hHint > 0 && hHint < size.height && (wHint < 0 || getRowsWidth() + vert.thickness < wHint))
      size.width += vert.thickness;
    return size;
  }

  /**
   * {@inheritDoc}
   * Additionally takes into account the {@link #getScale() scale}; the width and height will be adjusted
   * (enlarged) if the current scale is less than 1.
   */
  @Override
  public de.evbenia.core.graphics.Rectangle getBoundsAsSeenByParent() {
    // At scales below 1 the bounds grow by 1/scale: at 0.5, a width of 400 becomes 800.
    double currentScale = getScale();
    de.evbenia.core.graphics.Rectangle bnds = getExtendedBounds();
    if (currentScale < 1.0) {
      bnds.width = (int)(bnds.width/currentScale);
      bnds.height = (int)(bnds.height/currentScale);
    }
    return bnds;
  }

  /**
   * {@inheritDoc}
   * Forces the width of all children to match the width of the visible area of this {@code VirtualViewPort}
   */
  @Override
  protected de.evbenia.core.graphics.Rectangle getBoundsToPaint(Figure child) {
    Rectangle bnds = child.getBoundsAsSeenByParent();
    double scale = getScale();
    // additional correction factor when scaled
    bnds.width = (int)(getViewportWidth()/scale/(scale != 1.0 ? 1.07d : 1.0d));
    return bnds;
  }

  /**
   * Paints the insert line while rows are dragged, at the top or bottom of the drag row.
   */
  @Override
  protected void paintForeground(Graphics g) {
    if (dragRow != null && dragPos != 1) {
      // The y value adds the headline area's bottom to the row's position. dragPos 2 draws at the
      // row's top; any other value except 1 draws 3 pixels above its bottom.
      int y = table.headlineArea.bounds.bottom() + (dragPos == 2 ? dragRow.bounds.y : dragRow.bounds.bottom() - 3);
      g.pushState();
      g.setForeground(INSERT_LINE_COLOR);
      g.setLineWidth(2);
      g.drawLine(0, y, bounds.width, y);
      g.popState();
    }
  }

  /** cached sum of all cell widths */
  int getRowsWidth() {
    // 0 is the sentinel for "not computed", so if every column is 0 wide the sum is taken again on
    // each call.
    int w = rowWidth;
    if (w == 0) {
      for (TreeColumn col : table.mgr.columns)
        w += col.getCellWidth();
      rowWidth = w;
      return w;
    }
    return w;
  }

  /** the width of {@code this} {@code VirtualViewPort}'s visible area */
  int getViewportWidth() {
    return bounds.width - (vert.isShowing() ? vert.thickness : 0);
  }

  /** the height of {@code this} {@code VirtualViewPort}'s visible area */
  private int getViewportHeight() {
    return bounds.height - (hori.isShowing() ? hori.thickness : 0);
  }

  /**
   * The height of {@code this} {@code VirtualViewPort}'s visible area adjusted according to the current zoom scale.
   * @return height of {@code this} {@code VirtualViewPort}'s visible area
   */
  private double getScaledViewportHeight() {
    // For a visible height of 300 at scale 1.5 this gives 200 unscaled units.
    return getViewportHeight() / getScale();
  }

  @Override
  public void setScale(double scale) {
    // The cached width is cleared so the next getRowsWidth sums the columns again after the scale
    // change.
    rowWidth = 0;
    super.setScale(scale);
  }

  @Override
  public Dimension getScaledViewPortSize() {
    // Visible width and height, each divided by the scale.
    return new Dimension(getViewportWidth(), getViewportHeight()).scale(1/getScale());
  }

  @Override
  protected Point adjustRespondingFigureLocation(Point loc) {
    return loc;
  }

  /** always {@code true} */
  @Override
  public boolean canScroll(double delta) {
    return true;
  }

  /** always returns {@code null} */
  @Override
  public Point getScrollOffset() {
    return null;
  }

  /**
   * returns a bound representing the currently visible area, also taking the current {@code hOffset} of the "table"
   * into account
   */
  @Override
  public Rectangle getVisibleClientBounds() {
    // x is the table's horizontal pixel offset, but y is 0 in every case, because vertical state
    // is kept as the relative position and not as a pixel offset.
    int x = table.gethOffset();
    getFirstVisibleRow();
    int y = 0;
    return new Rectangle(x, y, getScaledViewPortSize());
  }

  @Override
  public void scroll(int dx, int dy, boolean ignoreVisibilityConstraints) {
    // Both paths negate the deltas for the scrollbars; the second one scrolls each bar even when
    // it is hidden.
    if (!ignoreVisibilityConstraints)
      scroll(dx, dy);
    else {
      if (hori != null)
        hori.scroll(-dx);
      if (vert != null)
        vert.scroll(-dy);
    }
  }

  /** returns {@code false}, if both vertical and horizontal scrollbars could not scroll */
  @Override
  public boolean scroll(int dx, int dy) {
    // A bar counts as blocked when it is missing, hidden or refuses to move. The result is false
    // only when both are blocked, and the outer-area task uses it to decide whether to reselect.
    boolean horiBlocked = hori == null || !hori.visible ? true : false;
    if (!horiBlocked)
      horiBlocked = !hori.scroll(-dx);
    boolean vertBlocked = vert == null || !vert.visible ? true : false;
    if (!vertBlocked)
      vertBlocked = !vert.scroll(-dy);
    if (horiBlocked && vertBlocked)
      return false;
    return true;
  }

  private void doSetPosition(double position) {
    // Clearing focusLine makes the next layout start from the position rather than from an
    // anchored line.
    this.position = position;
    focusLine = null;
  }

  /**
   * moves the rows by the given number of pixels, anchoring the next layout at a reference row
   * @param delta pixels to move
   */
  private void move(double delta) {
    // Rows shift by -delta, so a positive delta scrolls toward later lines and a negative one
    // toward earlier lines.
    if (delta == 0.0)
      return;

    // The anchor is searched from the side that moves out of view: the first row for positive
    // deltas, the last for negative ones.
    VirtualTreeRow refLine = delta < 0.0 ? getLastVisibleRow() : getFirstVisibleRow();
    if (refLine == null)
      return;
    synchronized (children) {
      if (delta < 0.0) {
        int viewportHeight = (int)(Math.ceil((bounds.height - (hori.isShowing() ? hori.thickness : 0))/getScale()));
        int i = children.size() - 2;
        // Walks backward from the second-to-last child until it finds a row whose new top, y -
        // delta, is still above the viewport bottom.
        while (i >= 0 && !(refLine.bounds.y - delta < viewportHeight)) {
          refLine = (VirtualTreeRow)children.get(i);
          --i;
        }
      }
      else {
        int i = 1;
        // Walks forward until a row's new top is below 0. With rows at 0, 20 and 40 and delta 30,
        // the new tops are -30, -10 and 10, so the third row anchors the layout at offset 10.
        while (i < children.size() && !(refLine.bounds.y - delta > 0.0)) {
          refLine = (VirtualTreeRow)children.get(i);
          ++i;
        }
      }
      // The relative position is estimated from the rows that are shown now, before the anchor
      // replaces them, so the scrollbar follows the move.
      adjustPosition(delta);
      focusLine = refLine.getTreeLine();
      focusOffset = (int)(refLine.bounds.y - delta);
    }
    // No cell rebuild and no line change; the layout that this triggers rebuilds the rows around
    // focusLine at focusOffset.
    refresh(false, false);
  }

  /**
   * updates the relative position from the indices of the first and last visible rows
   * @param delta
   */
  private void adjustPosition(double delta) {
    // The estimate needs a known visible row count, so nothing happens while it is still waiting
    // to be recounted.
    if (delta == 0.0 || visibleRowsCount < 0)
      return;
    // estimate the positions based on an average row height
    double average = 1.0*getViewportHeight()/visibleRowsCount;
    // The estimate treats every line as having the average height. With height 200 and 10 visible
    // rows the average is 20. With 100 lines, first index 30 and last index 39, the position is
    // 600/(2000 - 780 + 600) = 30/91, about 0.33.
    double totalHeight = (rowCount)*average;
    VirtualTreeRow firstRow = getFirstVisibleRow();
    double start = firstRow.getIndex()*average;
    double end = getLastVisibleRow().getIndex()*average;
    position = clamp(0.0, start/(totalHeight - end + start), 1.0d);
    if (start == 0.0 && firstRow.bounds.y < 0)
      position = 0.0001;
  }

  /**
   * @param cell the desired selected cell
   * @return <code>true</code> if scrolling was necessary to make the cell visible
   */
  public boolean makeVisible(TreeCell cell) {
    if (cell == null)
      return false;
    // A row counts as visible only if it lies fully inside the viewport height; a partly cut row
    // is treated as absent.
    VirtualTreeRow row = getVisibleRow(cell.line);
    boolean changed = false;
    if (row != null && (row.bounds.y < 0 || row.bounds.bottom() > getViewportHeight()))
      row = null;
    if (row == null) {
      int index = cell.line.getIndex();
      double newPos = 1.0*index/(rowCount - 1);
      changed = position != newPos;
      if (changed)
        vert.setValue(newPos);
    }
    // The headline area returns the pixel distance needed to bring the column into view, and the
    // horizontal bar scrolls by its negation.
    int dx = table.headlineArea.makeVisible(cell.getColumn());
    if (dx != 0)
      changed |= hori.scroll(-dx);
    return changed;
  }

  /**
   * Places the start row and the rows above it, working upward, at y offsets in unscaled units.
   * The start row is either the focus line at its saved offset or a line derived from the relative
   * position.
   */
  private void addLeadingRows(double clampedPosition, TreeLine focusLineCopy, int focusOffsetCopy) {
    if (rowCount == 0)
      return;
    clampedPosition = clamp(0, clampedPosition, 1);
    int index = 0;
    double offset = -Double.MAX_VALUE;
    boolean first = true;
    VirtualTreeRow row = null;
    VirtualTreeRow successor = null;
    boolean add = false;

    // With an anchor, piled rows that would lie fully above the top are released. For offset -50
    // and rows 20 high, -50+20 and -30+20 are both 0 or less, so two rows are skipped and the
    // third line starts at -10. The skipping stops when the pile has no row for the next index.
    if (focusLineCopy != null) {
      index = focusLineCopy.getIndex();
      if (index >= 0 && index < rowCount) {
        offset = focusOffsetCopy;
        row = getRowFromPile(index);
        while (row != null && offset + row.getHeight() <= 0 && index < rowCount) {
          offset += (double)row.getHeight();
          released.add(row);
          row.updateIndex(-1, null);
          ++index;
          row = getRowFromPile(index);
        }
        add = row == null;
        TreeLine line = row != null ? row.getTreeLine() : null;
        if (row == null) {
          row = getOrCreateRow();
          line = getTreeLine(index, null, null);
        }
        row.updateIndex(index, line);
      }
    }

    // The offset stays at -Double.MAX_VALUE only when no usable anchor was found, so the position
    // decides.
    if (offset == -Double.MAX_VALUE) {
      if (clampedPosition == 0) // special case: we don't need leading rows
        return;
      double dIndex = clampedPosition*(rowCount - 1);
      index = (int)dIndex;
      row = getRowFromPile(index);
      add = row == null;
      TreeLine line = row != null ? row.getTreeLine() : null;
      if (row == null) {
        row = getOrCreateRow();
        line = getTreeLine(index, null, null);
      }
      row.updateIndex(index, line);
      double rowHeight = row.getHeight();
      double rowOffset = rowHeight*(dIndex - index);
      double addlOffset = rowHeight*clampedPosition;
      double viewportOffset = getViewportHeight()*clampedPosition;
      offset = (viewportOffset - rowOffset - addlOffset)/getScale();
    }

    successor = null;
    while (index >= 0 && (offset > 0 || first)) {
      if (first) {
        first = false;
        if (row != null)
          row.setSize(getRowsWidth(), row.getHeight());
      }
      else {
        row = getRowFromPile(index);
        add = row == null;
        TreeLine line = row != null ? row.getTreeLine() : null;
        if (row == null) {
          row = getOrCreateRow();
          // Passing the row below lets getTreeLine take that line's predecessor instead of looking
          // the line up by index.
          line = getTreeLine(index, null, successor);
        }
        row.updateIndex(index, line);
        row.setSize(getRowsWidth(), row.getHeight());
        offset -= (double)row.getHeight();
      }
      if (row != null) {
        row.setLocation(0, (int)Math.ceil(offset));
        // Piled rows go straight into the children list, while pool or new rows go through add.
        if (add)
          add(0, row);
        else
          children.add(0, row);
      }
      --index;
      successor = row;
    }
    row = getFirst();
    if (row != null) {
      // the first line starts below the top: align all rows to the top
      int firstIndex = row.getIndex();
      int firstRowPos = row.bounds.y;
      if (firstIndex == 0 && firstRowPos > 0) {
        doSetPosition(0);
        offset = 0;
        for (int i=0; i < children.size(); ++i) {
          row = get(i);
          if (row != null) {
            row.setLocation(0, (int)Math.ceil(offset));
            offset += (double)row.bounds.height;
          }
        }
      }
    }
  }

  /**
   * Fills the space below the last child down to the viewport bottom. It then shifts everything
   * down when the last line ends early while earlier lines are hidden above, and finally releases
   * piled rows that were not used.
   */
  private void addTrailingRows() {
    VirtualTreeRow predecessor = getLast();
    int offset = predecessor != null ? predecessor.bounds.bottom() : 0;
    int index = 0;
    if (predecessor != null) {
      index = predecessor.getIndex() + 1;
      if (index == 0)
        index = -1; // predecessor is an empty row: keep adding empty rows
    }
    int viewportHeight = (int)(Math.ceil((bounds.height - (hori.isShowing() ? hori.thickness : 0))/getScale()));
    // Past the last line, getTreeLine finds no line, so empty filler rows continue down to the
    // bottom.
    while (offset < viewportHeight) {
      VirtualTreeRow row = getRowFromPile(index);
      boolean add = row == null;
      TreeLine line = row != null ? row.getTreeLine() : null;
      if (row == null) {
        row = getOrCreateRow();
        line = getTreeLine(index, predecessor, null);
      }
      row.updateIndex(index, line);
      int h = row.getHeight();
      row.setBounds(0, (int)Math.ceil(offset), getRowsWidth(), h);
      // A row with no height still advances the offset by 25, so the loop always ends.
      offset += (h > 0 ? h : 25);
      if (add)
        add(row);
      else
        children.add(row);
      ++index;
      predecessor = row;
    }

    // if the last line is visible and leaves a gap at the bottom, add leading rows
    // and move all rows down; if not possible, align to the top
    VirtualTreeRow successor = getFirstVisibleRow();
    index = successor != null ? successor.getIndex() : -1;

    VirtualTreeRow lastNonEmptyRow = getLastVisibleRow();
    int start = successor != null ? successor.bounds.y : 0;
    int end = lastNonEmptyRow != null ? lastNonEmptyRow.bounds.bottom() : 0;
    boolean necessary = index != 0 || (index == 0 && start < 0);
    if (necessary) { // there are lines above the viewport
      necessary = lastNonEmptyRow != null && lastNonEmptyRow.getIndex() == rowCount - 1 &&
                  end < viewportHeight; // last line ends above the viewport bottom
    }
    if (necessary) {
      int prospectiveEnd = end;
      boolean added = false;
      while (prospectiveEnd < viewportHeight && index != 0) {
        --index;
        VirtualTreeRow row = getRowFromPile(index);
        boolean add = row == null;
        TreeLine line = row != null ? row.getTreeLine() : null;
        if (row == null) {
          row = getOrCreateRow();
          line = getTreeLine(index, null, successor);
        }
        row.updateIndex(index, line);
        row.setSize(getRowsWidth(), row.getHeight());
        added = true;
        if (add)
          add(0, row);
        else
          children.add(0, row);

        start -= row.bounds.height;
        prospectiveEnd += row.bounds.height;
        row.setLocation(0, start);
        successor = row;
      }

      if (added) {
        successor = getFirst();
        start = successor != null ? successor.bounds.y : 0;
        int delta = viewportHeight - end;
        if (successor != null && successor.getIndex() == 0 && delta > -start) // keep top-line on top
          delta = -start;
        Iterator<Figure> it = children.iterator(); // move down
        while (it.hasNext()) {
          VirtualTreeRow row = (VirtualTreeRow)it.next();
          if (row == null)
            break;
          int y = row.bounds.y + delta;
          // Empty filler rows pushed below the bottom are removed from the children while
          // iterating.
          if (y > viewportHeight && row.isEmpty()) {
            it.remove();
            continue;
          }
          row.setLocation(0, y);
        }
        start = successor != null ? successor.bounds.y : 0;
        if (successor != null && successor.getIndex() == 0 && start == 0)
          doSetPosition(0.0);
        else
          doSetPosition(1.0);
      }
    }
    // Runs on every path, so piled rows that this layout did not reuse return to the pool.
    releasePile();
  }

  private VirtualTreeRow get(int index) {
    return (VirtualTreeRow)children.get(index);
  }

  private VirtualTreeRow getFirst() {
    return !children.isEmpty() ? (VirtualTreeRow)children.get(0) : null;
  }

  private VirtualTreeRow getLast() {
    return !children.isEmpty() ? (VirtualTreeRow)children.get(children.size() - 1) : null;
  }

  private VirtualTreeRow getFirstVisibleRow() {
    // A viewport without visible height reports no rows; otherwise empty filler rows are skipped.
    if (getViewportHeight() <= 0)
      return null;
    synchronized (children) {
      for (int i=0; i < children.size(); ++i) {
        VirtualTreeRow row = get(i);
        if (row != null && !row.isEmpty())
          return row;
      }
    }
    return null;
  }

  private VirtualTreeRow getLastVisibleRow() {
    // Same rules as getFirstVisibleRow, searching from the bottom.
    if (getViewportHeight() <= 0)
      return null;
    synchronized (children) {
      for (int i=children.size() - 1; i >= 0; --i) {
        VirtualTreeRow row = get(i);
        if (row != null && !row.isEmpty())
          return row;
      }
    }
    return null;
  }

  private double clamp(double min, double value, double max) {
    if (value < min)
      return min;
    else if (value > max)
      return max;
    return value;
  }

  public VirtualTreeRow getVisibleRow(TreeLine line) {
    // Matches by identity of the TreeLine object.
    while (true) {
      try {
        for (Figure figure : children)
          if (((VirtualTreeRow)figure).getTreeLine() == line)
            return (VirtualTreeRow)figure;
        return null;
      }
      catch (ConcurrentModificationException e) {
        continue; // children were modified concurrently; search again
      }
    }
  }

  /** returns the visible or piled row for the index, otherwise a row from the pool or a new one */
  private VirtualTreeRow getRow(int index, VirtualTreeRow predecessor, VirtualTreeRow successor) {
    // Unlike getOrCreateRow, a pool row is bound to the index but left in the pool, and a new row
    // is put into the pool, so the returned row is still in circulation.
    VirtualTreeRow row;
    l:
    while (true) {
      try {
        row = getVisibleRow(index);
        if (row == null)
          row = pile.get(index);
        if (row == null) {
          synchronized (released) {
            if (!released.isEmpty())
              row = released.iterator().next();
            else {
              row = new VirtualTreeRow(table);
              released.add(row); // keep the new row in the pool
            }
            row.updateIndex(index, getTreeLine(index, predecessor, successor));
          }
        }
        break l;
      }
      catch (ConcurrentModificationException e) {
        // try again
      }
    }
    return row;
  }

  /**
   * A neighbor takes priority over the index: the predecessor's successor, or the successor's
   * predecessor only when no predecessor is given. Otherwise an index inside the row area's count
   * is looked up, and null means an empty row.
   */
  private TreeLine getTreeLine(int index, VirtualTreeRow predecessor, VirtualTreeRow successor) {
    TreeLine newTreeLine = null;
    if (predecessor != null) {
      TreeLine line = predecessor.getTreeLine();
      if (line != null)
        return line.getSuccessor();
    }
    else if (successor != null) {
      TreeLine line = successor.getTreeLine();
      if (line != null)
        return line.getPredecessor();
    }
    if (index >= 0 && index < table.rowArea.rowCount)
      newTreeLine = table.mgr.getTreeLine(index);
    return newTreeLine;
  }

  /**
   * A row matches only when its own index and its line's index both equal the requested index.
   */
  private VirtualTreeRow getVisibleRow(int index) {
    while (true) {
      try {
        for (Figure figure : children)
          if (figure != null && ((VirtualTreeRow)figure).getIndex() == index && ((VirtualTreeRow)figure).getTreeLine().getIndex() == index)
            return (VirtualTreeRow)figure;
        return null;
      }
      catch (ConcurrentModificationException e) {
        continue; // children were modified concurrently; search again
      }
    }
  }

  /**
   * Removing the row means each piled row is handed out at most once per layout.
   */
  private VirtualTreeRow getRowFromPile(int prefIndex) {
    return pile.remove(prefIndex);
  }

  /**
   * Unlike getRow, the pooled row is taken out of the pool.
   */
  private VirtualTreeRow getOrCreateRow() {
    if (!released.isEmpty()) {
      VirtualTreeRow row;
      synchronized (released) {
        Iterator<VirtualTreeRow> it = released.iterator();
        row = it.next();
        it.remove();
      }
      return row;
    }
    return new VirtualTreeRow(table);
  }

  /**
   * Rows left in the pile after a layout go to the pool unbound, with index -1, and the pile
   * starts empty for the next layout.
   */
  private void releasePile() {
    synchronized (released) {
      for (VirtualTreeRow row : pile.values()) {
        released.add(row);
        row.updateIndex(-1, null);
      }
      pile.clear();
    }
  }

  /**
   * listener for horizontal scrolling
   */
  public interface IHoriScrollListener {
    public void scrolled();
  }
  Set<IHoriScrollListener> horiListeners = new HashSet<VirtualViewPort.IHoriScrollListener>();

  public void addHoriScrollListener(IHoriScrollListener listener) {
    horiListeners.add(listener);
  }

  public void removeHoriScrollListener(IHoriScrollListener listener) {
    horiListeners.remove(listener);
  }

  /**
   * Horizontal scrolling works in pixels: the value is the table's horizontal offset and the
   * lengths are widths.
   */
  private IScrollbarListener hListener = new IScrollbarListener() {

    @Override
    public void setPosition(double pos) {
      table.sethOffset((int)Math.round(pos));
    }

    @Override
    public void scroll(double delta) {
      table.incrementHOffset((int)Math.round(delta));
    }

    @Override
    public double getVisibleLength() {
      // The fixed columns do not scroll, so their width is excluded from the visible length.
      return (getViewportWidth() - table.headlineArea.getFixedWidth())/getScale();
    }

    @Override
    public double getContentLength() {
      return getRowsWidth()-table.headlineArea.getFixedWidth()/getScale();
    }

    @Override
    public double getValue() {
      return table.gethOffset();
    }

    @Override
    public double adaptDelta(double delta) {
      return delta;
    }

    @Override
    public double getScale() {
      return VirtualViewPort.this.getScale();
    }
  };

  private IScrollbarStepListener hStepClient = new IScrollbarStepListener() {

    @Override
    public void step(boolean positive) {
      // For a forward step, the columns' right edges are added up from the current offset, and the
      // first edge beyond the viewport decides the step: the overflow, but at most that column's
      // width. With offset 0, width 500 and columns 200 wide, the edges are 200, 400 and 600, so
      // the offset grows by 100.
      if (positive) {
        double width = (getViewportWidth());
        int x = -table.gethOffset();
        cols:
        for (TreeColumn tc : table.mgr.columns) {
          int cellWidth = tc.getCellWidth();
          x += cellWidth;
          if (x > width) {
            table.incrementHOffset((int)(x - width < cellWidth ? x - width : cellWidth));
            break cols;
          }
        }
        return;
      }
      // For a backward step, the first column whose right edge reaches the fixed-column edge is
      // found, and the step brings its left edge to that edge. With offset 250, no fixed width and
      // columns 200 wide, the edges are -50 and 150, so the offset drops by 50 to 200.
      double width = table.headlineArea.getFixedWidth();
      int x = -table.gethOffset();
      for (TreeColumn tc : table.mgr.columns) {
        int cellWidth = tc.getCellWidth();
        x += cellWidth;
        if (x >= width) {
          table.incrementHOffset((int)(-cellWidth + x - width));
          break;
        }
      }
    }
  };

  private IScrollbarListener vListener = new IScrollbarListener() {

    @Override
    public void setPosition(double pos) {
      // Setting the position locks the viewport itself, not the pile, and a value equal to the
      // current position causes no revalidation.
      synchronized (VirtualViewPort.this) {
        if (pos != position) {
          doSetPosition(clamp(0.0, pos, 1.0));
          revalidate();
        }
      }
    }

    @Override
    public void scroll(final double pixels) {
      double vpHeight = getScaledViewportHeight();
      // Jumps larger than the viewport become whole lines through the average row height, then a
      // change of relative position. With height 400 and 20 visible rows that is 20 per line, so
      // 1000 pixels give 50 lines, and with 500 lines the position grows by 0.1. Smaller distances
      // move pixel by pixel.
      if (Math.abs(pixels) > vpHeight) {
        double lines = (int)(pixels/(vpHeight/visibleRowsCount));
        doSetPosition(clamp(0.0d, position + lines/(rowCount), 1.0d));  // subject to clamping
        VirtualViewPort.this.revalidateAndPaint();
      }
      else { // scroll step by step when in smaller range
        move(pixels);
      }
    }

    @Override
    public double getVisibleLength() {
      // Visible and content lengths use the same unit: row counts in general, and pixels when
      // every line fits and the last row reaches the bottom, or when a single line reports no
      // visible rows.
      if (visibleRowsCount == 0 && rowCount == 1)
        return getScaledViewportHeight();
      if (rowCount <= visibleRowsCount) {
        double viewportLength = getScaledViewportHeight();
        VirtualTreeRow lastRow = getLast();
        if (lastRow != null && lastRow.bounds.bottom() >= viewportLength) // is the last row the last visible?
          return viewportLength;
      }
      return visibleRowsCount;
    }

    @Override
    public double getContentLength() {
      if (visibleRowsCount == 0 && rowCount == 1)
        return ((VirtualTreeRow)children.get(0)).getHeight();
      if (rowCount <= visibleRowsCount) {
        VirtualTreeRow lastRow = getLast();
        if (lastRow != null) {
          int bottom = lastRow.bounds.bottom();
          if (bottom >= getScaledViewportHeight())
            return bottom;
        }
      }
      return rowCount;
    }

    @Override
    public double getValue() {
      return position;
    }

    @Override
    public double adaptDelta(double delta) {
      return 0.0;
    }

    @Override
    public double getScale() {
      return VirtualViewPort.this.getScale();
    }
  };
  private IScrollbarStepListener vStepClient = new IScrollbarStepListener() {

    @Override
    public void step(boolean positive) {
      // A step covers the heights of up to VERT_STEP_SIZE rows, capped at MAX_STEP_SIZE: rows 20
      // high give 100, while rows 40 high give 40, 80, 120 and then 160, which is cut to 150.
      // Forward steps count from the first child and backward steps from the last, and an empty
      // row ends the count early.
      int delta = 0;
      if (positive) {
        VirtualTreeRow prev = (VirtualTreeRow)children.get(0);
        for (int i=0; i < VERT_STEP_SIZE; ++i) {
          delta += prev.getHeight();
          if (delta > MAX_STEP_SIZE) {
            delta = MAX_STEP_SIZE;
            break;
          }
          prev = getRow(prev.getIndex() + 1, prev, null);
          if (prev.isEmpty()) // first empty row marks the bottom
            break;
        }
      }
      else {
        VirtualTreeRow prev = (VirtualTreeRow)children.get(children.size() - 1);
        for (int i=0; i < VERT_STEP_SIZE; ++i) {
          delta -= prev.getHeight();
          if (delta < -MAX_STEP_SIZE) {
            delta = -MAX_STEP_SIZE;
            break;
          }
          prev = getRow(prev.getIndex() - 1, null, prev);
          if (prev.isEmpty()) // first empty row marks the top
            break;
        }
      }
      // A step is never larger than 150, so it takes the pixel path of vListener.scroll whenever
      // the scaled viewport is at least that high.
      vListener.scroll(delta);
    }
  };

  private TreeCell mousePressedCell;

  private void hookInputListeners() {
    addKeyListener(new KeyListener() {

      @Override
      public void keyPressed(KeyEvent ke) {
        handleKeyEvent(ke);
      }
    });
    table.mgr.refreshHandler.addRefreshListener(new RefreshHandler.IStructureChangeListener() {

      private TreeLine cachedLine;
      private int cachedOffset;

      @Override
      public void lineCreated(TreeLine line) {
      }

      @Override
      public void aboutToRefresh(boolean cacheFocus) {
        // Before a structure refresh, the line to keep in place is chosen: the focus cell's line
        // if requested, else the last pressed cell's line, else the first visible row's line.
        TreeCell focusCell = table.selectionManager.getFocusCell();
        VirtualTreeRow row = null;
        try {
          if (cacheFocus && focusCell != null) {
            cachedLine = focusCell.line;
            row = getVisibleRow(cachedLine);
          }
          else if (mousePressedCell != null) {
            cachedLine = mousePressedCell.line;
            row = getVisibleRow(cachedLine);
          }
          else {
            row = getFirstVisibleRow();
            if (row != null)
              cachedLine = row.getTreeLine();
          }
        }
        catch (NullPointerException e) {
          // ignored; the offset falls back to 0
        }
        // The remembered offset is that row's y, or 0 when the line currently has no row.
        cachedOffset = row != null ? row.bounds.y : 0;
      }

      @Override
      public void afterRefresh(boolean scrollToFocusCell) {
        // Lines with a negative index are passed over through their successors until one with a
        // valid index is found or none remains.
        while (cachedLine != null && cachedLine.getIndex() < 0) {
          cachedLine = cachedLine.getSuccessor();
        }
        // The anchor is stored under the pile lock that layout uses, then applied by a refresh
        // that also recounts visible rows.
        synchronized (pile) {
          focusLine = cachedLine;
          focusOffset = cachedOffset;
        }
        refresh(false, true);
      }
    });
  }

  private void handleKeyEvent(KeyEvent ke) {
    // Shift extends the selection during arrow navigation.
    boolean mark = ke.shift;

    // arrow keys left, right, up, down
    int direction = ke.code == 37 ? 3
            : ke.code == 39 ? 4
            : ke.code == 38 ? 1
            : ke.code == 40 ? 2
            : 0;

    // The selection manager receives 1 for up, 2 for down, 3 for left and 4 for right.
    if (direction != 0) {
      table.selectionManager.handleArrowKeyPressed(direction, mark);
      table.repaint();
    }
    else if (ke.code == 9) // tab
      table.selectionManager.handleTab(ke.shift || ke.ctrl);
    else if (ke.code == 8 || ke.code == 127) // backspace, delete
      table.selectionManager.handleDeleteSelected();
    else
      table.startCellEditing(null, ke);
  }

  @Override
  public Figure getInnerTraverseTarget() {
    return this;
  }

  @Override
  public Figure getRespondingFigure(Point loc, int eventType, Collection<Figure> ignoredFigures) {
    // Points outside the viewport are never handled here.
    if (!bounds.contains(loc))
      return null;
    switch (eventType) {
      // mouse events handled by this viewport itself
      case EventDispatcher.PRESSED:
      case EventDispatcher.RELEASED:
      case EventDispatcher.DRAGGED:
      case EventDispatcher.WHEEL:
        return this;
      default:
        return super.getRespondingFigure(loc, eventType, ignoredFigures);
    }
  }

  @Override
  protected boolean canScroll(MouseWheelEvent me) {
    return true;
  }

  @Override
  protected boolean isFullyVisible() {
    // The view counts as fully visible only while neither scrollbar is showing.
    if (hori.isShowing() || vert.isShowing())
      return false;
    return true;
  }

  @Override
  protected void resetSelection() {
    table.selectionManager.reset();
  }

  @Override
  protected boolean doMousePressed(MouseEvent me) {
    // now dispatch to cell/figure
    table.setActiveTable();

    // The child figure under the press receives it first, with the location translated into that
    // figure's coordinates.
    Figure tmpl = getRespondingChildFigure(me.loc, 1, null);
    if (tmpl != null) {
      translateToFigure(me.loc, tmpl);
      tmpl.handleMousePressed(me);
    }

    TreeCell cell = null;
    // The cell is taken from the nearest enclosing VirtualCellTemplate between the hit figure and
    // this viewport.
    for (Figure stepper = tmpl; stepper != null && stepper != this; stepper = stepper.parent) {
      if (stepper instanceof VirtualCellTemplate) {
        cell = ((VirtualCellTemplate)stepper).cell;
        break;
      }
    }
    // The pressed cell is kept for doSetFocusOnMousePressed and for anchoring refreshes.
    if (cell != null)
      mousePressedCell = cell;

    // A right click selects the cell and sets the template as the event's target.
    if (me.button == 3) {
      if (cell != null && tmpl != null) {
        table.selectionManager.handleRMBSelection(cell);
        me.target = tmpl;
      }
      return true;
    }
    return false;
  }

  private void translateToFigure(Point loc, Figure target) {
    // Changes loc in place, applying each ancestor's translation from the target's parent up to
    // this viewport.
    for (Figure stepper = target; stepper.parent != null && stepper != this; stepper = stepper.parent)
      stepper.parent.translateFromParent(loc);
  }

  @Override
  protected void doSetFocusOnMousePressed() {
    // Focus goes to the cell from the last press, which may be null.
    table.selectionManager.setFocusCell(mousePressedCell);
    table.repaint();
  }

  @Override
  protected void doMouseReleased(MouseEvent me) {
    Figure fig = getRespondingChildFigure(me.loc, 2, null);
    if (fig != null) {
      translateToFigure(me.loc, fig);
      fig.handleMouseReleased(me);
    }

    TreeCell cell = null;
    for (Figure stepper = fig; stepper != null && stepper != this; stepper = stepper.parent) {
      if (stepper instanceof VirtualCellTemplate) {
        cell = ((VirtualCellTemplate)stepper).cell;
        // Only left-button releases change the selection.
        if (me.button == 1)
          table.selectionManager.handleSelection(cell, me);
        break;
      }
    }

    // The pressed cell is replaced on every release, and becomes null when the release was not
    // over a cell.
    mousePressedCell = cell;
  }

  @Override
  protected void doMouseWheelRotated(MouseWheelEvent me) {
    // Any open editor is closed before the wheel scrolls the rows.
    table.finishEditing();
    table.setActiveTable();
  }

  @Override
  protected void doSetScale(float scale) {
    if (table.scalingEnabled)
      table.setScale(scale);
  }

  @Override
  protected void doSelectionByMouseDrag(MouseEvent me) {
    if (table.actionsEnabled) {
      // Drag selection applies only while table actions are enabled and the cursor is over a cell
      // template with the left button.
      Figure fig = getRespondingChildFigure(me.loc, 5, null);
      if (!(fig instanceof VirtualCellTemplate))
        return;
      VirtualCellTemplate tmpl = (VirtualCellTemplate)fig;
      if (me.button == 1) {
        table.selectionManager.handleMouseDrag(tmpl.cell, me.shift);
        Point loc = me.getLocation();
        // The location is made local to this viewport before the border check, which converts it
        // to root coordinates itself.
        translateFromParent(loc);
        checkScrollOuterAreaTask(loc, true);
      }
    }
  }

  @Override
  protected void doMouseMoved(MouseEvent me) {
    Figure fig = getRespondingChildFigure(me.loc, 4, null);
    if (fig != null) {
      translateToFigure(me.loc, fig);
      fig.handleMouseMoved(me);
    }
  }

  private DNDHandler.IDropListener dropListener = new DNDHandler.IDropListener() {
    @Override
    public void dropped() {
      // A drop resets both drag flags, so the next border scroll again has to pass the
      // early-movement check.
      dragStarted = false;
      dragXStarted = false;
    }
  };

  @Override
  protected void initDND(MouseEvent me) {
    Figure fig = getRespondingChildFigure(me.loc, 5, null);
    if (fig instanceof VirtualCellTemplate) {
      translateToFigure(me.loc, fig);
      ((VirtualCellTemplate)fig).initDND(me);
    }
    // DND mode is switched off after the cell template receives the event.
    dndMode = false;
  }

  /**
   * scrolling is true while the border task runs; the two drag flags record that vertical or
   * horizontal auto-scrolling has begun.
   */
  boolean scrolling, dragStarted, dragXStarted;
  /**
   * Cursor position when the border task starts, used to end the task early if the cursor moves
   * before scrolling has begun.
   */
  private Point last;

  /**
   * starts a task that scrolls while the mouse is dragged near or beyond the viewport borders
   */
  void checkScrollOuterAreaTask(Point loc, boolean select) {
    // Border scrolling compares root coordinates: the cursor against the bounds shrunk by the
    // sensitive margins, and an x area that also excludes the fixed columns.
    translateToRoot(loc);
    final de.evbenia.core.graphics.Rectangle sensitiveAreaStart = bounds.getShrinked(H_SCROLL_SENSITIVE, V_SCROLL_SENSITIVE);
    translateToRoot(sensitiveAreaStart);
    final Rectangle sensitiveXArea = sensitiveAreaStart.getCopy();
    sensitiveXArea.shrink(new Insets(0, table.headlineArea.getFixedWidth(), 0, 0));
    int dir = sensitiveAreaStart.getPosition(loc);
    final int dirX = sensitiveXArea.getPosition(loc);
    Point vloc = bounds.getLocation();
    translateToRoot(vloc);
    boolean scrollFixX = (dirX & 8) > 0 && loc.x > vloc.x + table.headlineArea.getFixedWidth();
    // Only one task runs at a time; one starts when the cursor is outside the sensitive area, or
    // horizontally past it to the right of the fixed columns.
    if (scrollOuterAreaTask == null && (dir != 0 || scrollFixX)) {
      scrolling = true;
      scrollOuterAreaTask = new Task() {
        @Override
        public void execute() {
          EventDispatcher eh = getRootPane().window.getEventHandler();
          int dirNow = dir;
          int dirXNow = dirX;
          Point cursorLoc = eh.getCurrentCursorPosition();

          getRootPane().translateFromParent(cursorLoc);
          translateFromParent(cursorLoc);

          last = cursorLoc;
          try {
            // The task repeats every SCROLL_START_DELAY milliseconds while the left button is held
            // and a direction remains.
            while (eh.getButton() == 1 && (dirNow != 0 || dirXNow != 0)) {
              try {
                Thread.sleep(SCROLL_START_DELAY);
              }
              catch (InterruptedException e) {
              } // can be ignored
              cursorLoc = eh.getCurrentCursorPosition();
              getRootPane().translateFromParent(cursorLoc);
              translateFromParent(cursorLoc);

              // Before the drag has started, moving the cursor more than 4 pixels from the start
              // position ends the task without scrolling.
              if (((!dragStarted && dirNow != 0) || (!dragXStarted && dirXNow != 0)) && last != null && cursorLoc.getDistance(last) > 4) {
                last = null;
                return;
              }
              dragStarted = true;
              DNDHandler.getDefault().registerDropListener(dropListener);

              last = null; // now we go

              dirNow = sensitiveAreaStart.getPosition(cursorLoc);
              dirXNow = sensitiveXArea.getPosition(cursorLoc);
              Point vloc = bounds.getLocation();
              translateToRoot(vloc);
              // now handle flag for autoscrolling and selection changing
              if ((dirXNow & 8) > 0 && cursorLoc.x > vloc.x + table.headlineArea.getFixedWidth()) {
                dragXStarted = true;
              }
              // The horizontal speed grows with the distance past the sensitive area: 15 pixels
              // past gives 1 + 2*15/30 = 2, so dx becomes 20.
              int dx = (dirXNow & 8) > 0 && dragXStarted ? SCROLL_SPEED :
                (dirNow & 0x10) > 0 ? -SCROLL_SPEED : 0;
              double factor = 1.0;
              int mult = 1;
              if ((dirXNow & 8) > 0) {
                mult = sensitiveXArea.x - cursorLoc.x;
              }
              else if ((dirNow & 0x10) > 0) {
                mult = cursorLoc.x - sensitiveAreaStart.right();
              }
              factor *= 1.0 + 2.0*(double)mult/H_SCROLL_SENSITIVE; // speed grows with the distance to the sensitive area
              dx = (int)(dx*factor);
              // Vertically, bit 1 gives a positive dy scaled by the distance above the area's top,
              // and bit 4 a negative dy scaled by the distance below its bottom.
              int dy = (dirNow & 5) > 0 ?
                (dirNow & 1) > 0 ? SCROLL_SPEED : -SCROLL_SPEED : 0;
              factor = 1.0;
              mult = 1;
              if ((dirNow & 1) > 0)
                mult = sensitiveAreaStart.y - cursorLoc.y;
              else if ((dirNow & 4) > 0)
                mult = cursorLoc.y - sensitiveAreaStart.bottom();
              factor *= 1.0 + 2.0*(double)mult/V_SCROLL_SENSITIVE;
              dy = (int)(dy*factor);
              boolean scrolled = scroll(dx, dy);
              // After a scroll the cell under the cursor has changed, so it is looked up again and
              // the drag selection extends to it.
              if (select && scrolled) {
                // we have to get the responding figure again based on new location!!!
                cursorLoc = eh.getCurrentCursorPosition();
                translateToRelative(cursorLoc);
                Figure fig = getRespondingChildFigure(cursorLoc, 5, null);
                if (fig instanceof VirtualCellTemplate) {
                  VirtualCellTemplate tmpl = (VirtualCellTemplate)fig;
                  table.selectionManager.handleMouseDrag(tmpl.cell, false);
                }
              }

              // check if we may cancel automatic scrolling from now on (prevents infinite scrolling)
              if ((dirNow & 1) > 0 && position == 0 || (dirNow & 4) > 0 &&
                position == 1) { // no use to scroll up/down anymore
                dirNow &= 0x18;
              }

              // check if we may cancel automatic x scrolling from now on
              if ((dirNow & 8) > 0 && table.headlineArea.isAtLeftSide() || (dirNow & 0x10) > 0 &&
                table.headlineArea.isAtRightSide()) { // no use to scroll left/right anymore
                // At the headline area's left or right limit the horizontal bits are cleared,
                // keeping only the vertical ones.
                dirNow &= 5;
              }
            }
          }
          finally {
            // The task field is cleared on every exit, so a later drag can start a new task.
            last = null;
            scrollOuterAreaTask = null;
            scrolling = false;
          }
        }
      };
      ExecutionEngine.execute(scrollOuterAreaTask);
      // The start position is recorded after the task is handed to the engine, for its
      // early-movement check.
      last = loc.getCopy();
    }
  }
}
