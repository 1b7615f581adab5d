package de.evbenia.core.ui.treetable.view.virtual;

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
import de.evbenia.core.ui.treetable.control.TreeColumn;
import de.evbenia.core.ui.treetable.view.IExtendedCellTemplateFactory;
import de.evbenia.core.ui.treetable.view.IGeneralTableConstants;

import java.util.Iterator;

/**
 * Implements the fundamental behavior of a column headline in a tree table
 * view.
 * 
 */
public class VirtualColumnHeadline extends Figure implements
    IGeneralTableConstants, IImageNames {

  /**
   * The fundamental parameters of this headline.
   */
  public final TreeColumn tc;

  /**
   * A reference to the parent table used by this headline.
   */
  protected VirtualTreeTable table = null;

  /**
   * The headline figures background.
   */
  protected final SwitchableImageFigure background = new SwitchableImageFigure(
      "table_headline", "table_headline_sorted");

  /**
   * A switchable indicator showing the sort direction.
   */
  protected final SwitchableImageFigure upDownImg = new SwitchableImageFigure(
      null, "table_headline_sorted_down", "table_headline_sorted_up");

  /**
   * Displays the headlines title.
   */
  protected Label text = null;

  /**
   * The current sort direction.
   */
  int sortDir = 0;

  /**
   * The first pressed position used for evaluating mouse moves.
   */
  protected Point start = null;

  /**
   * The first pressed cursor X position used for evaluating column moves.
   */
  protected int startX;

  /**
   * This headline is displaying in resize mode.
   */
  private static final int RESIZE = 1;

  /**
   * The headline is displayed in move mode.
   */
  protected static final int MOVE = 2;

  /**
   * The current mode.
   */
  protected int pos = 0;

  protected Thread delayThread = null;

  protected long delayStart = 0;

  /**
   * Creates a new column header.
   * 
   * @param tc The column description.
   * @param table The table hosting the column headline.
   */
  public VirtualColumnHeadline(TreeColumn tc, VirtualTreeTable table) {
    this.tc = tc;
    this.table = table;

    createContent();

    if (table.templateFactory instanceof IExtendedCellTemplateFactory) {
      background
          .setImages(((IExtendedCellTemplateFactory) table.templateFactory)
              .getHeadlineImages());
    }

    hookColumnResizeListeners();
  }

  protected void createContent() {
    add(background);
    add(text = new Label());
    add(upDownImg);

    text.setFont(HL_TEXT_FONT);
    text.fgColor = HL_TEXT_COLOR;

    refreshLabels();
  }

  @Override
  public void refreshLabels() {
    if (tc.msg != null) {
      text.setMsg(tc.msg);
    }
  }

  @Override
  protected void layout() {
    // The fixed height of 23 matches getPreferredSize.
    Dimension size = new Dimension(bounds.width, 23);

    background.setActive(sortDir != 0);
    background.setBounds(new Point(), size);
    text.fgColor = sortDir != 0 ? HL_TEXT_LIGHT_COLOR : HL_TEXT_COLOR;

    // sortDir indexes the images given as null, down, up; 0 also hides the arrow.
    upDownImg.setActiveImage(sortDir);
    upDownImg.setVisible(sortDir != 0);

    int width = upDownImg.getPreferredSize().width;
    upDownImg.setLocation(new Point(size.width - width - 5, 2));

    // The label gets at most the cell width minus 10, leaving 5 pixels per side. A cell width of
    // 80 allows 70, centred.
    Dimension tSize = text.getPreferredSize(tc.getCellWidth() - 10, -1);

    tSize.width = Math.min(tc.getCellWidth() - 10, tSize.width);

    text.setBounds((size.width - tSize.width) / 2,
        (size.height - tSize.height) / 2, tSize);
  }

  @Override
  public Dimension getPreferredSize(int wHint, int hHint) {
    return new Dimension(tc.getCellWidth(), 23);
  }

  /**
   * Returns the width in which the title of this headline requires to be
   * displayed completely.
   * 
   * @return The requested text minimum width.
   */
  public int getPreferredTitleWidth() {
    // Adds the same 10 pixel margin that layout subtracts.
    return text.getPreferredSize().width + 10;
  }

  @Override
  protected void paintForeground(Graphics g) {
    g.pushState();
    g.setForeground(HL_BORDER_COLOR);

    // The border is drawn one pixel inside the right edge so it stays within the bounds.
    int x = bounds.right() - 1;
    Rectangle bnds = bounds;

    int y1 = bnds.y;
    int y2 = bnds.bottom() - 1;

    g.drawLine(x, y1, x, y2);

    g.popState();
  }

  /**
   * Adds the required listeners for handing table layout operations.
   */
  public void hookColumnResizeListeners() {

    addMouseListener(new MouseListener() {
      TreeColumn resizeColumn = null;

      @Override
      public void mousePressed(MouseEvent me) {
        start = me.getLocation();
        startX = start.x;

        me.consume();

        evaluatePosition(me);
      }

      @Override
      public boolean mouseDoubleClicked(MouseEvent me) {
        // A double click in the resize zone of a non-adapting column computes the optimal width as
        // a task and counts as handled.
        if (isInResizeMode() && !tc.isAdaptingColumn()) {

          ExecutionEngine.execute(new Task(I18NKeys.optimalWidth, true) {

            @Override
            public void execute() {
              table.headlineArea.calculateOptimalColumnWidth(tc);
            }
          });

          return true;
        }
        return doMouseDoubleClicked(me);
      }

      @Override
      public void mouseReleased(MouseEvent me) {
        if (pos == MOVE && me.button == 1) {
          // little moves indicate action on headline
          if (Math.abs(startX - me.loc.x) < 3 && table.actionsEnabled) {
            table.headlineArea.sort(VirtualColumnHeadline.this);
          } else {
            table.headlineArea.moveColumn(VirtualColumnHeadline.this, me);
          }
        } else if (isInResizeMode() && resizeColumn != null) {
          table.headlineArea.columnResized(VirtualColumnHeadline.this);
        }

        // Cleared on every release so the next drag starts without a pending resize.
        resizeColumn = null;
        table.headlineArea.hideMoveImage();
      }

      @Override
      public void mouseMoved(MouseEvent me) {
        evaluatePosition(me);

        setCursor(isInResizeMode() ? Cursor.SIZEW : null);
        
        // Any mouse move over the headline closes an open context menu.
        if(contextMenu!=null) {
          contextMenu.close();
        }
      }

      @Override
      public void mouseDragged(MouseEvent me) {
        if (start == null) {
          return;
        } else if (me.button == 1) {
          Point loc = me.getLocation();
          int delta = loc.getDifference(start).width;

          if (pos == MOVE && table.headlineArea.hasMultipleColumns()) {
            // move figure in drag size
            table.headlineArea.dragMoveImage(VirtualColumnHeadline.this, delta);
          } else if (isInResizeMode()) {
            TreeColumn hl2 = null;
            setCursor(Cursor.SIZEW);

            if (hasTableSpanColumns(false)) {
              // With adapting columns present, resizing takes width from the next headline.
              // Without a next headline the drag does nothing.
              hl2 = table.headlineArea.getNextHeadline(tc);

              if (hl2 == null) {
                return;
              }
            }

            // Neither column may drop below 2 pixels. A width of 5 with a delta of -4 would give
            // 1, so that step is ignored, and start still moves on.
            if (tc.getCellWidth() + delta < 2
                || (hl2 != null && hl2.getCellWidth() - delta < 2)) {
              // cancel position when too small
            } else {

              // adapt width if multiple table spanning columns are contained
              if (!tc.isAdaptingColumn() || hasTableSpanColumns(true)) {
                // Records the first column changed in this drag. A non-null value on release is
                // what triggers columnResized.
                if (resizeColumn == null) {
                  resizeColumn = tc;
                }
                tc.changeWidth(delta);
                revalidate();
              }

              // shrink next column if multiple table spanning columns are
              // contained
              if (hl2 != null
                  && (!hl2.isAdaptingColumn() || hasTableSpanColumns(true))) {
                if (resizeColumn == null) {
                  resizeColumn = hl2;
                }
                hl2.changeWidth(-delta);
              }
              table.headlineArea.getColumnAdapter().adaptColumns();
            }
          }

          table.headlineArea.revalidateLocal();

          // Resetting start makes each delta relative to the previous drag event, because
          // changeWidth is applied on every event. A press at x=100 followed by drags to 104 and
          // 106 gives deltas 4 and 2, not 4 and 6.
          start = loc;
        }
      }

      @Override
      public void mouseExited(MouseEvent me) {
        setCursor(null);
        table.headlineArea.hideMoveImage();

        // Clearing start makes later drags without a new press do nothing.
        pos = 0;
        start = null;
      }

      private void evaluatePosition(MouseEvent me) {
        Point loc = me.getLocation();
        translateFromParent(loc);

        // The rightmost 7 pixels are the resize zone; with width 100 that is x above 93. If that
        // zone is hit but resizing is not allowed, pos keeps its previous value.
        if (loc.x > bounds.width - 7) {
          if (!hasTableSpanColumns(false)
              || table.headlineArea.getNextHeadline(tc) != null) {
            pos = RESIZE;
          }
        } else {
          pos = MOVE;
        }
      }
    });
  }

  /**
   * Invoked by a double click that doesn't trigger an optimal column width
   * calculation.
   * 
   * @param me The mouse event to react.
   * @return True, if it was handled.
   */
  protected boolean doMouseDoubleClicked(MouseEvent me) {
    return false;
  }

  public boolean isInResizeMode() {
    if (pos == RESIZE) {
      return true;
    }
    return false;
  }

  /**
   * Checks, if the parent panel contains columns that would react to a table
   * size change.
   * 
   * @param multiple Occurrences of multiple table spanning columns inhibit a
   *          resize when an straight forward resize is performed.
   * @return True, if such columns are contained (more than one, if multiple
   *         is set).
   */
  @SuppressWarnings("null")
  private boolean hasTableSpanColumns(boolean multiple) {
    int count = 0;

    if (parent != null) {
      Iterator<Figure> it = parent.children.iterator();
      VirtualColumnHeadline hl;

      while (it.hasNext()) {
        // Every child of the parent is cast, so any other figure type there throws
        // ClassCastException.
        hl = (VirtualColumnHeadline) it.next();

        if (hl != null && hl.tc.isAdaptingColumn()) {
          count++;

          // One adapting column is enough when multiple is false; two are needed when it is true.
          // The iterator is passed to finished before the early return.
          if (count > (multiple ? 1 : 0)) {
            parent.children.finished(it);
            return true;
          }
        }
      }
    } else {
      return false;
    }
    return false;
  }

  @Override
  public String toString() {
    return new StringBuilder("HL: ")
        .append(text != null ? text.getText() : "null").toString();
  }

}
