package de.evbenia.core.ui.menu.view;

import de.evbenia.core.activities.MenuElement;
import de.evbenia.core.activities.MenuElementContainer;
import de.evbenia.core.activities.SubMenuCommand;
import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.graphics.Point;
import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.ui.IImageNames;
import de.evbenia.core.ui.ImageAdapter;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.figures.popups.StretchingPopupFigure;
import de.evbenia.core.ui.menu.view.templates.ActivityCellTemplate;
import de.evbenia.core.ui.system.EventDispatcher;
import de.evbenia.core.ui.system.events.KeyEvent;
import de.evbenia.core.ui.system.events.KeyListener;
import de.evbenia.core.ui.treetable.control.FlatDataConnector;
import de.evbenia.core.ui.treetable.control.TreeCell;
import de.evbenia.core.ui.treetable.control.TreeColumn;
import de.evbenia.core.ui.treetable.view.ICellTemplate;
import de.evbenia.core.ui.treetable.view.TreeTable;
import de.evbenia.core.ui.treetable.view.templates.factories.DefaultCellTemplateFactory;
import de.evbenia.core.ui.treetable.view.templates.factories.PopupListCellTemplateFactory;
import de.evbenia.core.ui.workbench.view.RootPane;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * {@link PopupListFigure} is a common base class for generic popup menus supporting
 * mouse hovering and key control as well as hierarchical layout of submenus.
 */
public class PopupListFigure extends StretchingPopupFigure implements IImageNames {
 
 /**
  * Upper bound on popup width, applied even over refWidth.
  */
 private static final int MAX_WIDTH = 400;
 
 /**
  * Registered sub-menus count as inside this popup for shouldClose() and are hidden with it.
  */
 protected Set<PopupListFigure> subMenus = new HashSet<PopupListFigure>();
 
 /** The content list displayed by this popup figure. */
 public TreeTable list;
 
 /** Flag indicating whether the owner's mouse capture shall be released when the size is calculated. */
 public boolean shallReleaseCapture = true;
 
 /**
  * An optional reference width, being evaluated by the size calculation 
  * algorithms in order to link the left bottom corner of the popup to
  * the corresponding corner of a preceding figure (otherwise the right 
  * bottom corner of this popup would be linked to the right bottom corner
  * of the given reference bounds).
  */
 public int refWidth;
 
 /**
  * An optional reference element, being used for aligning a subsequent sub-menu 
  * properly along an element of this menu.
  */
 public MenuElement refElement;
 
 
 public void registerSubMenu(PopupListFigure menu) {
  subMenus.add(menu); }
 
 
 /**
  * The (default) activity list to be displayed. 
  * If additional activities have to be applied as well, use the {@link #open(Figure, MenuElementContainer, Rectangle)}
  * version providing a custom list.
  */
 public MenuElementContainer activityList;
 
 
 /**
  * Returns the common prototype activity of the activities displayed by this menu or <code>null</code> 
  * if no such activity is available.
  */
 public MenuElement getCommonPrototypeActivity() {
  
  // The common prototype is the first displayed element.
  if (activityList == null || !activityList.hasCommonPrototype) return null;
  else return connector.getFirstElement();
 }


 /** 
  * The connector defining what to display on screen. This connector
  * is created by {@link #getConnector()}, which can be overridden by
  * subclasses. 
  */
 private FlatDataConnector<MenuElement> connector;
 
