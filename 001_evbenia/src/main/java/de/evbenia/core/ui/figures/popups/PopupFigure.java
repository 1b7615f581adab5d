package de.evbenia.core.ui.figures.popups;

import de.evbenia.core.constants.RGB;
import de.evbenia.core.graphics.Point;
import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.system.ui.Graphics;
import de.evbenia.core.ui.viewport.ScaledFigure;
import de.evbenia.core.ui.workbench.view.RootPane;

/**
 * A base class is for popups, i.e. transient figures that are placed within the <code>RootPane</code> of your application.
 * Motivation for this class comes from the fact that popups have special layouting/positioning requirements compared
 * to 'regular' figures. This class can also be used for real background popups (called 'regular popups') but clients
 * can also implement their own code.
 *
 */
public class PopupFigure extends ScaledFigure {
   
   /**
    * Default color for popup border.
    */
   protected RGB borderColor = new RGB(151, 151, 151);
   
   /**
    * Transparency values for popup border.
    */
   protected int[] borderTransparency = new int[] {255, 105, 100, 50, 35, 25, 15, 8, 3};
   
   /**
    * Figure that owns this popup, i.e. the figure that created the popup.
    */
   public Figure owner;
   
   /**
    * <code>true</code> whenever the popup position should be calculated with regard to the current view port.
    */
   public boolean isViewDependent;
   
   /**
    * Default constructor. Calculates {@link #borderWidth} from {@link #borderTransparency} array.
    */
   public PopupFigure() {
      super();
      
      // One shadow ring is drawn per transparency entry, each one pixel further out, so the
      // default nine entries give a border width of 9. This is computed once here, so a later
      // replacement of borderTransparency does not change borderWidth.
      borderWidth = borderTransparency.length;
   }
   
   /**
    * Adds this popup to the root pane (if any) and resizes it, i.e. the required dimensions are recalculated
    * as well as all bounds are validated and the display is updated.
    */
   public void show() {
      // Without a root pane the popup is neither added nor resized, so calling show() early has no
      // effect.
      RootPane root = getRootPane();
      if(null != root){
       root.add(this);
       // Sizing runs after the popup has been added, so its bounds are fitted into the pane it now
       // belongs to.
       resize();
      }
   }
   
	/**
	 * Convenience method to add the popup to the owners {@link RootPane}.
	 * @param owner new owning figure
	 */
	protected void addToRoot(Figure owner) {
		// The owner is stored even when it is null or has no root pane; in that case nothing is
		// added.
		this.owner = owner;

	   // add popup as last child in the surrounding RootPane
		RootPane root = owner != null ? owner.getRootPane() : null;
		if(null != root)
			root.add(this);
	}

	/**
	 * Resize this popup to its current preferred size. Prefer using {@link #show()} to have all bounds updated.
	 */
   protected void resize() {
		// activate necessary flags to recalculate size and position
      Rectangle bnds = bounds.getCopy().setSize(getPreferredSize());
		// The tree is invalidated before the new bounds are applied, so the layout is recomputed
		// for the new size.
		invalidateTree();

		// fit into the displays border
		fitIntoPane(bnds);
		// The current location is kept and only the size is replaced by the preferred size, unless
		// fitIntoPane moves or shrinks it.
		setBounds(bnds);
		
		// final layout for this popup...
		revalidateAndPaint();
	}
   
   /**
    * Forwarding to {@link #hide()}.
    */
   public void close() { hide(); }
   
   /**
    * Removes this figure from its parent, if it has one.
    */
   public void hide() {
	   // Hiding an unparented popup does nothing, so hide() may be called repeatedly.
	   Figure parentFigure = parent;
      if(null != parentFigure)
      	parentFigure.remove(this);
   }
   
   /**
    * <i>Default implementation always returns <code>false</code></i><br>
    * Return <code>true</code> whenever this popup should be closed.
    * @param loc mouse location, in absolute coordinates
    * @return <code>true</code> whenever this popup should be closed.
    */
   public boolean shouldClose(Point loc) { return false; }

   /**
    * Draw a shadow border around the figure.
    */
   protected void paintForeground(Graphics g) {
      // The color and alpha changes made here are undone by popState below.
      g.pushState();
      g.setForeground(borderColor);
      Rectangle bnds = bounds.getCopy();
      // Shrinking by one keeps the innermost ring's right and bottom edges inside the bounds.
      bnds.width--;
      bnds.height--;
      for(int i = 0; i < borderTransparency.length; ++i){
         g.setAlpha(borderTransparency[i]);
         // Ring i lies i pixels outside the bounds with a corner arc of 2*i. For example, ring 3
         // is drawn at alpha 50, three pixels out, with arc 6; ring 0 is opaque with square
         // corners.
         g.drawRoundRectangle(bnds, 2 * i, 2 * i);
         bnds.expand(1, 1);
      }
      g.popState();
   }

   /**
    * Special listener to get informed when a {@link PopupFigure} is closed.
    *
    */
   public static interface IHideListener {
      
      /**
       * Called when a {@link PopupFigure} is closed.
       */
      public void popupClosed();
   }
}
