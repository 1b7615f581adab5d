package de.evbenia.core.ui.colors.view;

import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.ui.IImageNames;
import de.evbenia.core.ui.colors.control.ColorController;
import de.evbenia.core.ui.colors.control.ColorDefinition;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.figures.GradientFigure;

import java.util.ArrayList;
import java.util.List;

/**
 * The content of {@link ColorDialog} that shows the
 * predefined colors.
 * 
 */
public class PredefinedColorsArea extends Figure implements IImageNames {

	/**
	 * The areas background figure.
	 */
	private GradientFigure bg;

	/**
	 * The matrix representation of the color figures.
	 */
	private List<List<ColorFigure>> matrix = 
			new ArrayList<List<ColorFigure>>();

	/**
	 * The controller instance of this area.
	 */
	private final ColorController controller;

	/**
	 * The currently used dialog.
	 */
	private final ColorDialog dialog;

	/**
	 * Whether this figure contains user defined or basic colors.
	 */
	private final boolean userSpecific;

	/**
	 * The size required for each ColorFigure to display properly.
	 */
	private Dimension colorFigureSize;

	/**
	 * Create a new Predefined Colors Area.
	 * 
	 * @param controller the {@link ColorController} instance.
	 * @param dialog the {@link ColorDialog} instance.
	 * @param userSpecific if {@code true} this will contain the user defined colors.
	 */
	public PredefinedColorsArea(ColorController controller,
			ColorDialog dialog, boolean userSpecific) {
		this.controller = controller;
		this.dialog = dialog;
		this.userSpecific = userSpecific;
		
		add(bg = new GradientFigure(COLORDIALOG_AREA_BG_START_COLOR,
				COLORDIALOG_AREA_BG_END_COLOR, true));
		bg.setBorderColor(COLORDIALOG_AREA_BORDER_COLOR);
	}

	@Override
	public synchronized Dimension getPreferredSize(int wHint, int hHint) {
		int vCount = matrix.isEmpty() ? 1 : matrix.size();
		// Example: 3 rows give 3*30 + 2*7 + 20 = 124; no colors counts as one row, giving 50.
		int height = vCount*30 + (vCount-1)*7 + 20; // border of 10 each
		// A non-positive width hint falls back to 200.
		return new Dimension(wHint <= 0 ? 200 : wHint, height);
	}

	@Override
	protected synchronized void layout() {
		Dimension asize = bounds.getSize().shrink(20, 20); // border of 10 each
		int y = 10; // start y
		// An empty matrix uses one column so the width division below never divides by zero.
		int hCount = matrix.isEmpty() ? 1 : matrix.get(0).size();
		// Column count comes from the first row, which is the fullest. Example: width 200, 5
		// columns: 180/5 - 28/5 = 36 - 5 = 31, in integer division.
		Dimension size = new Dimension(
				asize.width / hCount - (hCount-1)*7 / hCount, 30);
		for (List<ColorFigure> horizontalGroup : matrix) {
			int x = 10; // start x
			for (ColorFigure color : horizontalGroup) {
				color.setBounds(x, y, size);
				x += size.width + 7; // gap of 7
			}
			y += size.height + 7; // gap of 7
		}
		bg.setSize(bounds.getSize());
		// With no colors the previous colorFigureSize, possibly null, is kept.
		if (!matrix.isEmpty()) {
			colorFigureSize = matrix.get(0).get(0).bounds.getSize();
		}
	}
	
	/**
	 * Get the size of each ColorFigure to display properly.
	 * 
	 * @return The size.
	 */
	public Dimension getColorFigureSize() {
		return this.colorFigureSize;
	}

	/**
	 * Refresh the content of this {@code PredefinedColorsArea}
	 * by recreating the matrix.
	 */
	public synchronized void refresh() {
		if (controller == null) {
			return;
		}
		// Old figures are removed as children before the matrix is cleared, otherwise they would
		// stay on screen.
		for (List<ColorFigure> lines : matrix) {
			for (ColorFigure fig : lines) {
				remove(fig);
			}
		}
		matrix.clear();

		List<ColorFigure> line = null;
		// read colors
		List<ColorDefinition> colors = userSpecific ?
				controller.getUserColors() : controller.getDefaultColors();
		for (int i = 0; i < colors.size(); i++) {
			ColorDefinition def = colors.get(i);
			// Every fifth color starts a new row, so 12 colors give rows of 5, 5 and 2.
			if (i % 5 == 0) { // 5 horizontal colors
				line = new ArrayList<ColorFigure>();
				matrix.add(line);
			}
			if (line != null) {
				ColorFigure color = new ColorFigure(def, dialog);
				line.add(color);
				add(color);
			}
		}
		// Row count may have changed, so preferred size and layout are recomputed.
		revalidate();
	}

}
