/*
 * Supplies menu entries for a context; hasEntries defaults to true.
 */
package de.evbenia.core.activities;

public interface IActivityProvider {

	public default boolean hasEntries(ActivityContext ctx) {
		return true ;
	}

	public MenuElementContainer getEntries(ActivityContext ctx) ;
	
}
