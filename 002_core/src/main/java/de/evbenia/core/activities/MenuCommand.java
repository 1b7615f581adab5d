/*
 * Command labelled by the key MainMenu.<key>.Action, for example MainMenu.Open.Action for the key
 * Open.
 */
package de.evbenia.core.activities;

import de.evbenia.core.commands.CommandType;
import de.evbenia.core.logging.I18NContributedKey;

public class MenuCommand extends Command {

	public MenuCommand(String key, CommandType command) {
		super(new I18NContributedKey("MainMenu."+key+".Action"),command);
	}

}
