/*
 * Ties a menu entry to the undo manager it acts on and to the number of undo or redo steps needed
 * to reach it.
 */
package de.evbenia.core.undo;

import de.evbenia.core.activities.ActivityContext;

public class UndoActivityContext extends ActivityContext {
    public final UndoManager mgr;
    public final int index;

    public UndoActivityContext(UndoManager mgr, int index) {
        super(null);
        this.mgr = mgr;
        this.index = index;
    }
}
