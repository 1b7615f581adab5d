/*
 * A color box for one ColorDefinition paints its stored RGB, or only an outline in another line
 * style when it has none. A press on a colored box makes that color the dialog's new color. As a
 * drop target, it passes a dropped RGB or null to the dialog's controller for its definition;
 * other dropped types are ignored.
 */
package de.evbenia.core.ui.colors.view;

import de.evbenia.core.activities.ActivityContext;
import de.evbenia.core.constants.RGB;
import de.evbenia.core.graphics.Insets;
import de.evbenia.core.graphics.Point;
import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.ui.IImageNames;
import de.evbenia.core.ui.colors.control.ColorDefinition;
import de.evbenia.core.ui.dnd.IDropHandler;
import de.evbenia.core.ui.dnd.IDropTarget;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.system.events.MouseEvent;
import de.evbenia.core.ui.system.events.MouseListener;
import de.evbenia.core.ui.system.ui.Graphics;

/**
 * <code>ColorFigure</code> represents a color box and visualizes an optionally
 * stored RGB color.
 */
public class ColorFigure extends Figure implements IDropTarget, IDropHandler, IImageNames {

	private final ColorDefinition def;
	private RGB rgb;
	private final ColorDialog dialog;
	
	/** Creates a color figure for the given color definition. */
	public ColorFigure(ColorDefinition def, ColorDialog dialog) {
		this.def = def;
		// A null definition or a definition without a color leaves the box empty.
		rgb = def != null && def.rgb != null ? def.rgb : null;
		this.dialog = dialog;
		hookListeners();
	}
	
	@Override
	protected void paintBackground(Graphics g) {
		// One pixel is taken off the right and bottom so the outline stays inside the bounds.
		Rectangle bnds = bounds.getShrinked(new Insets(0, 0, 1, 1));
		if (rgb != null) {
			g.setBackground(rgb);
			g.fillRectangle(bnds);
		}
		g.setForeground(COLORFIGURE_BORDER_COLOR);
		if (rgb == null)
			g.setLineStyle(1);
		g.drawRectangle(bnds);
	}
	

	private void hookListeners() {
		addMouseListener(new MouseListener() {
			@Override
			public void mousePressed(MouseEvent me) {
				// Presses on an empty box are ignored.
				if (rgb != null) {
					dialog.setNewRGB(rgb);
				}
			}
		});
	}
	
	@Override
	public IDropHandler getDropHandler() {
		return this;
	}

	@Override
	public void handleDropedElements(ActivityContext sourceCtx, ActivityContext targetCtx,
			Point relPt, boolean copy, boolean link, int pos) {
		// A null primary element is accepted, so dropping an empty swatch clears the definition.
		// The change goes to the controller, not to this box's rgb field.
		if (sourceCtx.primaryElement == null
				|| sourceCtx.primaryElement instanceof RGB) {
			RGB newColor = (RGB)sourceCtx.primaryElement;
			dialog.controller.setColor(def, newColor);
		}
	}
}
