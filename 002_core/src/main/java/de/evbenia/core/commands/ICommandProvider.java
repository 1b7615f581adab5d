package de.evbenia.core.commands;

import de.evbenia.core.activities.IActivityProvider;

/**
 * An activity provider for commands that can be disposed.
 *
 */
public interface ICommandProvider extends IActivityProvider {

    /**
     * Dispose this provider.
     */
    void dispose();
}
