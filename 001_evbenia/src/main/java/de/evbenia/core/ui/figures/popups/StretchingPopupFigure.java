package de.evbenia.core.ui.figures.popups;

import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.graphics.Point;
import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.logging.II18nMsg;
import de.evbenia.core.ui.animation.StretchAnimation;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.system.events.MouseEvent;
import de.evbenia.core.ui.system.events.MouseListener;
import de.evbenia.core.ui.system.ui.Cursor;
import de.evbenia.core.ui.workbench.view.RootPane;

import java.util.HashSet;
import java.util.Set;

/**
 * This class provides a helper popup menu-like view that can have several menu entries. Client can add their own
 * icon and menu title, similar to the {@link Menu} approach. However this popup menu supports a 'stretching' animation
 * that can be used to customize appearance.
 * 
 */
abstract public class StretchingPopupFigure extends PopupFigure {
	
	/**
	 * Debug flag, disabled.
	 */
	protected final boolean DEBUG = false;

	/**
	 * {@link ISelectionListener} that is notified whenever a menu item is selected in this popup.
	 */
	private Set<ISelectionListener> selectionListeners;
	
	/** Automatic spacing between two menu entries. */
	protected int spacing;
	
	/**
	 * Direction for animation.
	 * 
	 * @see StretchAnimation#setDirection(int)
	 */
	public int direction;
	
	/** Animation controlling the stretching. */
	protected StretchAnimation animation;
	
	/** <code>true</code> when menu content was already created with {@link #createContent()}. */
	private boolean prepared;
   
   /** <code>true</code> when event listeners have been added successfully. */
   private boolean initialized;
   
   /**
    * Reference bounds, usually menu entry that triggered opening of this popup.
    */
   protected Rectangle refBounds;

   /**
    * Override this method to create all necessary popup menu contents. Executed exactly once during
    * {@link #preparePopup()}.<br>
    * Refer to {@link #addMenuEntry(Figure, Object, II18nMsg)} when adding content to your popup menu.
    */
   protected void createContent() { /* do nothing */ };
   
   /**
    * Allows the client to add new menu entries to the dropdown popup. One can add a figure <code>entry</code>
    * and a second localizable message <code>txt2Display</code>.
    * @param entry will be shown in a menu entries figure, if it stays unchanged it should be bigger than
    * <code>txt2Display</code>, however size should change due to hovering above it (see {@link Button}.
    * @param returnValue object passed to the {@link ISelectionListener}s when this entry is selected
    * @param txt2Display will be shown using a <code>Tooltip</code>.
    */
   public void addMenuEntry(Figure entry, Object returnValue, II18nMsg txt2Display) {
      // The entry's size is taken from the wrapped figure's preferred size when the wrapper is
      // constructed.
      LabeledEntry labeledEntry = new LabeledEntry(entry, returnValue, txt2Display);
      labeledEntry.setCursor(Cursor.HAND);
      add(labeledEntry);
   }
   
   /**
    * Return the height of the first entry plus {@link #spacing}.
    * @return entry height, <code>0</code> when no menu entry is defined.
    */
   public int getEntryHeight() {
      // Only the first child is measured, so all entries are assumed to have the same height. The
      // result is 0 when the first child is not a LabeledEntry.
      if(!children.isEmpty() && children.get(0) instanceof LabeledEntry)
         return children.get(0).bounds.height + spacing;
      return 0;
   }

	/**
	 * Forwarded to owning figure.
	 */
   @Override
	public RootPane getRootPane() {
		// The root pane comes from the owner, not the parent, so it is null until openPopup has
		// set an owner. Until then show() returns early.
		return owner != null ? owner.getRootPane() : null;
	}
	
	/**
    * Flow all menu entries from left to right, resp. from top to bottom with regard to the current
    * {@link #direction}.
	 */
   @Override
   protected void layout() {
	   // Entries start one spacing in from the top-left corner, the same inset used by
	   // calculateSize.
	   Point pt = new Point(spacing, spacing);
      for(Figure entry : children) {
         // Layout stops at the first null child; later children are not positioned.
         if(entry == null) break;
         entry.setLocation(pt);
         // horizontal direction bits
         if((direction & 0x18) > 0)
        	 pt.x += entry.bounds.width + spacing;
         else
        	 pt.y += entry.bounds.height + spacing;
      }
   }

