package de.evbenia.core.ui.figures;

import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.ui.images.ImageProvider;
import de.evbenia.core.ui.system.ui.Graphics;
import de.evbenia.core.ui.system.ui.Image;

/**
 * Class to set Image in a Figure
 * <p>
 *
 */
public class ImageFigure extends Figure {

    /**
     * img object
     */
    protected Image img;

    /**
     * Construct an image figure given a image
     *
     * @param img1 Image
     */
    public ImageFigure(Image img1) {
        setImage(img1);
    }

    /**
     * does use the given string in the class to use the String as the Manifested name
     *
     * @param name String
     */
    public ImageFigure(String name) {
        // An unknown image name fails at construction with InternalError.
        Image img1 = ImageProvider.getImage(name);
        if (img1 == null) {
            throw new de.evbenia.core.utils.InternalError("Cannot find image: " + name);
        }
        setImage(img1);
    }

    /**
     * sets the image in the img object
     *
     * @param img1 Image
     */
    public void setImage(Image img1) {
        // Null, the current image again, or a disposed image leave the figure and its size
        // unchanged.
        if (img1 == null || img1.equals(img) || img1.isDisposed()) {
            return;
        }
        img = img1;
        Dimension size = img1.getSize();
        // The figure takes the image's natural size. Painting stretches the image to whatever
        // bounds the figure has later.
        setSize(size);
    }

    @Override
    public boolean mouseListenersEnabled() {
        return false;
    }

    /**
     * Gets the img->object size
     *
     * @return img-Size
     */
    public Dimension getOriginalSize() {
        return img.getSize();
    }

    @Override
    protected void paintContent(Graphics g) {
        if (img != null && !img.isDisposed()) {
            g.drawImage(img, img.getBounds(), bounds);
        }
    }

    @Override
    public void dispose() {
        // The figure disposes its image, so a shared image must not be used after this figure is
        // disposed.
        if (img != null && !img.isDisposed()) {
            img.dispose();
        }
    }

}
