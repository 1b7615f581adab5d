/*
 * Receives the source context of elements dropped where no drop target exists.
 */
package de.evbenia.core.ui.dnd;

import de.evbenia.core.activities.ActivityContext;

public interface IUnrelateHandler {
	public void handleDropedElements(ActivityContext source);
}
