/*
 * Draws a three-part image strip along one axis. The two end images keep their length on that
 * axis, the middle image is stretched to fill what remains, and all parts are stretched across the
 * other axis to the figure's full breadth. setImages must run first: it loads the images, records
 * the end lengths and the middle's source rectangle, and sizes the figure. Until then validate and
 * paintBackground do nothing. setBounds recomputes the stretched middle rectangle, and
 * paintBackground positions and draws the three parts from it.
 */
package de.evbenia.core.ui.figures;

import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.graphics.Point;
import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.ui.images.ImageProvider;
import de.evbenia.core.ui.system.ui.Graphics;
import de.evbenia.core.ui.system.ui.Image;
import de.evbenia.core.utils.InternalError;

/** A composite image is used by dividing a content into
 * left (top), middle and right (bottom) region.
 * The outer regions are static, i.e. they are never scaled.
 * However, the middle part is scaled to fill the available space
 * by simple stretching. 
 */
public class CompositeImageFigure extends Figure {
   
	private Image left;
    private Image middle;
    private Image right;
    
    /**
     * Source rectangle of the middle image, fixed once setImages has run; every paint stretches
     * from it.
     */
    private Rectangle middleOriginalBnds;
    /**
     * Destination rectangle for the middle image: setBounds sets its length along the axis, and
     * each paint sets its location and cross-axis size.
     */
    private Rectangle middleExpandedBnds;
    
    /**
     * Length of the first image along the strip axis (height when vertical, width otherwise); it
     * is the offset at which the middle part starts.
     */
    private int leftLength;
    /**
     * Length of the last image along the axis, subtracted together with leftLength from the figure
     * length to size the middle part.
     */
    private int rightLength;
    
    /**
     * True stacks the parts top to bottom, false left to right; fixed at construction.
     */
    private boolean vertical;
    
    public CompositeImageFigure() {
        this(false);
    }
    
    public CompositeImageFigure(boolean vertical) {
        this.vertical = vertical;
    }
    
    @Override
	public boolean mouseListenersEnabled() {
		return false;
	} 
    
    /** Sets the images to be used in this composite.
     * Fails if the images could not be found.
     */
    public void setImages(String left, String middle, String right) {
        this.left = ImageProvider.getImage(left);
        if (this.left == null) {
            throw new InternalError("Cannot find image: "+left);
        }    
        this.middle = ImageProvider.getImage(middle);
        if (this.middle == null) {
            throw new InternalError("Cannot find image: "+middle);
        }    
        this.right = ImageProvider.getImage(right);
        if (this.right == null) {
            throw new InternalError("Cannot find image: "+right);
        }
        
        middleOriginalBnds = new Rectangle(this.middle.getBounds());
        // A separate copy is the destination because setBounds and paintBackground change it in
        // place, while the source rectangle must keep the image's own bounds.
        middleExpandedBnds = middleOriginalBnds.getCopy();

        leftLength = vertical? this.left.getBounds().height: this.left.getBounds().width;
        rightLength = vertical? this.right.getBounds().height: this.right.getBounds().width;
        
        // This initial size covers only the middle image; getPreferredSize gives the size of all
        // three parts together.
        setSize(middleExpandedBnds.getSize());
    }

    @Override
	public void validate() {
    	// Until setImages has run there is nothing to lay out, so validation is skipped.
    	if (middleExpandedBnds==null)
    		return;
    		
    	super.validate();
    }
    
    @Override
	public void setBounds(int x, int y, int width, int height) {
    	super.setBounds(x, y, width, height);
    	
    	// The middle length is what the end images leave over. For example, a width of 100 with
    	// end widths 10 and 12 gives a middle width of 78. It may come out zero or negative when
    	// the figure is shorter than both ends together.
    	if (vertical) {
    		middleExpandedBnds.setSize(bounds.width, bounds.height-leftLength-rightLength);
    	} else {    		
    		middleExpandedBnds.setSize(bounds.width-leftLength-rightLength, bounds.height);    
    	}
    }
    
    @Override
	public Dimension getPreferredSize(int wHint, int hHint) {
        // Lengths add up along the axis and the breadth is the largest of the three. For example,
        // horizontal parts of 10x20, 5x20 and 10x24 give 25x24. Each image counts at its original
        // size.
        Dimension size = new Dimension();
        Rectangle bnds;
        if (vertical) {
        	bnds = new Rectangle(left.getBounds());
	        size.width = bnds.width;
	        size.height+= bnds.height;
	        
	        bnds = new Rectangle(middle.getBounds());
	        size.width = Math.max(size.width, bnds.width);
	        size.height+= bnds.height;
	        
	        bnds = new Rectangle(right.getBounds());
	        size.width = Math.max(size.width, bnds.width);
	        size.height+= bnds.height;
        } else {
	        bnds = new Rectangle(left.getBounds());
	        size.width = bnds.width;
	        size.height = bnds.height;
	        
	        bnds = new Rectangle(middle.getBounds());
	        size.width+= bnds.width;
	        size.height = Math.max(size.height, bnds.height);
	        
	        bnds = new Rectangle(right.getBounds());
	        size.width+= bnds.width;
	        size.height = Math.max(size.height, bnds.height);
        }
        return size;
    }
    
    @Override
	protected void paintBackground(Graphics g) {
    	if (middleExpandedBnds==null)
    		return;
    	
        Point loc = bounds.getLocation();
        Rectangle oBnds;
        Rectangle tBnds;
        if (!vertical) {
	        oBnds = new Rectangle(left.getBounds());
	        tBnds = oBnds.getCopy();
	        tBnds.setLocation(loc); 
	        tBnds.height = bounds.height;
	        g.drawImage(left, oBnds, tBnds);
	        
	        // A middle length of zero or less is not drawn, but both end images are still drawn at
	        // their fixed lengths.
	        if (middleExpandedBnds.width>0) {
		        middleExpandedBnds.setLocation(loc.translate(leftLength, 0));
		    	middleExpandedBnds.height = bounds.height;
		        g.drawImage(middle, middleOriginalBnds, middleExpandedBnds);
	        }
	        
	        oBnds = new Rectangle(right.getBounds());
	        tBnds = oBnds.getCopy();
	        // The last image is aligned to the figure's right edge, not placed after the middle
	        // part, so it ends flush with the figure.
	        tBnds.setLocation(bounds.right()-tBnds.width, loc.y);
	        tBnds.height = bounds.height;
	        g.drawImage(right, oBnds, tBnds);
        } else {
        	oBnds = new Rectangle(left.getBounds());
	        tBnds = oBnds.getCopy();
	        tBnds.setLocation(loc); 
	        tBnds.width = bounds.width;
	        g.drawImage(left, oBnds, tBnds);
	        
	        if (middleExpandedBnds.height>0) {
		        middleExpandedBnds.setLocation(loc.translate(0, leftLength));
		        middleExpandedBnds.width = bounds.width;
		        g.drawImage(middle, middleOriginalBnds, middleExpandedBnds);
	        }
	        
	        oBnds = new Rectangle(right.getBounds());
	        tBnds = oBnds.getCopy();
	        tBnds.setLocation(loc.x, bounds.bottom()-tBnds.height);
	        tBnds.width = bounds.width;
	        g.drawImage(right, oBnds, tBnds);
        }
    }
}
