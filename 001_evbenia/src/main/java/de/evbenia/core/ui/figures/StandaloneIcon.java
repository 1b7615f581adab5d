package de.evbenia.core.ui.figures;

import de.evbenia.core.activities.Activity;
import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.logging.II18nMsg;
import de.evbenia.core.ui.menu.view.Icon;

/**
 * A standalone version of the {@link Icon} class, creating its own
 * {@link Activity} from the given images and texts.
 */
public class StandaloneIcon extends Icon {
	
	// ---------------------------------------------
	// Constructors
	// ---------------------------------------------
	
	/**
	 * Creates a simple icon with non-selected state.
	 * @param image the activity image
	 * @param tooltipKey the action's texting
	 */
	public StandaloneIcon(String image, II18nMsg tooltipKey) {
		Activity newActivity = new Activity(tooltipKey);
		newActivity.image = image;
		// The icon gets everything it shows from this freshly built activity.
		refresh(newActivity);
	}
		
	/**
	 * Creates a simple icon with toggle states.
	 * @param image the activity image
	 * @param disabledImage the image assigned to the disabled state
	 * @param tooltipKey the normal state text key
	 * @param toggledKey the toggled state text key
	 */
	public StandaloneIcon(String image, String disabledImage, II18nMsg tooltipKey, II18nMsg toggledKey) {
		Activity newActivity = new Activity(tooltipKey);
		newActivity.image = image;
		newActivity.disabledImage = disabledImage;
		// Text used while the icon is in its toggled state.
		newActivity.toggledTooltip = toggledKey;
		refresh(newActivity);
	}
	
	
	// ---------------------------------------------
	// Methods
	// ---------------------------------------------
	
	@Override
	public Dimension getPreferredSize(int wHint, int hHint) {
		Dimension size = bounds.getSize();
		// Hints are ignored. ICON_SIZE is used while the bounds are empty or contain ICON_SIZE;
		// otherwise the current bounds size is kept.
		if ((size.isEmpty() || size.contains(ICON_SIZE))) {
			size = ICON_SIZE.getCopy();
		}
		return size;
	}
	
	public boolean isActive() {
		return image.isActive();
	}

	public void setActive(boolean active) {
		// Image state and the activity's selected flag are kept in step.
		image.setActive(active);
		activity.selected = active;
	}
}
