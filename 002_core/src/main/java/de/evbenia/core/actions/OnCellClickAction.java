/*
 * Action subclass that only passes its name to the base constructor, which rejects null.
 */
package de.evbenia.core.actions;

public class OnCellClickAction extends Action {

	public OnCellClickAction(String name) {
		super(name);
	}

}
