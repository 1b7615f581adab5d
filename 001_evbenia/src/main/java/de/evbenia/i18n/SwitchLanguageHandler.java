/*
 * Handles the "switch" command by setting the application language from the string form of the
 * context's primary element; it runs on the calling thread and is enabled as soon as it is
 * created.
 */
package de.evbenia.i18n;

import de.evbenia.core.activities.ActivityContext;
import de.evbenia.core.commands.CommandHandler;
import de.evbenia.core.commands.CommandType;
import de.evbenia.core.logging.I18NMessages;

public class SwitchLanguageHandler extends CommandHandler {

    public static final CommandType COMMAND = new CommandType("switch");

    public SwitchLanguageHandler(Object owner) {

        super(owner,COMMAND);

        sameThread=true;
        setEnabled(true);

    }

    @Override
    public void execute(ActivityContext ctx) {
        I18NMessages.setLanguage(ctx.primaryElement.toString());
    }

}
