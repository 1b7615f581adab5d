package de.evbenia.core.ui.menu.view;

import de.evbenia.core.activities.MenuElementContainer;
import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.menu.control.IIconBarController;

import java.util.ArrayList;
import java.util.List;

/**
 * A bar showing the icon sections provided by its controller side by side.
 */
public class IconBar extends Figure {

	/**
	 * used for the left margin and the gap between the sections
	 */
	private static final int LEFT_MARGIN = 9;
	
	/**
	 * The current controller.
	 */
	public IIconBarController controller;

	/**
	 * Lays out the sections in one row, separated by the margin.
	 */
	@Override
	protected void layout() {
		// Sections form one row with a 9 px margin and gap. Example: sections 40 and 60 wide are
		// placed at x = 9 and x = 58.
		int x = LEFT_MARGIN;
		for (final IconSection section : getIconSections()) {
			final Dimension sSize = section.getPreferredSize();
			section.setBounds(x, 0, sSize);
			x += sSize.width + LEFT_MARGIN;
		}
	}

	/**
	 * Takes the maximal height of all sections and adds up their width
	 * together with the margins.
	 */
	@Override
	public Dimension getPreferredSize(final int wHint, final int hHint) {
		// Example: sections 40 and 60 wide give 9 + 49 + 69 = 127. An empty bar is 9 x 0.
		final Dimension size = new Dimension(LEFT_MARGIN, 0);
		for (final IconSection section : getIconSections()) {
			final Dimension sSize = section.getPreferredSize();
			size.width += sSize.width + LEFT_MARGIN;
			size.height = Math.max(size.height, sSize.height);
		}
		return size;
	}

	/**
	 * Refreshes the iconsections.
	 */
	public void refresh() {
		if (controller == null) {
			return;
		}
		
		final List<IconSection> menus = getIconSections();
		
		// Sections are reused by position. Missing ones are created and surplus ones removed.
		final MenuElementContainer[] fSections = controller.getIconbars();
		final int size = fSections.length;
		int i = 0;
		IconSection menu = null;
		for(; i < size; i++) {
			if (i < menus.size()) {
				menu = menus.get(i);
			} else {
				menus.add(menu = new IconSection());
				add(menu);
			}
			menu.activityList = fSections[i];
			menu.refresh();
		}
		while(i < menus.size()) {
			remove(menus.get(i++));
		}
		revalidate();
	}

	/**
	 * Used internally for iterating through all figures and checking them if they are
	 * IconSection objects.
	 * @return List of all contained {@link IconSection}s.
	 */
	private List<IconSection> getIconSections() {
		final List<IconSection> sections = new ArrayList<IconSection>();
		for (final Figure child : children) {
			if (child instanceof IconSection) {
				sections.add((IconSection) child);
			}
		}
		return sections;
	}

}
