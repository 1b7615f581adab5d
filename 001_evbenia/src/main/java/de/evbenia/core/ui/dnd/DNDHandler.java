/*
 * Keeps the state of one drag-and-drop gesture in a lazily created shared instance. startDrag
 * stores the source context, an optional fallback handler for drops with no target, and a
 * translucent image of the source. handleDrag moves that image, in a separate window outside all
 * workbench windows or in a popup inside the window under the pointer, and finds the drop target
 * there. handleDrop delivers the drop in a task on the execution engine and notifies the drop
 * listeners.
 */
package de.evbenia.core.ui.dnd;

import de.evbenia.core.activities.ActivityContext;
import de.evbenia.core.constants.RGB;
import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.graphics.Point;
import de.evbenia.core.jobs.ExecutionEngine;
import de.evbenia.core.jobs.Task;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.figures.ImageFigure;
import de.evbenia.core.ui.figures.popups.PopupFigure;
import de.evbenia.core.ui.system.EventDispatcher;
import de.evbenia.core.ui.system.ui.Graphics;
import de.evbenia.core.ui.system.ui.GraphicsImage;
import de.evbenia.core.ui.system.ui.Image;
import de.evbenia.core.ui.workbench.control.WindowKey;
import de.evbenia.core.ui.workbench.control.WindowsManager;
import de.evbenia.core.ui.workbench.view.WorkbenchWindow;

import java.util.HashSet;
import java.util.ListIterator;
import java.util.Set;

public class DNDHandler 
{	
	protected final static RGB WHITE=new RGB(255,255,255);
	public final static WindowKey KEY=new WindowKey("DND_Key");
	private static DNDHandler singleton;
	private ActivityContext sourceCtx;
	private IUnrelateHandler nirvanaDropHandler;

	/**
	 * oldTarget keeps the previously found target so its feedback can be reset when the pointer
	 * leaves it or the drop misses.
	 */
	private IDropTarget target,oldTarget;
	private Point targetLocation;
	private int pos;
	
	private ImageFigure dndFigure;
	private WorkbenchWindow dndWindow;
	private PopupFigure dndPopup;	
	/**
	 * Offset from the pointer to the image corner, added to every carrier location.
	 */
	private Dimension dist;
	private WorkbenchWindow lastWindow;
	
	private DNDHandler() {}

	public static synchronized DNDHandler getDefault() {
		if (singleton==null)
			singleton=new DNDHandler();
		return singleton;
	}
	
	public void startDrag(ActivityContext sourceCtx, IDragSource reference, Point loc) {
		startDrag(sourceCtx,reference, null,loc);
	}
	
	public void startDrag(ActivityContext sourceCtx, IDragSource reference, IUnrelateHandler nirvanaDropHandler, Point mouse) {
		this.sourceCtx=sourceCtx;
		this.nirvanaDropHandler=nirvanaDropHandler;
		createDNDImage(reference);
		dist=reference.getDNDImageOffset(mouse);
		EventDispatcher.dndMode=true;
	}
	
	public void handleDrag(Point pt) {
		// With no image, no carrier is shown and no target is searched.
		if (dndFigure==null) return;
		
		WorkbenchWindow window = WindowsManager.getDefault().findWindow(pt);
		if (window!=lastWindow) {
			closeDNDCarrier();			

			if (window==null) {
				dndWindow = new WorkbenchWindow(WindowsManager.getDefault().getTopWindow(),0){
					protected void addContent() {
						root.add(dndFigure);
					}				
					public WindowKey getKey() {return KEY;}
				};
				
				dndWindow.setBounds(pt,dndFigure.bounds.getSize());
				dndWindow.open();
			} else {
				dndPopup=new PopupFigure();
				dndPopup.add(dndFigure);
				dndPopup.setSize(dndFigure.bounds.getSize());
				window.getRootPane().add(dndPopup);
				dndPopup.show();				
			}
		}		
		
		if (window==null) {
			// Outside all windows there is no target; the previous one is kept so the drop resets it.
			if (target!=null) oldTarget=target;
			target=null;
			if (dndWindow!=null) dndWindow.setLocation(pt.translate(dist));
		}else {
			// Converts pt in place to window coordinates: a shell at (100,50) and a pointer at
			// (130,70) give (30,20). The popup needs root-pane coordinates, so a copy is
			// translated further.
			translateFromDisplay(window,pt);
			Point dPt=pt.getCopy();
			window.getRootPane().translateFromParent(dPt); 
			dndPopup.setLocation(dPt.translate(dist));
			
			if (target!=null) oldTarget=target;
			target=null;
			findDropTargetAt(window.getRootPane(),pt,sourceCtx);			
			// Feedback on the previous target is cleared only when the pointer moved to another
			// target or to none.
			if (oldTarget!=null && target!=oldTarget)
				oldTarget.resetDNDState(false);
			if (target!=null)
				pos=target.handleDrag(targetLocation,sourceCtx);
		}		
		lastWindow=window;
	}

