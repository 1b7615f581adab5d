package de.evbenia.core.ui.figures.popups;

import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.graphics.Point;
import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.logging.II18nMsg;
import de.evbenia.core.ui.IImageNames;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.figures.Label;
import de.evbenia.core.ui.system.EventDispatcher;
import de.evbenia.core.ui.system.events.MouseEvent;
import de.evbenia.core.ui.system.events.MouseListener;
import de.evbenia.core.ui.system.ui.Graphics;
import de.evbenia.core.ui.workbench.view.ITransientPopup;

import java.util.Collection;

/**
 * This class shows a message as a {@link PopupFigure} that is correctly placed within a {@link RootPane}.
 * Once shown, this popup should be removed using {@link #release()}. Alternatively, this popup disappears
 * when the mouse moves over, leaves or presses on the owning figure, see {@link #closeOnMove} and {@link #handleExit()}.
 * Please refer to {@link #open(II18nMsg, Point, Figure)}.
 * 
 * 
 */
public class TooltipPopupFigure extends PopupFigure implements ITransientPopup,
      IImageNames {
   
   /**
    * &quot;Canvas&quot; for the tooltip figure.
    */
   private Label label;

   /**
    * Reference that points to the figure we used this tooltip for.
    */
   private Figure captured;
   
   /**
    * Set this popup to disappear when the mouse moves over its owning figure.
    */
   public boolean closeOnMove = true;
   
   /**
    * Creates a new tooltip popup figure.
    */
   public TooltipPopupFigure() {
      bgColor = TOOLTIP_BACKGROUND;
      opaque = true;
      // The label is the only child and holds the message.
      add(label = new Label());
      
      hookListeners();
   }
   
   /**
    * Open this tooltip showing the message <code>msg</code>.
    * 
    * @param msg
    *           message to show
    * @param location
    *           top-left corner of this figure
    * @param respondingFigure
    *           this figure is captured until mouse enter this one. Prefer
    *           a listener and {@link #release()}
    */
   public void open(II18nMsg msg, Point location, Figure respondingFigure) {
      // Reopening for the figure that has already received a mouse move does nothing.
      // respondingFigure must not be null.
      if(captured == respondingFigure) return;

      // Scales below 1.0 are raised to 1.0, so the tooltip is never drawn smaller than normal.
      setScale(Math.max(1.0, respondingFigure.getScale())); // scale at least 1.0
      label.setMsg(msg);

      setLocation(location);
      
      // add exit listener
      addExitListener(respondingFigure);
      // Clearing captured makes the next mouse move on the owner count as the first one.
      captured = null;
      
      addToRoot(respondingFigure);
      show();
   }
   
   /**
    * Release this tooltip described above. Internally this tooltip performs
    * {@link #close()}.
    */
   public void release() {
      handleExit();
   }
   
	@Override
	public Figure getRespondingFigure(Point loc, int evType, Collection<Figure> ignoredFigures) {
		// we do not accept these mouse events
      if(evType != EventDispatcher.PRESSED && evType != EventDispatcher.MOVED
            && evType != EventDispatcher.DRAGGED && evType != EventDispatcher.DOUBLECLICKED)
         return super.getRespondingFigure(loc, evType, ignoredFigures);
      return null;
	}
   
   @Override
   protected void layout() {
      super.layout();
      // The label sits 5 pixels in on each side; a 80x14 label gives a 90x24 tooltip.
      label.setBounds(5, 5, label.getPreferredSize());
   }
   
   @Override
   public Dimension getPreferredSize(int wHint, int hHint) {
      return label.getPreferredSize().expand(10, 10);
   }
   
   @Override
   protected void paintForeground(Graphics g) {
      g.pushState();
      g.setForeground(TOOLTIP_BORDER_COLOR);
      // A single one-pixel frame inside the bounds replaces the shadow rings of the base class.
      Rectangle bnds = bounds.getCopy();
      bnds.width--;
      bnds.height--;
      g.drawRectangle(bnds);
      g.popState();
   }
   
   /**
    * {@link #newOwner} help to filter bugs where old owners still remain and
    * our {@link #exitListener} does not correctly hide this tooltip figure.
    */
   private Figure newOwner;
   
   /**
    * Mouse listener that informs about the mouse leaving the former owner to
    * hide this tooltip figure.
    */
   private ExitListener exitListener;
   
   /**
    * Add a new exit listener to the specified figure, unless one is already registered for it.
    * 
    * @param newOwner figure to listen to
    */
   private void addExitListener(Figure newOwner) {
      // Updated on every open; a listener attached to an earlier figure is moved to the new one.
      this.newOwner = newOwner;
      if(null != exitListener && exitListener.owner != newOwner){
         exitListener.remove();
         exitListener = null;
      }
      if(null == exitListener){
      	exitListener = new ExitListener(newOwner);
      }
   }
   
   /**
    * Add all necessary listeners.
    */
   private void hookListeners() {
      // Take care, that this popup is always closed, no matter if its our focus component or not
      addMouseListener(new MouseListener() {
         @Override
         public void mouseExited(MouseEvent me){
            handleExit();
         }
      });
   }
   
   /**
    * Close this tooltip figure and remove the exit listener, too.
    */
   protected void handleExit() {
   	// remove listener
   	if(null != exitListener)
   		exitListener.remove();
   	
      // call close(), forget last captured figure and drop reference
      close();
      captured = null;
      exitListener = null;
      // Reset so that the next open closes on the first move by default.
      closeOnMove = true;
   }
   
   /**
    * Simple implementation to react from different location independent {@link MouseEvent}s.
    * Register and remove instances based on your figure dependent requirements.
    * 
    *
    */
   class ExitListener extends MouseListener {
   	
   	/** Currently listening to this figure. */
   	private final Figure owner;

      /**
       * Creates an auto remove listener for the specified origin of this popup.
       * 
       * @param owner figure to listen to
       */
      public ExitListener(Figure owner) {
      	this.owner = owner;
         // Creating the listener attaches it to the figure immediately.
         owner.addMouseListener(this);
      }
      
      @Override
      public void mousePressed(MouseEvent me){ handleExit(); }

      @Override
      public void mouseMoved(MouseEvent me) {
         // Only the first move after open can close the tooltip; afterwards captured equals
         // newOwner. close() leaves the listener attached.
         if(captured != newOwner) {
            captured = newOwner;
            if(closeOnMove) close();
         }
      }

      @Override
      public void mouseExited(MouseEvent me){ handleExit(); }
      
      /**
       * Removes this listener from its {@link #owner}.
       */
      public void remove() {
      	owner.removeMouseListener(this);
      }
   }
}
