/*
 * Popup that grows from a start rectangle to its end bounds with an ExpandAnimation and shrinks
 * back when closed. While the animation runs, paint draws one snapshot image of the full-size
 * content and validate is skipped. When the animation ends, fullyExpanded either relays out the
 * popup or hides it. The constructor calls createContent, addCloseImage and hookListeners in that
 * order, before any subclass field initializers run. A linked figure can be set, whose moves the
 * popup follows.
 */
package de.evbenia.core.ui.figures.popups;

import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.graphics.Point;
import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.ui.IImageNames;
import de.evbenia.core.ui.animation.ExpandAnimation;
import de.evbenia.core.ui.animation.IAnimatedFigure;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.figures.ResizeTracker;
import de.evbenia.core.ui.figures.SwitchableImageFigure;
import de.evbenia.core.ui.system.events.FigureMoveListener;
import de.evbenia.core.ui.system.events.KeyEvent;
import de.evbenia.core.ui.system.events.KeyListener;
import de.evbenia.core.ui.system.events.MouseEvent;
import de.evbenia.core.ui.system.events.MouseListener;
import de.evbenia.core.ui.system.ui.Graphics;
import de.evbenia.core.ui.system.ui.Image;

public abstract class ExpandingPopupFigure extends PopupFigure implements
		IAnimatedFigure, IImageNames {
	/**
	 * Gap in pixels between the close icon and the popup's bottom-right corner.
	 */
	public static final int CLOSE_IMAGE_MARGIN = 10;
	private Figure owner;
	protected Figure linkedFigure;
	private Point rLoc;
	private Rectangle startBounds;
	protected Rectangle endBounds;
	private Dimension initialSize;
	protected SwitchableImageFigure closeImage = new SwitchableImageFigure("check-box-checked-i", "check-box-checked-hover");
	private ResizeTracker resizeTracker;
	protected final ExpandAnimation animation = new ExpandAnimation(this);
	private boolean opening;
	private Image animImage;

	public ExpandingPopupFigure() {
		createContent();
		addCloseImage();
		hookListeners();
	}

	protected void createContent() {
	}

	protected void addCloseImage() {
		add(closeImage);
	}
	
	@Override
	public void paint(Graphics graphics) {
		if(animation.running) {
			Image image = animImage;
			// The snapshot is made once per animation. When opening, the figure is briefly sized
			// and validated at its end size so the image shows the final layout, and then the old
			// size is put back.
			if(image == null) {
				Dimension fullsize = animation.endBnds.getSize();
				Dimension iSize = opening ? animation.endBnds.getSize() : animation.startBnds.getSize();
				// An empty target size gives no image, and nothing is drawn this frame.
				if (iSize.isEmpty())
					return;
				
				animImage = image = new Image(iSize.width, iSize.height);
				Dimension oldSize = bounds.getSize();
				if (opening) {
					setSize(fullsize);
					super.validate();
				}
				Graphics iGraphics = image.getGraphics();
				// Drawing is shifted by the negated location so the figure lands at the image
				// origin.
				iGraphics.translate(bounds.getLocation().negate());
				super.paint(iGraphics);
				iGraphics.dispose();
				setSize(oldSize);
			}
			graphics.drawImage(image, bounds.getLocation());
		} else {
			// Once the animation has stopped, the snapshot is disposed so the next animation makes
			// a new one.
			if (animImage != null) {
				animImage.dispose();
				animImage = null;
			}
			super.paint(graphics);
		}
	}
	
	@Override
	public void validate() {
		if (animation.running) return;
		super.validate();
	}
	
	protected void adjustCloseImage() {
		if (closeImage != null) {
			// Places the icon in the bottom-right corner; e.g. a 200x100 popup with a 16x16 icon
			// puts it at (174, 74).
			Point loc = new Point(bounds.width, bounds.height)
					.translate(closeImage.bounds.getSize().negate()).translate(
							-CLOSE_IMAGE_MARGIN, -CLOSE_IMAGE_MARGIN);
			closeImage.setLocation(loc);
		}
	}

	/**
	 * Created on first use; subclasses may override this to return null.
	 */
	protected ResizeTracker getResizeTracker() {
		if (resizeTracker == null)
			resizeTracker = new ResizeTracker(this);
		return resizeTracker;
	}

	protected void translateBoundsToRoot(Rectangle bnds) {
		Point pt = new Point();
		if (owner != null) {
			// Starts from a zero point and maps it through the owner's parent and root
			// coordinates; with no owner the rectangle is unchanged.
			owner.translateToParent(pt);
			owner.translateToRoot(pt);
		}
		bnds.translate(pt);
	}

	@Override
	public void setBounds(int x, int y, int width, int height) {
		Rectangle bnds = new Rectangle(x, y, width, height);
		// fitIntoPane may change the rectangle before it is applied.
		fitIntoPane(bnds);
		super.setBounds(bnds.x, bnds.y, bnds.width, bnds.height);
		adjustCloseImage();
		revalidateLocal();
	}

	@Override
	public Figure getRespondingFigure(Point loc, int eventType) {
		if (!bounds.contains(loc))
			return null;

		Point pt = new Point(loc); 
		try {
			// A null tracker from a subclass throws here, and the catch just skips the resize
			// check.
			getResizeTracker().checkPosition(pt);
		} catch (NullPointerException e) {
		}

		return super.getRespondingFigure(pt, eventType);
	}

	public void openPopup(Figure owner, Rectangle startBnds, Rectangle endBnds) {
		// A new owner replaces the old one, and followListener is removed from the old owner
		// first.
		if (owner == null || this.owner != owner) {
			if (this.owner != null)
				this.owner.removeFigureMoveListener(followListener);

			this.owner = owner;
		}
		
		startBnds = startBnds.getCopy();
		// The start size is kept so close() can shrink the popup back to it.
		initialSize = startBnds.getSize();

		addToRoot(owner);
		translateBoundsToRoot(startBnds);

		animation.endBnds = endBnds;

		ResizeTracker resizeTracker = getResizeTracker();
		// The opened size becomes the minimum, so the user cannot resize below it.
		if (resizeTracker != null && !resizeTracker.moveOnly) {
			resizeTracker.minWidth = endBnds.width;
			resizeTracker.minHeight = endBnds.height;
		}

		setVisible(true);

		opening = true;
		animation.startAnimation(startBnds);
	}

	@Override
	public void show() {
		// Uses an endBounds a subclass set, as the date picker does after a view change.
		if (endBounds != null)
			animation.endBnds = endBounds.getCopy();

		// While open, the animation starts from the current bounds; after a close it starts from
		// the bounds saved when hiding.
		if (opening)
			startBounds = bounds.getCopy();

		opening = true;
		animation.startAnimation(startBounds);
	}

	@Override
	public void fullyExpanded() {
		revalidate();

		// Runs at the end of every animation; only the closing one hides the popup, frees the
		// snapshot and gives focus back to the linked figure.
		if (!opening) {
			startBounds = bounds.getCopy();
			hide();
			if (animImage != null) {
				animImage.dispose();
				animImage = null;
			}
			if (linkedFigure != null)
				linkedFigure.requestFocus();
		}
	}

	// ---------------------------------------------------------------
	//  API 
	// ---------------------------------------------------------------
	
	@Override
	public void close() {
		// Does nothing unless the popup is open and showing, so repeated calls start only one
		// closing animation.
		if (opening && isShowing()) {
			requestFocus();

			// starten der schliessanimation
			endBounds = animation.endBnds.getCopy();
			animation.endBnds.setBounds(endBounds.getLocation().negate(),
					initialSize);

			opening = false;
			animation.startAnimation(null);
		}
	}

	protected void hookListeners() {
		addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent ke) {
				switch (ke.code) {
				// Either of these two key codes closes the popup.
				case 10:
				case 27:
					close();
				}
			}
		});

		addMouseListener(new MouseListener() {
			public void mouseReleased(MouseEvent me) {
				// Any click on the popup requests focus for it.
				requestFocus();
			}
		});

		if (closeImage != null) {
			closeImage.addMouseListener(new MouseListener() {
				public void mouseReleased(MouseEvent me) {
					close();
				}

				public void mouseEntered(MouseEvent me) {
					// Hovering switches to the second image and shifts it one pixel up-left;
					// mouseExited undoes both, so the two handlers must stay in step.
					closeImage.setActiveImage(1);
					closeImage.translate(-1, -1);
					closeImage.repaint();
				}

				public void mouseExited(MouseEvent me) {
					closeImage.setActiveImage(0);
					closeImage.translate(1, 1);
					closeImage.repaint();
				}
			});
		}
	}

	/**
	 * Setzt die verlinkte Figure, deren Bewegungen das Popup folgt.
	 * @param figure die verlinkte Figure oder null
	 */
	public void setLinkedFigure(Figure figure) {
		if (linkedFigure != null)
			linkedFigure.removeFigureMoveListener(followListener);

		linkedFigure = figure;
		// Cleared so the first move event after linking only records a position.
		rLoc = null;

		if (linkedFigure != null)
			linkedFigure.addFigureMoveListener(followListener);
	}

	private FigureMoveListener followListener = new FigureMoveListener() {
		public void coordinateSystemChanged(Figure source) {
			// Moves are ignored while animating. Otherwise the popup shifts by how far the linked
			// figure's root location moved since the last event.
			if (!animation.running) {
				Point p1 = linkedFigure.bounds.getLocation();
				linkedFigure.translateToRoot(p1);

				if (rLoc != null) {
					Dimension diff = p1.getDifference(rLoc);

					setBounds(bounds.getTranslated(diff.width, diff.height));
				}
				rLoc = p1;
			}
		}
	};
}
