package de.evbenia.core.ui.treetable.view.templates;

import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.graphics.Point;
import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.logging.II18nMsg;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.figures.popups.TooltipPopupFigure;
import de.evbenia.core.ui.treetable.control.TreeCell;
import de.evbenia.core.ui.treetable.view.ICellTemplate;
import de.evbenia.core.ui.treetable.view.TreeTable;
import de.evbenia.core.ui.workbench.view.RootPane;

/**
 * This is the base class for cell templates (renderers). It is derived from and has all the abilities of a
 * {@link Figure}, but it also implements the interface {@link ICellTemplate}, which defines additional
 * methods for the use as cell template in the given {@link TreeTable}.<br/>
 * The template is bound to a cell by {@link #setCell(TreeCell, Rectangle)}, which also sets the bounds and
 * lays the template out again.
 */
public abstract class BaseCellTemplateFigure extends Figure implements ICellTemplate {


  /**
   * Width of the area at the right edge of the cell in which the menu shows up.
   */
  protected static final int ICONBAR_SHOWUP_WIDTH = 30;

  /**
   * The table this template works for. Publicly accessible to allow direct access.
   */
  public TreeTable table;

  /**
   * The cell currently represented by this template. It is set using {@link #setCell(TreeCell, Rectangle)}.
   * This attribute is public to be accessed directly. See also {@link #table}.
   */
  public TreeCell cell;



  /**
   * Creates the template for the given table.
   *
   * @param table
   *                The template's owning table.
   */
  public BaseCellTemplateFigure(TreeTable table) {
    this.table = table;
  }


  /* (non-Javadoc)
   * @see de.evbenia.core.ui.treetable.view.ICellTemplate#setCell(de.evbenia.core.ui.treetable.control.TreeCell, de.evbenia.core.graphics.Rectangle)
   */
  @Override
  public void setCell(TreeCell cell, Rectangle bounds) {
    // The cell, the bounds and the new layout are switched under the template's monitor, so code
    // synchronizing on the same template sees the new cell only together with its layout.
    synchronized (this) {
      this.cell = cell;
      // With null bounds the template keeps its current bounds and only the cell changes.
      if (bounds != null) {
        setBounds(bounds);
      }
      // The whole subtree is marked invalid first, so validate() lays out the children for the new
      // cell even when the bounds stayed the same.
      invalidateTree();
      validate();
    }
  }


  /* (non-Javadoc)
   * @see de.evbenia.core.ui.treetable.view.ICellTemplate#setTable(de.evbenia.core.ui.treetable.view.TreeTable)
   */
  @Override
  public void setTable(TreeTable table) {
    this.table = table;
  }

  /* (non-Javadoc)
   * @see de.evbenia.core.ui.treetable.view.ICellTemplate#getRootPane()
   */
  @Override
  public RootPane getRootPane() {
    // Without a table there is no root pane, and openToolTipMenu() then does nothing.
    return table == null ? null : table.getRootPane();
  }



  /* (non-Javadoc)
   * @see de.evbenia.core.ui.treetable.view.ICellTemplate#isEnterExitEnabled()
   */
  @Override
  public boolean isEnterExitEnabled() {
	  return table != null && table.enterExitEnabled;
  }

  /* (non-Javadoc)
   * @see de.evbenia.core.ui.treetable.view.ICellTemplate#setDynamicHeight(boolean)
   */
  @Override
  public void setDynamicHeight(boolean multiline) {
    // not needed in base template, as this template does not implement columns with dynamic height.
  }


  /* (non-Javadoc)
   * @see de.evbenia.core.ui.treetable.view.ICellTemplate#layoutDynamicContent()
   */
  @Override
  public void layoutDynamicContent() {
    invalidateTree();
    validate();
  }


  @Override
  public boolean isInMenuShowupArea(Point pt) {
    // The copy leaves bounds unchanged. For x 100 and width 200 the area starts at x 270 and is 30
    // wide; a cell narrower than 30 gets an area reaching left of the cell.
    Rectangle rect = bounds.getCopy();
    rect.x += rect.width - ICONBAR_SHOWUP_WIDTH;
    rect.width = ICONBAR_SHOWUP_WIDTH;
    return rect.contains(pt);
  }


  /* (non-Javadoc)
   * @see de.evbenia.core.ui.treetable.view.ICellTemplate#focusGained()
   */
  @Override
  public void focusGained() {

  }


  /* (non-Javadoc)
   * @see de.evbenia.core.ui.treetable.view.ICellTemplate#focusLost()
   */
  @Override
  public void focusLost() {

  }


  /* (non-Javadoc)
   * @see de.evbenia.core.ui.treetable.view.ICellTemplate#elementSelected()
   */
  @Override
  public void elementSelected() {

  }


  /* (non-Javadoc)
   * @see de.evbenia.core.ui.treetable.view.ICellTemplate#canDrag()
   */
  @Override
  public boolean canDrag() {
    return true;
  }

  /* (non-Javadoc)
   * @see de.evbenia.core.ui.treetable.view.ICellTemplate#openToolTipMenu(
   * de.evbenia.core.logging.II18nMsg, de.evbenia.core.graphics.Point, de.evbenia.core.ui.figures.Figure)
   */
  @Override
  public void openToolTipMenu(II18nMsg key, Point pos, Figure target) {
    RootPane root = getRootPane();
    if (key != null && root != null) {
      // The pos argument is replaced: the tooltip goes to the target's location relative to its
      // parent's origin, moved by getTooltipOffset(). The target and its parent must not be null
      // here.
      pos = target.bounds.getLocation().translate(-target.parent.bounds.x, -target.parent.bounds.y).translate(getTooltipOffset());
      translateToRoot(pos);
      TooltipPopupFigure tt = root.getOrCreateToolTipFigure();
      tt.closeOnMove = false;
      tt.open(key, pos, target);
    }
  }

  /**
   * This can be overwritten in derived classes to change the showup location of
   * the tooltip. The default is an empty offset.
   *
   * @return The offset as {@link Dimension}.
   */
  protected Dimension getTooltipOffset() {
    return new Dimension();
  }

}
