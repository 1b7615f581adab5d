/*
 * Puts named images on the scrollbars of a ViewPort or VirtualViewPort. adaptScrollbars gives each
 * bar two outer track figures and a three-part thumb, and adaptScrollbars2 gives each bar stepper
 * figures at both ends. A bar is skipped when its hori or vert field is null, and the overloads
 * for the two viewport types do the same work.
 */
package de.evbenia.core.ui;

import de.evbenia.core.ui.figures.CompositeImageFigure;
import de.evbenia.core.ui.figures.ImageFigure;
import de.evbenia.core.ui.treetable.view.virtual.VirtualViewPort;
import de.evbenia.core.ui.viewport.ViewPort;

public class ImageAdapter implements IImageNames {
	
	public static void adaptScrollbars(ViewPort figure) {
		ImageFigure l, r;
		CompositeImageFigure middle;
		// horizontal
		l = new ImageFigure("scrollbar_outer_hori");
		// The left and right track pieces are separate ImageFigure objects built from the same
		// image name.
		r = new ImageFigure("scrollbar_outer_hori");
		middle = new CompositeImageFigure();
		// The image names are passed in start, middle, end order.
		middle.setImages("scrollbar_thumb_left", "scrollbar_thumb_hori", "scrollbar_thumb_right");
		// The figures are built even when there is no bar; only the assignment is skipped.
		if (figure.hori != null)
			figure.hori.setImages(l, middle, r);
		// vertical
		l = new ImageFigure("scrollbar_outer_vert");
		r = new ImageFigure("scrollbar_outer_vert");
		// Only the vertical thumb passes true; the horizontal thumb uses the no-argument
		// constructor.
		middle = new CompositeImageFigure(true);
		middle.setImages("scrollbar_thumb_top", "scrollbar_thumb_vert", "scrollbar_thumb_bottom");
		if (figure.vert != null)
			figure.vert.setImages(l, middle, r);
	}
	
	/**
	 * Neither method calls the other, so a caller that wants both tracks and steppers must call
	 * both.
	 */
	public static void adaptScrollbars2(ViewPort figure) {
		// horizontal
		if (figure.hori != null)
			figure.hori.setStepperFigures(new ImageFigure("scrollbar_step_left"), 
					new ImageFigure("scrollbar_step_right"));
		// vertical
		if (figure.vert != null)
			figure.vert.setStepperFigures(new ImageFigure("scrollbar_step_top"), 
					new ImageFigure("scrollbar_step_bottom"));
	}
	
	/**
	 * Does the same steps as the ViewPort overload, on a VirtualViewPort's bars.
	 */
	public static void adaptScrollbars(VirtualViewPort figure) {
		ImageFigure l, r;
		CompositeImageFigure middle;
		// horizontal
		l = new ImageFigure("scrollbar_outer_hori");
		r = new ImageFigure("scrollbar_outer_hori");
		middle = new CompositeImageFigure();
		middle.setImages("scrollbar_thumb_left", "scrollbar_thumb_hori", "scrollbar_thumb_right");
		if (figure.hori != null)
			figure.hori.setImages(l, middle, r);
		// vertical
		l = new ImageFigure("scrollbar_outer_vert");
		r = new ImageFigure("scrollbar_outer_vert");
		middle = new CompositeImageFigure(true);
		middle.setImages("scrollbar_thumb_top", "scrollbar_thumb_vert", "scrollbar_thumb_bottom");
		if (figure.vert != null)
			figure.vert.setImages(l, middle, r);
	}
	
	public static void adaptScrollbars2(VirtualViewPort figure) {
		// horizontal
		if (figure.hori != null)
			figure.hori.setStepperFigures(new ImageFigure("scrollbar_step_left"), 
					new ImageFigure("scrollbar_step_right"));
		// vertical
		if (figure.vert != null)
			figure.vert.setStepperFigures(new ImageFigure("scrollbar_step_top"), 
					new ImageFigure("scrollbar_step_bottom"));
	}
}
