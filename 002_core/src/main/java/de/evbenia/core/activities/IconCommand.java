/*
 * Command whose tooltip key is built from an IconTooltips prefix and can be replaced by the
 * command's handlers.
 */
package de.evbenia.core.activities;

import de.evbenia.core.commands.CommandDistributor;
import de.evbenia.core.commands.CommandHandler;
import de.evbenia.core.commands.CommandType;
import de.evbenia.core.logging.I18NContributedKey;
import de.evbenia.core.logging.II18nMsg;

public class IconCommand extends Command {

	public IconCommand(String key, CommandType command) {
		super(new I18NContributedKey("IconTooltips."+key+".Tooltip"),command);
	}

	@Override
	public II18nMsg getToolTipKey() {
		II18nMsg tooltip = super.getToolTipKey();
		// Each handler receives the current tooltip, and the first non-null result wins. A null
		// result is passed on to the next handler, and with no handlers the base key is returned.
		for( CommandHandler handler : CommandDistributor.getHandlers(command) ) {
			tooltip = handler.getToolTipMessage(tooltip);
			if( tooltip != null ) {
				break ;
			}
		}
		return tooltip ;
	}
}
