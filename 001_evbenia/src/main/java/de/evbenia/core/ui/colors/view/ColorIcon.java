/*
 * Builds a menu icon with a clickable strip below its image: a bordered color swatch inside a
 * sensitive area that opens the color dialog when pressed while the activity is enabled.
 * createContent builds the strip, and layout places it and records its idle and pressed positions
 * once. The show methods shift the strip by (1, 2) to mimic a pressed button. getRespondingFigure
 * routes presses and hovers inside the strip to it instead of the icon. On each
 * ColorController.CLOSED notification a listener paints the swatch with ColorDialog's current
 * color.
 */
package de.evbenia.core.ui.colors.view;

import de.evbenia.core.activities.Command;
import de.evbenia.core.activities.MenuElement;
import de.evbenia.core.commands.CommandDistributor;
import de.evbenia.core.constants.RGB;
import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.graphics.Point;
import de.evbenia.core.notification.Listener;
import de.evbenia.core.notification.Notifier;
import de.evbenia.core.ui.I18NKeys;
import de.evbenia.core.ui.colors.control.ColorController;
import de.evbenia.core.ui.colors.control.SetColorHandler;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.figures.frames.SimpleFrame;
import de.evbenia.core.ui.menu.view.Icon;
import de.evbenia.core.ui.system.EventDispatcher;
import de.evbenia.core.ui.system.events.MouseEvent;
import de.evbenia.core.ui.system.events.MouseListener;
import de.evbenia.core.ui.system.ui.Cursor;

/**
 * Small icon that handles the interaction with the {@link SetColorHandler}.
 * 
 */
public class ColorIcon extends Icon {

	/**
	 * The figure acting as gate
	 */
	private Figure colorSensitiveArea;

	/**
	 * The figure showing the color
	 */
	private Figure colorFigure;

	/**
	 * The default location of the gate
	 */
	private Point imgDfltLocation2;

	/**
	 * The location of the gate when the ColorIcon is clicked
	 */
	private Point imgPrssLocation2;

	/**
	 * Create new {@link ColorIcon}
	 */
	public ColorIcon() {
		// colorSensitiveArea must already exist here or addMouseListener fails, and nothing in
		// this constructor creates it.
		hookListeners();
	}

	@Override
	protected void createContent() {
		super.createContent();
		add(colorSensitiveArea = new Figure());
		colorSensitiveArea.tooltip = I18NKeys.openDialog;
		colorSensitiveArea.add(colorFigure = new Figure());
		colorFigure.opaque = true;
		colorFigure.addFrame(new SimpleFrame(COLORFIGURE_BORDER_COLOR));
	}

	@Override
	public void refresh(MenuElement activity) {
		super.refresh(activity);
		if (this.activity instanceof Command) {
			// Only Command activities are registered as a trigger for SetColorHandler.COMMAND2;
			// other menu elements get no trigger.
			CommandDistributor.addTrigger((Command) this.activity, SetColorHandler.COMMAND2);
		}
	}

	@Override
	protected void activityModified() {
		// A null cursor is used for a disabled activity, so the hand only shows when a click would
		// open the dialog.
		colorSensitiveArea.setCursor(activity.isEnabled() ? Cursor.HAND : null);
	}

	@Override
	protected void layout() {
		setImageLocation(new Point(7, 2));
		Point loc = new Point(0, 22);
		colorSensitiveArea.setBounds(loc, new Dimension(32, 10));
		colorFigure.setBounds(7, 1, 18, 4);

		// Positions are captured on the first layout only, so later layouts keep them; the pressed
		// location is (0, 22) shifted to (1, 24).
		if (imgDfltLocation2 == null) {
			imgDfltLocation2 = loc;
			imgPrssLocation2 = loc.getTranslated(1, 2);
		}
	}

	@Override
	protected void showIdle(MouseEvent me) {
		// A null event or one from another figure resets the strip, while an event referring to
		// the strip itself leaves it where it is.
		if ((me == null) || (me.reference != colorSensitiveArea)) {
			super.showIdle(me);
			colorSensitiveArea.setLocation(imgDfltLocation2);
		}
	}

	@Override
	protected void showReleased() {
		super.showReleased();
		if (activity.isEnabled()) {
			colorSensitiveArea.setLocation(imgDfltLocation2);
		}
	}

	@Override
	protected void showPressed() {
		super.showPressed();
		if (activity.isEnabled()) {
			colorSensitiveArea.setLocation(imgPrssLocation2);
		}
	}

	@Override
	public Figure getRespondingFigure(Point p, int type) {
		if (!bounds.contains(p)) {
			return null;
		}
		// event type 1: mouse down
		if (activity.isEnabled() && (type == EventDispatcher.PRESSED)) {
			// p is in parent coordinates and is made local first, e.g. icon at (100, 50) and press
			// at (110, 75) gives (10, 25), inside the strip's (0, 22, 32, 10).
			Point pt = new Point(p).translate(-bounds.x, -bounds.y);
			return colorSensitiveArea.bounds.contains(pt) ? colorSensitiveArea : this;
		}
		// event type 9: hover
		if (type == EventDispatcher.HOVERED) {
			Point pt = new Point(p).translate(-bounds.x, -bounds.y);
			if (colorSensitiveArea.bounds.contains(pt)) {
				// While disabled, hovers over the strip are answered by the icon itself.
				return activity.isEnabled() ? colorSensitiveArea : this;
			}
		}
		return super.getRespondingFigure(p, type);
	}

	/**
	 * Hook listeners.
	 */
	private void hookListeners() {
		colorSensitiveArea.addMouseListener(new MouseListener() {

			@Override
			public void mousePressed(MouseEvent me) {
				// The press is consumed even when the activity is disabled, and only an enabled
				// one opens the dialog.
				me.consume();

				// open the color dialog
				if (activity.isEnabled()) {
					SetColorHandler.openColorDialog();
				}
			}

			@Override
			public void mouseEntered(MouseEvent me) {
				showReleased();
			}

			@Override
			public void mouseExited(MouseEvent me) {
				// Exit events whose reference is this icon keep the current state.
				if (me.reference != ColorIcon.this) {
					showIdle(me);
				}
			}
		});

		Notifier.addListener(new Listener(this, ColorController.CLOSED, Listener.SAME_THREAD) {
			public void handleEvent(Notifier.Notification event) {
				RGB rgb = ColorDialog.getCurrentColor();
				colorFigure.bgColor = rgb;
				ColorIcon.this.repaint();
			}
		});
	}

}
