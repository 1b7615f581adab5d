/*
 * Receives dropped elements with source and target contexts, location, copy or link flags and
 * position code.
 */
package de.evbenia.core.ui.dnd;

import de.evbenia.core.activities.ActivityContext;
import de.evbenia.core.graphics.Point;

public interface IDropHandler {
	public void handleDropedElements(ActivityContext source, ActivityContext target, Point targetLocation, boolean copy, boolean link, int pos);
}
