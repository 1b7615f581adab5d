/*
 * Central registry of undo managers that drives the undo and redo commands and the save-enabled
 * state. Managers register into a stack that the two handlers read to build their menus, and
 * managers report list changes to undoListChanged. That method recomputes the handlers' enabled
 * flags and announces whether saving is enabled. chainUndo and chainRedo run a manager's steps
 * under the same stack lock. The service must be constructed before getDefault is called, and
 * start registers both handlers.
 */
package de.evbenia.core.undo;

import de.evbenia.core.commands.CommandDistributor;
import de.evbenia.core.notification.EventType;
import de.evbenia.core.notification.Notifier;
import de.evbenia.core.services.IApplicationService;

import java.util.ConcurrentModificationException;
import java.util.Stack;

/**
 * The UndoService manages all registered undo managers and executes undo and redo actions.
 */
public class UndoService implements IApplicationService {

    /**
     * Posted with a Boolean that is true when saving should be enabled.
     */
    public static EventType SAVE_ENABLED_STATE_CHANGED = new EventType();
    /**
     * The doit answer of this notification is taken as whether the saved state is clean.
     */
    public static EventType ASK_NOT_DIRTY_STATE = new EventType();

    // singleton
    private static UndoService singleton;

    /**
     * Registered managers with the most recently registered on top; the stack is also the lock for
     * menu building, flag updates and chained undo/redo.
     */
    public Stack<UndoManager> undoMgrs = new Stack<UndoManager>();
    boolean enableUndoHandler;
    boolean enableRedoHandler;

    // -------------------------------------------------------------------------
    //                                 Constructors
    // -------------------------------------------------------------------------

    public UndoService() {
        if (singleton != null)
            throw new de.evbenia.core.utils.InternalError("try to create more than one UndoService instances in one VM"); //$NON-NLS-1$
        singleton = this;
    }

    /**
     * Unlike the handlers, the service is never created lazily; calling this before construction
     * throws.
     */
    public static synchronized UndoService getDefault() {
        if (singleton != null) return singleton;
        throw new de.evbenia.core.utils.InternalError("try to get the UndoService before it was created"); //$NON-NLS-1$
    }

    // -------------------------------------------------------------------------
    //                                  Service Interface
    // -------------------------------------------------------------------------

    @Override
    public void start() {
        CommandDistributor.addHandler(UndoHandler.getDefault());
        CommandDistributor.addHandler(RedoHandler.getDefault());
    }

    @Override
    public void stop() {
        // nop
    }

    @Override
    public boolean isMandatory() {
        return true;
    }

    // -------------------------------------------------------------------------
    //                              UndoManager Interface
    // -------------------------------------------------------------------------

    public void registerUndoManager(UndoManager mgr) {
        synchronized (undoMgrs) {
            // Removing first keeps each manager in the stack only once and moves a re-registered
            // manager to the top.
            undoMgrs.remove(mgr);
            undoMgrs.push(mgr);
            undoListChanged(false);
        }
    }

    public void unregisterUndoManager(UndoManager mgr) {
        synchronized (undoMgrs) {
            if (undoMgrs.contains(mgr)) {
                undoMgrs.remove(mgr);
            }
            // Passing true makes this recomputation ask listeners for the dirty state again.
            undoListChanged(true);
        }
    }

    /**
     * Kept between calls: it is refreshed from ASK_NOT_DIRTY_STATE only when a caller passes true,
     * and otherwise it can only turn false.
     */
    private boolean isClean = true;
    /**
     * When set, undoListChanged skips the scan, so both handlers end up disabled.
     */
    public boolean dontSave;

    public void undoListChanged(boolean checkSaverDirtyState) {
        synchronized (undoMgrs) {
            enableUndoHandler = false;
            enableRedoHandler = false;
            if (!dontSave) {
                if (checkSaverDirtyState)
                    isClean =  Notifier.notify(ASK_NOT_DIRTY_STATE).doit;
                while (true) {
                    try {
                        for (UndoManager mgr : undoMgrs) {
                            if (mgr.hasUndoTransactions()) {
                                enableUndoHandler = true;
                            }
                            if (mgr.hasRedoTransactions()) {
                                enableRedoHandler = true;
                            }
                        }
                        break;
                    } catch (ConcurrentModificationException e) {
                        // the managers were modified concurrently, check again
                    }
                }
                // Clean only if the last answer was clean and no manager has anything to undo; for
                // example, one pending undo makes isClean false, and the notification then carries
                // true.
                isClean &= !enableUndoHandler;
                Notifier.notify(SAVE_ENABLED_STATE_CHANGED, Boolean.valueOf(!isClean));
            }
            UndoHandler.getDefault().setEnabled(enableUndoHandler);
            RedoHandler.getDefault().setEnabled(enableRedoHandler);
        }
    }

    /**
     * Undoes {@code count} transactions of the given manager in a chain
     */
    public void chainUndo(UndoManager mgr, int count) {
        // Runs under the manager stack lock so menu building and flag updates never see the lists
        // part-way through a change.
        synchronized (undoMgrs) {
            mgr.undo(count);
        }
    }

    /**
     * Redoes {@code count} transactions of the given manager in a chain
     */
    public void chainRedo(UndoManager mgr, int count) {
        synchronized (undoMgrs) {
            mgr.redo(count);
        }
    }
}
