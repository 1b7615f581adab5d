/*
 * Action subclass that only passes its name to the base constructor, which rejects null.
 */
package de.evbenia.core.actions;

public class ExternalRequestAction extends Action {

	public ExternalRequestAction(String name) {
		super(name);
	}

}