   /**
    * This routine calculates the dimension of all popup entries combined (depending on {@link #direction}.<br>
    * It can be used to determine the overall size of the popup menu regardless of the current {@link #animation}
    * status).
    */
   protected void calculateSize() {
      // With horizontal flow, spacing 2 and entries of 20x10 and 30x12, the width is 2+22+32 = 56
      // and the height is max(10, 12) + 4 = 16. This matches layout, which places the entries at
      // x=2 and x=24.
      Dimension size = new Dimension(spacing, spacing);
      for(Figure entry : children) {
         if(entry == null) break;
         Rectangle bnds = entry.bounds;
         
         // horizontal direction bits
         if((direction & 0x18) > 0) {
            size.width += bnds.width + spacing;
            size.height = Math.max(size.height, bnds.height + 2 * spacing);

         }
         else {
            size.width = Math.max(size.width, bnds.width + 2 * spacing);
            size.height += bnds.height + spacing;
         }
      }
      // The full size goes to the animation, not to this figure, whose size preparePopup has set
      // to zero. The animation must already exist; openPopup creates it first.
      animation.setFullSize(size);
   }
   
   /**
    * Open the popup using this figure as the <code>owner</code> figure. This routine also provides the reference
    * <code>refBounds</code> to calculate the animation (where popup shows up).<br>
    * Prefer {@link StretchingPopupFigure#show()} to manually show up this popup.
    * @param owner owning figure (will be used to determine {@link RootPane} where the popup will be placed.
    * @param refBounds reference bounds, popup will show up accordingly.
    */
   public void openPopup(Figure owner, Rectangle refBounds) {
      // A null owner leaves every field untouched.
      if(owner == null) return; // nothing to show without an owner
      
      this.owner = owner;
      this.refBounds = refBounds;
   	// One animation is created per popup and reused on every reopen.
   	if(animation == null)
    		animation = new StretchAnimation(this);
      
      // Content must exist before calculateSize measures the children, and the zero size it sets
      // is the starting point of the opening animation.
      preparePopup();
      calculateSize();
      
      // prepare animation
      animation.setDirection(direction);
      animation.setRefBounds(refBounds);
      
      // show this popup and startAnimation animation
      show();
      animation.startAnimation(true);
   }

   /**
    * This routine calls {@link #createContent()} (just once) to prepare the menu content and resets the popup size
    * to zero.
    */
   protected void preparePopup() {
      // createContent runs on the first prepare only; later opens reuse the same entries. The size
      // reset happens on every call.
      if(!prepared) {
         prepared = true;
         createContent();
      }
      setSize(0, 0);
   }
	
	/**
	 * <code>Show</code> is overridden to add necessary event listeners once.
	 */
   @Override
   public void show() {
   	RootPane root = getRootPane();
   	// Without a root pane the listeners are not hooked and initialized stays false, so a later
   	// show() tries again.
   	if(root == null) return;
   	
   	// The mouse listener is hooked only once, so reopening does not stack extra listeners.
   	if(!initialized) {
   		initialized = true;
   		hookListeners();
   	}
      
      super.show();
   }
	
	/**
	 * <i>Default implementation of this method is empty</i>. When the menu reaches it full size, i.e. all entries are completely visible
	 * the animation calls this method. You can use it to refresh animation, e.g. make it playing an endless loop.
	 */
   public void fullyExpanded() { /* does nothing by default */ }
	
	/**
	 * Depending on the current {@link #animation}, the popup is just {@link #hide()} or closes with an animation (see {@link #animation}).
	 */
   @Override
	public void close() {
      // Without an animation the popup is removed at once.
      if(animation != null)
      	animation.startAnimation(false);
      else
      	hide(); // we are done here
      // Every close drops all selection listeners, so clients must register again after reopening.
      if(selectionListeners != null)
      	selectionListeners.clear();
	}
	
	// check if we need to hide ourself
	private void hide(Point loc) {
	   // The location must be in the same coordinates as bounds, which are relative to the parent.
	   if(!bounds.contains(loc)) close();
	}

   /**
    * Returns <code>true</code> unless the popup is showing and {@link StretchAnimation#animOpen} (see {@link #animation})
    * is <code>true</code> (even though the animation still might be running)
    * @return if popup is hiding right now
    */
	public boolean isHidden() {
	   // The popup counts as hidden unless it is showing and the animation's open flag is set,
	   // which can be true while the animation is still running.
	   if(isShowing() && (animation != null && animation.animOpen)) return false;
	   return true;
	}

