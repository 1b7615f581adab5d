/*
 * Shows a popup list as the context menu of an owner figure and reports back to that owner. It
 * picks a cell template for each element: separators and submenus get their own templates, and all
 * other elements use the parent's template. The owner's cell margins are applied to each template.
 * After each layout every activity cell is reset with showIdle. Pointer movement over the menu,
 * applied selections and hiding are passed to the owner, which is cast to IFigureWithContextMenu
 * whenever it is set.
 */
package de.evbenia.core.ui.menu.view;

import de.evbenia.core.activities.MenuElement;
import de.evbenia.core.activities.Separator;
import de.evbenia.core.activities.SubMenuCommand;
import de.evbenia.core.graphics.Insets;
import de.evbenia.core.graphics.Point;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.menu.view.templates.ActivityCellTemplate;
import de.evbenia.core.ui.menu.view.templates.SeparatorTemplate;
import de.evbenia.core.ui.menu.view.templates.SubMenuCellTemplate;
import de.evbenia.core.ui.system.EventDispatcher;
import de.evbenia.core.ui.treetable.control.TreeColumn;
import de.evbenia.core.ui.treetable.control.TreeLine;
import de.evbenia.core.ui.treetable.view.ICellTemplate;

import java.util.Collection;

/**
 * Popup menu shown on demand. The concrete appearance depends on the
 * {@link #getTemplate(de.evbenia.core.activities.MenuElement)} method of the
 * implementation.
 */
public class ContextMenu extends PopupListFigure
{
  /**used for sub menus*/
  private int menuPosition;

  public ContextMenu()
  {
    // Starts at direction 4; calculateSize switches it to 5 for menu position 16.
    direction = 4;
  }

  public void setMenuPosition(int pos)
  {
    menuPosition = pos;
  }

  public ICellTemplate getTemplate(MenuElement element)
  {
    if(element==null) return null;

    // Margins are read once and applied to whichever template is chosen; a null owner or null
    // margins keep the template's own margins.
    Insets margins = owner != null ? ((IFigureWithContextMenu)owner).getContextMenuCellMargins():null;
    if(element instanceof Separator){
      SeparatorTemplate template = new SeparatorTemplate(list);
      if(margins != null) template.margins = margins;
      return template;
    }
    ActivityCellTemplate template = null;
    if(element instanceof SubMenuCommand)
    {
      SubMenuCommand cmd = ((SubMenuCommand)element);
      // The submenu template gets this menu and the command's sub activities.
      template = new SubMenuCellTemplate(this, cmd.getSubActivities());
    }else{
      template = (ActivityCellTemplate)super.getTemplate(element);
    }
    if(template!=null && margins!=null) template.margins = margins;
    return template;
  }

  protected void layout()
  {
    super.layout();
    try{
      // Walks the first column line by line through getSuccessor. A NullPointerException means the
      // list, its manager or its columns are not set up yet, and layout ends without resetting
      // cells.
      TreeColumn column = list.mgr.columns.getFirst();
      TreeLine line = list.mgr.getFirstLine();
      while(line != null){
        ICellTemplate template = line.getCell(column).template;
        if(template instanceof ActivityCellTemplate) ((ActivityCellTemplate)template).showIdle();
        line = line.getSuccessor();
      }
    }catch(NullPointerException e){
      /*menu list not completely set up, nothing to update*/
    }
  }

  protected void calculateSize()
  {
    // For position 16 the reference bounds move right by one icon width, and the direction changes
    // before the parent computes the size.
    if(menuPosition == 16){
      refBounds.x += ICON_SIZE.width;
      direction = 5;
    }
    super.calculateSize();
  }

  public Figure getRespondingFigure(Point loc, int eventType, Collection<Figure> ignoredFigures)
  {
    // Only a move or drag inside this menu's bounds counts as entering. The responding figure is
    // still resolved by the parent.
    if(owner!=null && bounds.contains(loc) && (eventType==EventDispatcher.MOVED||eventType==EventDispatcher.DRAGGED))
      ((IFigureWithContextMenu)owner).contextMenuEntered();

    return super.getRespondingFigure(loc, eventType, ignoredFigures);
  }

  public boolean applySelection(MenuElement selected)
  {
    boolean applied = super.applySelection(selected);
    // The owner is told only when the parent reports that the selection was applied.
    if(owner!=null && applied) ((IFigureWithContextMenu)owner).contextMenuSelected();

    return applied;
  }

  public void hide()
  {
    // The owner is notified before hiding; FigureWithContextMenu responds by calling
    // makeActive(false).
    if(owner!=null) ((IFigureWithContextMenu)owner).contextMenuClosed();

    super.hide();
  }
}
