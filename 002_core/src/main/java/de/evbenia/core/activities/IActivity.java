/*
 * Single-method contract for anything that can be run as an activity.
 */
package de.evbenia.core.activities;

public interface IActivity {
	
	public void run();

}