	// searches the topmost visible figure below pt that provides a drop target, deepest children first
	private IDropTarget findDropTargetAt(Figure parent,Point pt, ActivityContext sourceCtx) {		
		// pt is in the coordinates of the parent's parent; children get it translated into the
		// parent's own space, while getDropTarget gets the untranslated point.
		if (!parent.bounds.contains(pt))
			return null;
		Point relPt=new Point(pt);
		parent.translateFromParent(relPt);
		
		ListIterator<Figure> it = parent.children.rearwardsIterator();
		while (it.hasPrevious()) {
			Figure fig=it.previous();
			if (fig!=null && fig.visible) {				
				IDropTarget child=findDropTargetAt(fig,relPt, sourceCtx);
				if (child!=null) {
					parent.children.finished(it);
					return child;
				}
			}
		}
		IDropTarget dropTarget=parent.getDropTarget(pt,sourceCtx);
		if (dropTarget!=null) {
			target=dropTarget;
			targetLocation=relPt;
			return target;
		}
	
		return null;
	}
	
	Set<IDropListener> dropListeners=new HashSet<>();
	public void registerDropListener(IDropListener listener) {dropListeners.add(listener);}
	
	public void handleDrop(boolean copy, boolean link) {
		// The carrier closes now, while the drop runs later as a task that reads target, oldTarget
		// and pos at that time.
		closeDNDCarrier();			
		
		ExecutionEngine.execute(new Task() 
		{
			public void execute() {
				if (target==null) {
					if (nirvanaDropHandler!=null)  nirvanaDropHandler.handleDropedElements(sourceCtx);
					if (oldTarget!=null) oldTarget.resetDNDState(true);
				} else {	
					try {
					target.resetDNDState(true);
					// The target's drop context, null by default, and the position code from the
					// last drag step are passed along.
					target.getDropHandler().handleDropedElements(sourceCtx,target.getDropContext(),targetLocation, copy, link,pos);
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
				}
				target=null;
				oldTarget=null;
				// Listeners fire once per drop and are then cleared, so each must register again
				// for the next drag.
				for (IDropListener listener:dropListeners)
					listener.dropped();
				dropListeners.clear();				
			}
		});		
		
		lastWindow=null;
	}

	private void createDNDImage(IDragSource ref) {
		Point loc=new Point();
		translateToDisplay((Figure)ref,loc);
		Image image=ref.getDNDImage(loc);

		if (image==null) dndFigure=null;
		else dndFigure = new ImageFigure(image) {
			// Draws the image at alpha 150, then a white wash at alpha 20, inside a push/pop that
			// restores the graphics state.
			public void paintBackground(Graphics g) {
				g.pushState();
				g.setAlpha(150);
				super.paintBackground(g);
				g.setBackground(WHITE);
				g.setAlpha(20);	
				g.fillRectangle(bounds);
				g.popState();
			}	
		};

	}

	public static Image copyImageFromDisplay(Point loc, Dimension size) {
		GraphicsImage gImage=new GraphicsImage();
		return gImage.copyDisplayArea(loc,size);
	}

	private void closeDNDCarrier() {
		if (dndWindow!=null) {
			dndWindow.close();
			dndWindow=null;
		}
		if (dndPopup!=null) {
			dndPopup.close();
			dndPopup=null;
		}
	}

	/**
	 * Starting from the origin, maps the figure's position to display coordinates: first to the
	 * parent, then absolute in the window, then offset by the shell location.
	 */
	private void translateToDisplay(Figure ref,Point loc) {
		ref.translateToParent(loc);
		ref.translateToAbsolute(loc);
		WorkbenchWindow window=ref.getRootPane().window;
		loc.translate(window.getShellLocation());
	}
	
	private void translateFromDisplay(WorkbenchWindow window, Point loc) {
		loc.translate(window.getShellLocation().negate());
	}
	
	public interface IDropListener {
		void dropped();
	}	
}
