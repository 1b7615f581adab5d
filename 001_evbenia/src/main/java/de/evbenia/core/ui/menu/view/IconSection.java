/*
 * Holds one horizontal row of Icons for a MenuElementContainer; IconBar creates one per container.
 * refresh reuses existing icons by position and creates the missing ones, using the activity's
 * iconClass loaded by reflection through its no-argument constructor and falling back to a plain
 * Icon; surplus icons are removed. layout and getPreferredSize both place icons left to right with
 * 5-pixel gaps and add the left margin only when indexOf() is nonzero.
 */
package de.evbenia.core.ui.menu.view;

import de.evbenia.core.activities.Activity;
import de.evbenia.core.activities.MenuElement;
import de.evbenia.core.activities.MenuElementContainer;
import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.ui.IImageNames;
import de.evbenia.core.ui.figures.Figure;

import java.util.ArrayList;
import java.util.List;

public class IconSection extends Figure implements IImageNames {
	
	public MenuElementContainer activityList;
	protected List<Icon> getIcons() {
		final List<Icon> icons = new ArrayList<Icon>();
		for (final Figure child : children) {
			if (child instanceof Icon) {
				icons.add((Icon) child);
			}
		}
		return icons;
	}
	
	@Override
	protected void layout() {
		int x = indexOf() != 0 ? ICON_SECTION_MARGINS.left : 0;
		for (final Icon icon : getIcons()) {
			final Dimension iSize = icon.getPreferredSize();
			icon.setBounds(x, ICON_SECTION_MARGINS.top, iSize);
			x += iSize.width + 5;
		}
	}

	@Override
	public Dimension getPreferredSize(final int wHint, final int hHint) {
		// Example: a non-first section with two icons 32 wide has a width of
		// ICON_SECTION_MARGINS.left + 2*(32+5), and its height is the tallest icon plus the margin
		// height.
		final Dimension size = new Dimension(indexOf() != 0 ? ICON_SECTION_MARGINS.left : 0, 0);
		for (final Icon icon : getIcons()) {
			final Dimension iSize = icon.getPreferredSize();
			size.width += iSize.width + 5;
			size.height = Math.max(size.height, iSize.height);
		}
		size.height += ICON_SECTION_MARGINS.getHeight();
		return size;
	}
	
	public void refresh() {
		final List<Icon> icons = getIcons();
		// A null container counts as empty, so all icons are removed.
		final MenuElement[] fIcons = activityList != null ? activityList.getElements() : new MenuElement[0];
		final int size = fIcons.length;
		int i = 0;
		Icon icon = null;
		for(; i < size; i++) {
			// Icons are matched by position, not by element; icon.refresh switches each one to its
			// new activity.
			if (i < icons.size()) {
				icon = icons.get(i);
			} else {
				icon = null;
				// try to find an implementation specific icon class
				String sClass = null;
				if (fIcons[i] instanceof Activity) {
					sClass = ((Activity) fIcons[i]).iconClass;
				}
				// if there is one, load it dynamically and use it
				if (sClass != null) {
					try {
						// A failed class load or instantiation prints the stack trace and falls
						// back to a plain Icon.
						Class<?> clazz = (Class<?>)getClass().getClassLoader().loadClass(sClass);
						icon = (Icon) clazz.getConstructor().newInstance();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// fallback
				if (icon == null) {
					icon = new Icon();
				}
				icons.add(icon);
				add(icon);
			}
			if (icon != null) {
				icon.refresh(fIcons[i]);
			}
		}
		while(i < icons.size()) {
			remove(icons.get(i++));
		}
		revalidate();
	}


}