   /**
    * This routine hooks a mouse listener to this popup that closes it when the mouse leaves its bounds.
    */
	protected void hookListeners() {
		addMouseListener(new MouseListener() {
			@Override
			public void mouseExited(MouseEvent me) { hide(me.getLocation()); }
		});
	}

	/**
    * Callback interface that is used to receive a message when one of the entries was selected.
	 *
	 */
	public static interface ISelectionListener {
		/**
		 * Whenever a menu entry is selected this callback is notified.<br>
		 * Beware: You should not add or remove menu entries while drawing the owning figure, just perform operations like these temporally decoupled, e.g. using an asynchronous call...
		 * @param returnObject optional object that was transfered through the appropriate <code>LabeledEntry</code> like {@link StretchingPopupFigure#addMenuEntry(Figure, Object, II18nMsg)}
		 */
		public void selected(Object returnObject);
	}
	
	/**
    * Client code should register their {@link ISelectionListener} using this method, they
    * will be notified through the {@link ISelectionListener#selected(Object)} method.
	 * @param listener listener to register
	 */
	public void addSelectionListener(ISelectionListener listener) {
      // The set is created lazily. A listener added twice is notified only once, and the order of
      // notification is unspecified.
      if(selectionListeners == null) selectionListeners = new HashSet<ISelectionListener>();
      selectionListeners.add(listener);
	}
	
   private void fireSelected(Object obj) {
      if(selectionListeners != null) {
         // Listeners must not add or remove selection listeners from within selected(), because
         // the set is being iterated here.
         for(ISelectionListener listener : selectionListeners)
         	listener.selected(obj);
      }
   }
   
   /**
    * Menu entries that create the entries of our popup menu. They consist of a {@link Label} or any other figure and
    * a optional {@link II18nMsg} that can be converted into a tooltip-like description.
    * 
    *
    */
   public class LabeledEntry extends Figure {
      
      /**
       * Optional user data that will be send to this {@link StretchingPopupFigure}'s 
       * {@link ISelectionListener}s.
       */
      private final Object data;
      
      /** Optional localized mouse-over description for this labeled entry. */
      public II18nMsg description;

      /**
       * Creates a new instance for the client to add when implementing {@link StretchingPopupFigure#createContent()}.
       * @param labelFigure label to be shown
       * @param returnKey optional return key to be included in the {@link ISelectionListener} event
       * @param description textual describtion related to this entry
       */
      public LabeledEntry(Figure labelFigure, Object returnKey, II18nMsg description) {
         this(labelFigure, returnKey);
         this.description = description;
      }
      
      /**
       * Creates a new instance for the client to add when implementing {@link StretchingPopupFigure#createContent()}.
       * @param labelFigure figure to be shown
       * @param returnKey optional return key to be included in the {@link ISelectionListener} event
       */
      public LabeledEntry(Figure labelFigure, Object returnKey) {
         // The return key is fixed for the lifetime of the entry.
         data = returnKey;
         add(labelFigure);
         // The entry keeps this size even if the label's preferred size changes later.
         setSize(labelFigure.getPreferredSize());

      	hookListeners();
      }
      
      private void hookListeners() {
      	addMouseListener(new MouseListener() {
				@Override
				public void mousePressed(MouseEvent me) {
					// Listeners are notified before the popup starts closing. Without an animation
					// the popup stays open after a selection.
					StretchingPopupFigure.this.fireSelected(data);
					me.consume();
					
					// if we have an animation, close the popup with the reverse animation
					if(StretchingPopupFigure.this.animation != null) StretchingPopupFigure.this.animation.startAnimation(false);
				}
				@Override
				public void mouseHover(MouseEvent me) {
               if(description != null){
                  // The tooltip is anchored at the entry's bottom edge.
                  openToolTipMenu(description, LabeledEntry.this.bounds.getBottom(), LabeledEntry.this);
               }
				}
				
				@Override
				public void mouseExited(MouseEvent me) {
					Point loc = me.getLocation();
					// Converts the location into the parent's coordinates, the space in which this
					// popup's bounds are expressed, before the containment test.
					StretchingPopupFigure.this.translateToParent(loc);

					StretchingPopupFigure.this.hide(loc);
				}
			});
      }
   }
}
