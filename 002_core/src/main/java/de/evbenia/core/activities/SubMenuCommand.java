/*
 * Activity labelled by the key MainMenu.<key>.Action whose sub-activities come on demand from the
 * given provider. Without a provider, the sub-activity container stays unset until something
 * creates it.
 */
package de.evbenia.core.activities;

import de.evbenia.core.logging.I18NContributedKey;

public class SubMenuCommand extends Activity {

	public SubMenuCommand(String key) {
		this(key,null);
	}
	
	public SubMenuCommand(String key, IActivityProvider activityProvider) {
		super(new I18NContributedKey("MainMenu."+key+".Action"));
		if( activityProvider != null ) {
			this.subActivities = new MenuElementContainer(activityProvider);
		}
	}

}