 /** 
  * The scrolling amount needed to display the selected (pre-selected) element ideally to the user. 
  */
 protected int scroll;
 
 
 private boolean paneMoved;
 
  
 @Override
 protected void createContent() {
  
  add(list = new TreeTable());
  list.makeSimpleList(false);
  list.enterExitEnabled = true;
  list.dontActivateTable = true;
  list.scrolledCells.smoothScroll = false;
  list.focusTraversable = false;
  list.templateFactory = new PopupListCellTemplateFactory(list, this);
  
  hookUpdateListeners();
  
  ImageAdapter.adaptScrollbars(list.scrolledArea);
  connector = getConnector();
  
  // Direction 5 is the default; it aligns the reference element with refBounds in calculateSize()
  // and adjustSelectedLine().
  if (direction == 0) direction = 5;
 }
 
 
 /**
  * The template for the activity being displayed.
  */
 public ICellTemplate getTemplate(MenuElement activity) {
  
  return new ActivityCellTemplate(this);
 }
 
 
 /**
  * The connector being used for displaying an activity list. Default
  * use shows the value of the label assigned to {@link MenuElement}. 
  */
 protected FlatDataConnector<MenuElement> getConnector() {
  
  return new FlatDataConnector<MenuElement>(null, null, "label") {
   @Override protected TreeColumn getColumn() {
    TreeColumn tc = super.getColumn();
    adaptColumn(tc);
    return tc;
   }
  };
 }
 
 
 /**
  * Subclasses might modify the default column settings here. The default implementation
  * does nothing.
  */
 protected void adaptColumn(TreeColumn tc) {
  //nothing to do
 }
 
 
 /**
  * The default open method using the figure's member field {@link #activityList}.
  */
 public void open(Figure owner, MenuElementContainer activityList, Rectangle bounds) {
  
  this.activityList = activityList;
  openPopup(owner, bounds);
 }
 
 
 @Override
 protected void addToRoot(Figure target) {
  super.addToRoot(target);
 }
 
 
 @Override
 public void preparePopup() {
  super.preparePopup();
  if (connector != null) {
   
   // Without an activityList the previously set elements stay.
   if (activityList != null) connector.setElements(Arrays.asList(activityList.getElements()));
   
   // Later opens reset the template factory and reinitialize so the preselection is redone.
   if (!list.initialized) list.init(connector);
   else { //we already have been initialized, therefore preselect again
    ((DefaultCellTemplateFactory) list.templateFactory).reset();
    list.reInitialize();
    list.scrolledArea.scrollBack();
   }
  }
  
  // preparePopup() runs on every open; the key listener is added only once.
  if (keyListener == null) {
   addKeyListener(keyListener = new KeyListener() { @Override public void keyPressed(KeyEvent ke) {
    handleKeyEvent(ke); }});
  }
  
 }
 
 
 /**
  * Applies the given activity being arbitrarily hovered in sub-classes. Returns <code>false</code> if the selection
  * is ignored because the popup has just been moved.
  */
 public boolean applySelection(MenuElement selected) {
  
  return closeOnSelection(selected);
 }
 
 
 /**
  * Encapsulated part of {@link #applySelection(MenuElement)} which might also be called
  * for non-hover cases, e.g. when simulating a mouse-pressed during a drop operation.
  * Returns <code>false</code> if the selection is ignored.
  */
 protected boolean closeOnSelection(MenuElement selected) {
  
  // After adjustSize() moved the popup under the cursor, exactly one selection is swallowed and
  // the flag is cleared.
  if (paneMoved) {
   paneMoved = false;
   return false;
  }
  
  //submenu-entries must not close the menu!
  if (!(selected instanceof SubMenuCommand)) close();
  return true;
 }
 
 
 @Override
 public boolean shouldClose(Point loc) {
  
  // Each check uses a fresh copy of loc translated into that figure's coordinates. The popup stays
  // open inside itself, any sub-menu or the owner.
  Point pt = new Point(loc); translateToRelative(pt);
  
  if (bounds.contains(pt)) return false; //we are inside the popup
  else {
   for (PopupListFigure sub : subMenus) { 
    pt = new Point(loc); sub.translateToRelative(pt);
    if (sub.bounds.contains(pt)) return false; //we are inside of a sub-menu
   }
  }
  
  // Without an owner any point outside the popup and its sub-menus closes it.
  if (owner == null) return true;
  
  pt = new Point(loc); owner.translateToRelative(pt);
  return !owner.bounds.contains(pt);
 }
 
 
 @Override
 public void hide() {
  
  // Sub-menus are unregistered while hidden; each hides its own sub-menus in turn.
  for (Iterator<PopupListFigure> it = subMenus.iterator(); it.hasNext();) {
   PopupListFigure sub = it.next();
   it.remove();
   sub.hide();
  }
  
  super.hide();
 }
 
 
 @Override
 public boolean isHidden() {
  
  // A list with empty bounds counts as hidden.
  return super.isHidden() || list.bounds.isEmpty();
 }
 
 
 @Override
 public void dispose() {
  
  close();
  
  if (list != null) list.dispose();
  activityList = null;
  super.dispose();
 }
 
 
 @Override
 protected void calculateSize() {
  
  if (connector == null) return;

  if (direction == 5) {
   //we head for the selected activity for determining the direction
   int diff = (refBounds.height - list.templateFactory.getCommonCellHeight()) / 2;
   refBounds.y += diff;
  }
 
  refresh();
  list.scrolledArea.scrollBack();
  
  if (shallReleaseCapture) {
   try {
    
    // A missing owner or event handler is ignored here.
    owner.getEventHandler().releaseCapture();
   } catch (NullPointerException e) {}
  }
  
  animation.setDuration(200);
 }
 
 
 protected void refresh() {
  
  RootPane root = getRootPane();
  // Nothing happens until animation, refBounds and root pane all exist.
  if (animation == null || refBounds == null || root == null) return;
  adjustSize(root);
  
 }
 
 
 private synchronized Rectangle adjustSize(RootPane root) {
  
  Rectangle bnds = refBounds.getCopy();
  if (connector.column != null) connector.column.makeAdaptableColumn();
  Dimension size = list.getPreferredSize();

  // Example: refWidth 0, reference width 120, preferred 180 gives 180; preferred 500 gives 400.
  bnds.width = Math.min(Math.max(refWidth > 0 ? refWidth : bnds.width, size.width), MAX_WIDTH); 
  bnds.height = size.height;
  
  if (connector.column != null) connector.column.setWidth(bnds.width);
  int oldX = bnds.x;

  // A shrunk list gets extra width for the vertical scrollbar.
  if (adjustSelectedLine(bnds)) bnds.width += list.scrolledArea.vert.thickness;
  Rectangle abs = bnds.getCopy(); root.translateToParent(abs);
  EventDispatcher eventHandler = getEventHandler();
  /* we check another scenario in which a menu popup might have been moved within
   * an underlying tree table and the hovered icon is again covered by it */
  paneMoved = eventHandler != null ? abs.contains(eventHandler.getCurrentCursorPosition()) && oldX != bnds.x : false;
  
  size = bnds.getSize(); list.setSize(size);
  animation.setFullSize(size); 
  return bnds;
 }
  
 
 private boolean adjustSelectedLine(Rectangle bnds) {

  boolean shrinked = false;
  
  if (activityList != null && direction == 5) {
 
   int origY = bnds.y;
   // Shifts the popup up so the reference element lines up with refBounds, e.g. refIndex 3 with
   // 20px cells moves y up by 60.
   int pos = activityList.refIndex, upper = pos <= 0 ? 0 : pos * list.templateFactory.getCommonCellHeight();
  
   bnds.y -= upper; int oldY = bnds.y; scroll = 0; 
   if (fitIntoPane(bnds)) {
 
    if (upper != 0) {
     if (oldY < 0) {
     
      // Example: oldY -40 pushed to 0 gives scroll -40 and upper 20.
      scroll = oldY - bnds.y; upper += scroll;
     } else {
     
      upper = origY - bnds.y;
     }
    }
 
    shrinked = true;
   }
  
   animation.setUpper(upper);
  } else {
   
   RootPane root = getRootPane();
   if (root == null) return false;
   // Direction 32 becomes 1 (above) or 4 (below), whichever side has more room, e.g. 300 above and
   // 100 below gives 1. The result persists for later calls.
   if (direction == 32) {
    
    Rectangle pBnds = root.bounds.getCopy();
    int gap1 = refBounds.y - pBnds.y;
    int gap2 = pBnds.bottom() - refBounds.bottom();
    direction = gap1 > gap2 ? 1 : 4;
   }
   
   if (direction == 4) bnds.y += refBounds.height;
   if (direction == 1) {
    
    bnds.y -= bnds.height;
    if (bnds.y < 0) {
     
     // Clipped at the top with the bottom kept, e.g. y -50 and height 200 become height 151.
     bnds.height += bnds.y + 1;
     bnds.y = -1; //make sure, we cannot be hovered during the cursor is placed exactly above this table!
    }
   }
   
   shrinked = fitIntoPane(bnds);
  }
  
  return shrinked;
 }
 
 
 @Override
 public boolean fitIntoPane(Rectangle bnds) {
 
  RootPane pane = getRootPane(); boolean changed = false;
  if (pane != null) {
   
   Rectangle pBnds = pane.bounds.getCopy();
   pBnds.setLocation(0, 0);
   
   if (!pBnds.contains(bnds)) {
   
    // Horizontal overflow stops the owner's capture from being released in calculateSize().
    int intX = bnds.getIntersection(pBnds).width;
    
    if (intX != bnds.width) shallReleaseCapture = false;
    // Moves left by the overflow, e.g. pane width 800, x 700, width 200: intersection 100 gives x
    // 600, never below 0.
    intX = bnds.x - bnds.width + intX;
    bnds.x = Math.max(intX, pBnds.x);
    
    // Vertical shifting only applies to direction 5.
    if (direction == 5) {
     
     int intY = bnds.getIntersection(pBnds).height;
     intY = bnds.y - bnds.height + intY;
     bnds.y = Math.max(intY, pBnds.y);
    }
    
    changed = !pBnds.contains(bnds); //intersection cannot be full if width has been adjusted
    // What still overflows is clipped to the pane, shrunk vertically by 2% of its height. Returns
    // true only then.
    if (changed) bnds.intersect(pBnds.shrink(0, (int) (pBnds.height * .02)));
   }
  }
  
  return changed;
 }
 
 
 @Override
 protected void resize() {}
 
 
 private void hookUpdateListeners() {
  
  list.addSizeUpdatedListener(new TreeTable.ISizeUpdatedListener() {

		@Override
		public void sizeUpdated(int width, int height) {
			// Bounds are recomputed whenever the list reports a new size; they are applied
			// directly only when fully open and not animating.
			erase();
			
			RootPane root = getRootPane(); // Hier wird die Bounds des Popups gesetzt, d.h das Popup wird gezeichnet.
		  if (animation == null || refBounds == null || root == null) return; //it might happen during initialization that the method call hits here though the root pane is not yet known...
			Rectangle bnds = adjustSize(root);
			
			if (!animation.runs() && animation.animOpen) setBounds(bnds);
			
			if (activityList != null) {
				Object refElement = activityList.getRefElement();
				if (refElement != null)
					list.selectElement(refElement, false);
			}			
			
			invalidateTree();
			revalidateAndPaint();
			
		}
  });
  
 }
 
 
 @Override public void fullyExpanded() {
  
  // The scroll from adjustSelectedLine() is applied once expansion is done. Focus is requested so
  // key events reach handleKeyEvent().
  if (scroll != 0) {
   
   list.scrolledArea.scrollBack();
   list.scrolledArea.scroll(0, scroll);
  }
  
  requestFocus();
 }
 
 
 /** The key listener forwarding key events to {@link #handleKeyEvent(KeyEvent)}. */
 private KeyListener keyListener;
 
 
 private void handleKeyEvent(KeyEvent ke) {
  
  if (!isShowing()) return;
 
  switch (ke.code) {
  
  case 33:
  case 34: return; //we don't want to receive these events from the tree table
  
  // Uses return, so the key's character does not go to the type-ahead search.
  case 27: cancelEditing(); return;
  
  case 40:
   // Wraps to the first cell when the focus cannot move further.
   if (!list.selectionManager.moveFocusCell(2)) {

    list.selectionManager.selectFirst();
   }
   return;
  
  case 38:
   // Wraps to the last cell when the focus cannot move further.
   if (!list.selectionManager.moveFocusCell(1)) {

    list.selectionManager.selectLast();
   }
   return;

  case 36:
   list.selectionManager.selectFirst(); 
   return;
   
  case 35:
   list.selectionManager.selectLast(); 
   return;
   
  case 10:
   TreeCell focusCell = list.selectionManager.getFocusCell();
   // Without a focus cell the first one is chosen before activating.
   if (focusCell == null) list.selectionManager.selectFirst();
   focusCell =list.selectionManager.getFocusCell();
   if (focusCell != null) focusCell.template.elementSelected();
   return;
  }
 
  findNextCellStartingWith(ke.character);
 }

 
 private long start;
 
 
 private StringBuilder sb = new StringBuilder();
 
 
 /**
  * Keys typed within 1000 ms build one case-insensitive prefix; a longer pause starts a new one.
  * The local start hides the timestamp field.
  */
 protected void findNextCellStartingWith(char c) {
  
  final int RESET_TIME = 1000;
  long now = new Date().getTime();
  
  if (now - start > RESET_TIME) sb.setLength(0);
  sb.append(c); start = now;
  
  TreeCell start = list.selectionManager.getFocusCell();
  if (start == null) start = list.selectionManager.getFirstCell();
  // The search begins at the focus cell itself, wraps to the first cell and gives up after a full
  // circle.
  TreeCell next = start;
  
  while (next != null && !next.getText().toLowerCase().startsWith(sb.toString().toLowerCase())) {
  
   next = list.selectionManager.getNeighbor(next, 2);
   if (next == null) next = list.selectionManager.getFirstCell();
   if (next == start) return;
  }
  
  list.selectionManager.setFocusCellAndScrollToVisible(next, true);
 }
 
 
 protected void cancelEditing() {
  
  close();
 }
 

}
