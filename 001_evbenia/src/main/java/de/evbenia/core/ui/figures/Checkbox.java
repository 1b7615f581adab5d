/*
 * Shows a switchable check image followed by an optional label in a FigureBar. A mouse press on
 * the label switches the image, and a click on the image itself switches it through
 * enableSwitching. The checked state and the switch listeners both live on the check image.
 */
package de.evbenia.core.ui.figures;

import de.evbenia.core.logging.II18nMsg;
import de.evbenia.core.ui.IImageNames;
import de.evbenia.core.ui.system.events.MouseEvent;
import de.evbenia.core.ui.system.events.MouseListener;

public class Checkbox extends FigureBar implements IImageNames {

	private SwitchableImageFigure check;
	private Label label;

	public Checkbox(II18nMsg labelKey, boolean active) {
		this(labelKey);
		setActive(active);
	}
	
	public Checkbox(II18nMsg labelKey) {
		// Super.
		super(0, 0, true, 1);
		
		// Defaults.
		check = new SwitchableImageFigure("unchecked", "checked");
		
		// Layout.
		add(check);
		check.enableSwitching();
		if (labelKey != null) {
			add(label = new Label(labelKey));
		}

		// Interact.
		hookListeners();

		// Special.
		grabLongitudinal = 1;
	}
	
	public boolean isChecked() {
		return check.isActive();
	}
	
	public void setActive(boolean active) {
		check.setActive(active);
	}

	public String getText() {
		// Returns an empty string when the checkbox was built without a label.
		return (label != null) ? label.getText() : "";
	}
	
	public void setMsg(II18nMsg labelKey) {
		if (label == null) {
			// A label added here gets its mouse listener hooked as well.
			add(label = new Label(labelKey));
			hookListeners();
		} else {
			label.setMsg(labelKey);
		}
	}

	/**
	 * Registers only on the label. It runs once in the constructor, and setMsg calls it again only
	 * when it creates the first label, so one label never gets two listeners.
	 */
	private void hookListeners() {
		// Only an existing label toggles the check.
		if (label != null) {
			label.addMouseListener(new MouseListener() {
				public void mousePressed(MouseEvent me) {
					check.switchImage();
				}
			});
		}
	}

	/**
	 * Listeners attach to the check image, so they see switches from label presses too.
	 */
	public void addListener(SwitchableImageFigure.ISwitchImageListener listener) {
		check.addListener(listener);
	}
}
