package de.evbenia.core.ui.menu.view;

import de.evbenia.core.activities.MenuElementContainer;
import de.evbenia.core.graphics.Insets;
import de.evbenia.core.graphics.Point;
import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.jobs.ExecutionEngine;
import de.evbenia.core.jobs.Task;
import de.evbenia.core.ui.IImageNames;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.system.events.MouseEvent;
import de.evbenia.core.ui.system.events.MouseListener;

/**
 * Extension of the figure class with integrated context menu. It can be assigned
 * with an arbitrary context menu bar. In connection with this menubar the
 * contextMenuEntered, contextMenuSelected and contextMenuClosed methods are
 * called.
 */
public abstract class FigureWithContextMenu extends Figure implements IFigureWithContextMenu, IImageNames
{
  /**list of activities to show*/
  protected MenuElementContainer activities;
  /**open the menu on mouse hover instead of on mouse enter*/
  protected boolean atHover;
  /**the menu shown by this figure*/
  protected ContextMenu menu;
  /**no reentrance*/
  private boolean opening;

  public FigureWithContextMenu()
  {
    hookListeners();
  }

  public Insets getContextMenuCellMargins(){return null;}

  /**
   * Created lazily and reused until dispose.
   */
  protected ContextMenu getContextMenu(){
    if(menu == null) menu = new ContextMenu();
    return menu;
  }

  protected boolean isContextMenuOpen()
  {
    // The menu counts as open only when it is showing and has non-empty bounds.
    if(menu !=null && menu.isShowing() && !menu.bounds.isEmpty()) return true;
    return false;
  }

  protected void openContextMenu()
  {
    if(activities==null || activities.isEmpty()) return;

    final ContextMenu menu = getContextMenu();
    // Opening is queued only while the menu is hidden, and it runs later as a task.
    if(menu.isHidden()){
      ExecutionEngine.execute(new Task(){
        public void execute(){
          openContextMenu(menu);
        }
      });
    }
  }

  protected void openContextMenu(ContextMenu menu)
  {
    // The flag is tested and set under the lock, so a concurrent caller returns without opening.
    // The finally block clears it, so an exception cannot block later opens.
    synchronized (this){
      if(opening) return;
      opening = true;
    }

    try{
      makeActive(true);
      // A menu still owned by another figure is closed before it is reused.
      if(menu.owner != null && menu.owner!=this) menu.close();

      // The copy keeps this figure's bounds unchanged while translating to root coordinates.
      Rectangle rect = bounds.getCopy();
      translateToRoot(rect);
      menu.open(this, activities, rect);
    }finally{
      opening = false;
    }
  }

  /**
   * After dispose, the next getContextMenu call creates a fresh menu.
   */
  public void dispose(){
    if(menu!=null) menu.dispose();
    menu = null;
  }

  /**
   * Subclass hook called if this figure becomes active or inactive depending
   * on the parameter value.
   * @param active true if this figure became active
   */
  protected void makeActive(boolean active){}

  public void contextMenuEntered()  {}
  public void contextMenuSelected() {}
  public void contextMenuClosed()   {makeActive(false);}

  public void refresh(MenuElementContainer elements)
  {
    activities = elements;
    // A null or empty list is stored, and openContextMenu then refuses to open.
    if(activities == null || activities.isEmpty()) return;

    menu = getContextMenu();
    menu.owner = this;
    menu.activityList = activities;
    menu.preparePopup();
  }

  //mouse handling stuff

  boolean doOpen = false;
  private void hookListeners()
  {
    addMouseListener(new MouseListener(){
      public void mousePressed(MouseEvent me) {
        if(me.button != 1) return;
        doHandleMousePressed();
      }
      // Releasing any button other than 1 is handled like entering the figure.
      public void mouseReleased(MouseEvent me) {
        if(me.button == 1) {
          doHandleMouseReleased(me.shift, me.ctrl, me.alt);
        }else doHandleMouseEntered();
      }
      public void mouseHover(MouseEvent me){if(atHover) openContextMenu();}
      public void mouseEntered(MouseEvent me){
        if(me.button>1) return;
        doHandleMouseEntered();
      }
      public void mouseExited(MouseEvent me){
        if(me.button>1) return;
        doHandleMouseExit(me);
      }
    });
  }

  protected void doHandleMousePressed(){
    openContextMenu();
  }

  protected void doHandleMouseReleased(boolean shift, boolean ctrl, boolean alt){}

  protected void doHandleMouseEntered()
  {
    // In hover mode, mouseHover opens the menu instead.
    if(atHover) return;

    final ContextMenu menu = getContextMenu();
    // If the menu is already showing, it opens at once. Otherwise it opens after 1000 ms, unless
    // an exit cleared doOpen in the meantime.
    if(shallOpenImmediately(menu)){
      openContextMenu();
    }else{
      doOpen = true;
      ExecutionEngine.schedule(new Task(){
        public void execute() {
          if(doOpen) openContextMenu();
        }
      }, 1000L);
    }
  }

  protected boolean shallOpenImmediately(ContextMenu menu){
    return menu.isShowing();
  }

  protected void doHandleMouseExit(MouseEvent me)
  {
    // Moving onto an own child, e.g. the label a hover targets, does not leave this figure.
    if(me.reference != null && me.reference.parent == this) return;
    // Cancels any pending delayed open.
    doOpen = false;
    if(activities==null||activities.isEmpty()) return;

    Point loc = me.getLocation();
    final ContextMenu menu = getContextMenu();
    translateToRoot(loc);

    // The location is compared in root coordinates, so moving into the menu keeps it open.
    if(!menu.bounds.contains(loc)) menu.close();
  }
}
