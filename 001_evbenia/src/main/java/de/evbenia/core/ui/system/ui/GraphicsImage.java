package de.evbenia.core.ui.system.ui;

import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.graphics.Point;

import java.awt.AWTException;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.image.BufferedImage;

public class GraphicsImage {

	public Image image;

	/**
	 * Copies a rectangular area of the screen into a new image.
	 * 
	 * @param loc
	 *            location of the source area on the screen
	 * 
	 * @param size
	 *            size of the image to be created
	 * 
	 * @return new image with the screen area data, or null if the screen cannot be captured
	 */
	public Image copyDisplayArea(Point loc, Dimension size) {
		Image img = null;
		try {
			// Robot creation throws AWTException where the platform does not allow it; that
			// returns null and leaves image unchanged.
			Robot robot = new Robot();
			BufferedImage screenShot = robot.createScreenCapture(new java.awt.Rectangle(loc.x, loc.y, size.width, size.height));
			img = new Image(screenShot);
			image = img;
			return img;
		}
		catch (AWTException e) {
		}
		return null;
	}

}
