package de.evbenia.core.undo;

/**
 * A listener which activates its undo manager.
 *
 */
public interface IUndoListener {

    /**
     * Changes the possible undo menu entries according to the view having the current focus.
     */
    public void activateUndoManager();

}
