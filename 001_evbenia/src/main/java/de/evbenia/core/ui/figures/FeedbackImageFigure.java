/*
 * Shows one of several images as button feedback: idle by default, hover while the pointer is over
 * the figure, and pressed while a mouse button is held. Each image is centered in a common box
 * that fits all three, so switching images does not shift the picture. The mouse listener switches
 * the active image and its offset together and repaints. paintBackground draws that pair, or draws
 * the inactive image when the figure is disabled and setInactive found one.
 */
package de.evbenia.core.ui.figures;

import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.graphics.Point;
import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.logging.II18nMsg;
import de.evbenia.core.ui.images.ImageProvider;
import de.evbenia.core.ui.system.events.MouseEvent;
import de.evbenia.core.ui.system.events.MouseListener;
import de.evbenia.core.ui.system.ui.Graphics;
import de.evbenia.core.ui.system.ui.Image;

public class FeedbackImageFigure extends Figure {

    private Image idle;
    private Point idleLoc;
    private Image hover;
    private Point hoverLoc;
    private Image pressed;
    private Point pressedLoc;
    private Image inactive;
    private Point inactiveLoc;
    
    /**
     * Image drawn while enabled; it always changes together with the offset in loc.
     */
    private Image active;
    private Point loc;
    
    private boolean enabled = true;
    
    public FeedbackImageFigure(String idle, String hover, String pressed, II18nMsg tooltipKey) {
        tooltip = tooltipKey;
        
        // The figure's size is the union of the sizes of the images that were found, so it fits
        // the largest one in each direction.
        Dimension size = new Dimension();
        this.idle = active = ImageProvider.getImage(idle);
        adaptSize(size,this.idle);
        this.hover = ImageProvider.getImage(hover);
        adaptSize(size,this.hover);
        this.pressed = ImageProvider.getImage(pressed);
        adaptSize(size,this.pressed);
        setSize(size);
        adaptLocations();
        loc = idleLoc;
        
        hookListeners();
    }
    
    private void adaptSize(Dimension size, Image img) {
        if (img!=null) {
            size.union(img.getSize());
        }
    }
    
    private void adaptLocations() {
        Dimension size1 = getCommonSize(); 
        Dimension size2 = idle.getSize();
        // Each offset centers its image in the common box; for a 24x24 box and a 20x16 image the
        // offset is (2, 4).
        idleLoc = new Point((size1.width-size2.width)/2,(size1.height-size2.height)/2);
        size2 = hover.getSize();
        hoverLoc = new Point((size1.width-size2.width)/2,(size1.height-size2.height)/2);
        size2 = pressed.getSize();
        pressedLoc = new Point((size1.width-size2.width)/2,(size1.height-size2.height)/2);
    }
    
    private Dimension getCommonSize() {
        Dimension size = new Dimension();
        size.union(idle.getSize());
        size.union(hover.getSize());
        size.union(pressed.getSize());
        return size;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        repaint();
    }
    
    public void setInactive(String inactive) {
        this.inactive = ImageProvider.getImage(inactive);
        Dimension size1 = getCommonSize(); 
        // When no inactive image is found, the offset is computed from the idle image, and
        // paintBackground then draws the active image instead.
        Dimension size2 = this.inactive != null ? this.inactive.getSize() : idle.getSize();
        inactiveLoc = new Point((size1.width-size2.width)/2,(size1.height-size2.height)/2);
    }
    
    private void hookListeners() {
        addMouseListener(new MouseListener() {
            @Override
			public void mousePressed(MouseEvent me) {
                active = pressed;
                loc = pressedLoc;
                repaint();
            }
            @Override
			public void mouseReleased(MouseEvent me) {
                // Release shows the hover image, not idle; only mouseExited brings back the idle
                // image.
                active = hover;
                loc = hoverLoc;
                repaint();
            }
            @Override
			public void mouseEntered(MouseEvent me) {
                active = hover;
                loc = hoverLoc;
                repaint();
            }
            @Override
			public void mouseExited(MouseEvent me) {
                active = idle;
                loc = idleLoc;
                repaint();
            }
        });
    }
    
    @Override
	protected void paintBackground(Graphics g) {
        // The disabled state draws the inactive image if setInactive found one, and otherwise the
        // active image. Mouse events keep updating the active image while disabled, and that image shows
        // once the figure is enabled again.
        if (!enabled && inactive != null) {
            g.drawImage(inactive, new Rectangle(inactive.getBounds()), bounds.translate(inactiveLoc));
        } else {
            g.drawImage(active, new Rectangle(active.getBounds()), bounds.translate(loc));
        }
    }
}
