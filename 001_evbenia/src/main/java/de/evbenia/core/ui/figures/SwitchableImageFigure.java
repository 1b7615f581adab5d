/*
 * Shows one image at a time out of a list loaded by name through ImageProvider, and can step to
 * the next image on mouse release once enableSwitching has been called. setImages rebuilds the
 * list, keeps the previous active position, takes the preferred size from the first usable image
 * and reactivates through setActiveImage. setActiveImage sizes and repaints the figure for a
 * usable image, or erases it for a null or disposed one. switchImage asks the registered listeners
 * first, and only when none refuses does it switch and then notify them.
 */
package de.evbenia.core.ui.figures;

import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.ui.images.ImageProvider;
import de.evbenia.core.ui.system.events.MouseEvent;
import de.evbenia.core.ui.system.events.MouseListener;
import de.evbenia.core.ui.system.ui.Graphics;
import de.evbenia.core.ui.system.ui.Image;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A figure made from several images, e.g. representing the disabled and the enabled state,
 * of which one is shown at a time.
 */
public class SwitchableImageFigure extends Figure {
	
	// -----------------------------------------------
	// Inner Types
	// -----------------------------------------------
	
	/**
	 * A simple interface to handle the switching operation.
	 */
	public interface ISwitchImageListener {
		/**
		 * Called before a switch; if any listener returns false the switch is cancelled, but every
		 * listener is still asked.
		 */
		boolean imageAboutToSwitch();
		void imageSwitched();
		
		/**
		 * Accepts every switch and ignores the notification, so a subclass only needs to override
		 * what it cares about.
		 */
		public static class Stub implements ISwitchImageListener {
			public boolean imageAboutToSwitch() { return true; }
			public void imageSwitched() { }
		}
	}
	
	// -----------------------------------------------
	// Attributes
	// -----------------------------------------------
	
	/** images for the different states, e.g. active and non-active **/
	private List<Image> images;
	
	/** The current visible image **/
	private Image activeImg;

	/**
	 * Size of the first non-null, undisposed image from the last setImages; it is left unchanged
	 * if that call finds no usable image.
	 */
	private Dimension prefSize;

	private MouseListener listener;

	List<ISwitchImageListener> listeners = new ArrayList<ISwitchImageListener>();
	
	
	// -----------------------------------------------
	// Constructors
	// -----------------------------------------------
	
	public SwitchableImageFigure(String... names) {
		setImages(names);
	}

	
	// -----------------------------------------------
	// Methods
	// -----------------------------------------------
	
	public synchronized void setImages(String[] names) {
		if (names == null || names.length == 0) {
			return;
		}
		// Keeps the shown position across image sets. A position of -1, or one beyond the new
		// list, is ignored by setActiveImage, so activeImg may then still be an image from the old
		// list.
		int pos = images != null ? getActiveIndex() : 0;
		images = new ArrayList<Image>(names.length);
		for (int i = 0; i < names.length; i++) {
			String name = names[i];
			// A null name keeps a null slot, so each index still matches its position in names.
			images.add(name != null ? ImageProvider.getImage(name) : null);
		}
		for (Image img : images) {
			if (img != null && !img.isDisposed()) {
				prefSize = new Dimension(img.getBounds().width, img.getBounds().height);
				break;
			}
		}
		setActiveImage(pos);
	}
	
	public synchronized void setActiveImage(int active) {
		if (images == null || active < 0 || active >= images.size()) {
			return;
		}
		Image img = images.get(active);
		// An empty bounds forces the sizing below even for the same image, so the first activation
		// always sizes the figure.
		if (activeImg == img && !bounds.isEmpty()) {
			return;
		}
		activeImg = img;
		if (activeImg != null && !activeImg.isDisposed()) {
			// Before bounds are set the figure takes the image's own size; afterwards that size is
			// clipped to, then widened to, the current bounds.
			Dimension size = new Rectangle(activeImg.getBounds()).getSize();
			if (!bounds.isEmpty()) {
				/* only adapt to the bounds once they have been set */
				size.intersect(bounds.getSize());
				size.union(bounds.getSize());
			}
			setSize(size);
			repaint();
		} else {
			erase();
		}
	}
	
	public synchronized Image getImage(int index) {
		if (images == null || index < 0 || index >= images.size()) {
			return null;
		}
		return images.get(index);
	}
	
	/**
	 * Returns the current image index or -1.
	 * @return index or -1
	 */
	public synchronized int getActiveIndex() {
		try {
			// Before any images are set, images is null; the exception is caught and -1 is
			// returned.
			return images.indexOf(activeImg);
		} catch (Exception ex) {
			return -1;
		}
	}
	
	public synchronized boolean isActive() {
		try {
			// True for any index other than 0, including -1 when activeImg is not in the list;
			// false only before any images are set.
			return images.indexOf(activeImg) != 0;
		} catch (Exception ex) {
			return false;
		}
	}
	
	public void setActive(boolean active) {
		// Only the first two images are addressed; with a single image, true is ignored.
		setActiveImage(active ? 1 : 0);
	}
	
	public synchronized int size() {
		return images != null ? images.size() : 0;
	}
	
	
	// -----------------------------------------------
	// Override
	// -----------------------------------------------
	
	// override
	public Dimension getPreferredSize(int wHint, int hHint) {
		Dimension size = prefSize != null ? prefSize.getCopy() : new Dimension();
		size.intersect(new Dimension(wHint >= 0 ? wHint : Integer.MAX_VALUE, hHint >= 0 ? hHint : Integer.MAX_VALUE));
		return size;
	}
	
	/**
	 * Paints the active image as background.
	 * @param g graphics handle
	 */
	protected void paintBackground(Graphics g) {
		if (activeImg != null) {
			g.drawImage(activeImg, new Rectangle(activeImg.getBounds()), bounds);
		}
	}
	
	@Override
	public boolean mouseListenersEnabled() {
		return false;
	}
	

	// -----------------------------------------------
	// Interaction
	// -----------------------------------------------

	/**
	 * Enables image switching due to mouse activity.
	 */
	public void enableSwitching() {
		// The null check ensures that repeated calls register only one mouse listener.
		if (listener == null) {
			addMouseListener(listener = new MouseListener() {
				public void mouseReleased(MouseEvent me) {
					switchImage();
				}
			});
		}
	}
	
	public synchronized void switchImage() {
		if (images == null) {
			return;
		}
		// Wraps around: with 3 images, index 2 goes to 0, and -1 (nothing shown) also goes to 0.
		int index = getActiveIndex(), newIndex = index + 1;
		if (newIndex >= images.size()) {
			newIndex = 0;
		}
		boolean good = true;
		for (ISwitchImageListener listener : listeners) {
			good &= listener.imageAboutToSwitch();
		}
		if (good) {
			setActiveImage(newIndex);
			for (ISwitchImageListener listener : listeners) {
				listener.imageSwitched();
			}
		}
	}

	public void addListener(ISwitchImageListener listener) {
		listeners.add(listener);
	}
}
