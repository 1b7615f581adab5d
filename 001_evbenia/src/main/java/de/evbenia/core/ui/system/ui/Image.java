package de.evbenia.core.ui.system.ui;

import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.graphics.Rectangle;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

/**
 * {@link Image} is a replacement for DISPLAY specific images
 */
public class Image {
	private java.awt.Image img;
	private Graphics g;
	private Graphics2D awtGraphics;

	/**
	 * Constructor. Use classloader resources.
	 * 
	 * @param is resource inputstream
	 */
	public Image(InputStream is) throws IOException {
		// ImageIO.read returns null when no installed reader accepts the data. The image then
		// reports itself as disposed and has a size of 0x0.
		try {
			img = ImageIO.read(is);
		} finally {
			is.close();
		}
	}

	/**
	 * Constructor. Use local files.
	 * 
	 * @param path_ path of image file
	 */
	public Image(String path_) throws IOException {
		img = ImageIO.read(new File(path_));
	}

	/**
	 * Constructor. Use new image
	 * 
	 * @param width_  width
	 * @param height_ height
	 */
	public Image(int width_, int height_) {
		img = new BufferedImage(width_, height_, BufferedImage.TYPE_INT_ARGB);
	}

	/**
	 * Constructor. Use alien image
	 * 
	 * @param screenShot_ alien
	 */
	public Image(BufferedImage screenShot_) {
		img = screenShot_;
	}

	/**
	 * Getter of platform specific image implementation
	 * 
	 * @return platform specific implementation
	 */
	public java.awt.Image getImpl() {
		return img;
	}

	/**
	 * Getter of image Graphic.
	 * 
	 * @return {@link Graphics}
	 */
	public Graphics getGraphics() {
		// The Graphics is created once and cached for the life of this object. Images that are not
		// BufferedImages never get one, so callers receive null for them.
		if ((img instanceof BufferedImage) && (g == null)) {
			Graphics2D gc = ((BufferedImage) img).createGraphics();
			// Clip to the full raster so painting through the wrapper cannot reach outside the
			// image.
			gc.setClip(0, 0, ((BufferedImage) img).getWidth(), ((BufferedImage) img).getHeight());
			awtGraphics = gc;
			g = new Graphics(gc);
		}
		return g;
	}

	/**
	 * Getter of image bounds.
	 * 
	 * @return rectangle bounds
	 */
	public synchronized Rectangle getBounds() {
		// A disposed image yields empty bounds (0,0,0,0) instead of failing.
		return new Rectangle(0, 0, img != null ? img.getWidth(null) : 0, img != null ? img.getHeight(null) : 0);
	}

	/**
	 * Getter of image size.
	 * 
	 * @return image size
	 */
	public Dimension getSize() {
		return new Dimension(img != null ? img.getWidth(null) : 0, img != null ? img.getHeight(null) : 0);
	}

	/**
	 * Method to dispose Image.
	 */
	public synchronized void dispose() {
		if (img != null) {
			img.flush();
		}
		if (awtGraphics != null) {
			awtGraphics.dispose();
		}
		awtGraphics = null;
		g = null;
		img = null;
	}

	/**
	 * Method to check if Image is already disposed.
	 * 
	 * @return TRUE: Image was disposed
	 */
	public boolean isDisposed() {
		if (img == null) {
			return true;
		}
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Image)) {
			return false;
		}
		// Equality is delegated to the wrapped AWT image, and two disposed images compare equal.
		// hashCode below follows the same rule, returning 0 for null.
		if (((this.img == null) && (((Image) obj).img == null)) || ((this.img != null) && (this.img.equals(((Image) obj).img)))) {
			return true;
		}
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int hashCode() {
		return (img == null) ? 0 : img.hashCode();
	}
}
