/*
 * Offers the redo history of every registered undo manager as a menu and redoes a step on command.
 * getEntries rebuilds the shared events container from UndoService's manager stack, tagging each
 * entry with its manager and the number of redo steps needed to reach it. execute rebuilds that
 * same container on the execution engine and redoes one step of the manager whose entry it pops.
 * Whether the menu is available follows a flag that UndoService recomputes.
 */
package de.evbenia.core.undo;

import de.evbenia.core.activities.Activity;
import de.evbenia.core.activities.ActivityContext;
import de.evbenia.core.activities.IActivityProvider;
import de.evbenia.core.activities.MenuElement;
import de.evbenia.core.activities.MenuElementContainer;
import de.evbenia.core.activities.Separator;
import de.evbenia.core.commands.CommandHandler;
import de.evbenia.core.commands.CommandType;
import de.evbenia.core.jobs.ExecutionEngine;
import de.evbenia.core.jobs.Task;
import de.evbenia.core.logging.Logger;

import java.util.Stack;

/**
 * Evaluates whether a change actions is to be performed and performs this change
 * (undo/redo) if possible.
 *
 */
public class RedoHandler extends CommandHandler implements IActivityProvider {

    /**
     * Command type under which this handler is registered; it is passed to the superclass
     * constructor.
     */
    public static final CommandType COMMAND = new CommandType("redo"); //$NON-NLS-1$

    // singleton
    private static RedoHandler singleton;

    /**
     * Reused container holding the current menu entries; it is also the lock that keeps getEntries
     * and execute from interleaving.
     */
    private MenuElementContainer events = new MenuElementContainer();

    // -------------------------------------------------------------------------
    //                                  Constructors
    // -------------------------------------------------------------------------

    public RedoHandler() {
        super(null, COMMAND);

        // A second instance throws, so getDefault only constructs one when none has been stored
        // yet.
        if (singleton != null)
            throw new de.evbenia.core.utils.InternalError("try to create more than one RedoHandler instances in one VM"); //$NON-NLS-1$
        singleton = this;

    }

    public static synchronized RedoHandler getDefault() {
        if (singleton != null) return singleton;
        singleton = new RedoHandler();
        return singleton;
    }

    // -------------------------------------------------------------------------
    //                              CommandHandler Interface
    // -------------------------------------------------------------------------

    @Override
    public void execute(ActivityContext ctx) {
        // The redo runs as a task on the execution engine rather than in the caller's thread.
        ExecutionEngine.execute(new Task() {
            @Override
            public void execute() {
                synchronized (events) {
                    try {
                        // Rebuild the entries first so the popped entry reflects the current redo
                        // lists rather than a menu built earlier.
                        getEntries(null);
                        if (!events.isEmpty()) {
                            MenuElement event;
                            // skip separators, which carry no context
                            do
                                event = events.pop();
                            while (((Activity) event).context == null);
                            UndoActivityContext ctx = (UndoActivityContext) ((Activity) event).context;
                            // Exactly one step is redone, on the manager of the popped entry,
                            // whatever index that entry carries.
                            UndoService.getDefault().chainRedo(ctx.mgr, 1);
                        }
                    } catch (Exception e) {
                        // Any failure is logged rather than propagated out of the task.
                        Logger.logInternalError(RedoHandler.this, "Problem during redo", e); //$NON-NLS-1$
                    }
                }
            }
        });
    }

    // -------------------------------------------------------------------------
    //                              IActivityProvider Interface
    // -------------------------------------------------------------------------

    @Override
    public boolean hasEntries(ActivityContext context) {
        // Reads the flag that UndoService.undoListChanged recomputes; it is set only when some
        // registered manager has redo transactions.
        return UndoService.getDefault().enableRedoHandler;
    }

    @Override
    public MenuElementContainer getEntries(ActivityContext context) {
        synchronized (events) {
            events.clear();
            // Holding the manager stack's lock stops registration and undo/redo from changing the
            // lists while they are read; the lock order, events then undoMgrs, matches execute,
            // which calls chainRedo while holding events.
            Stack<UndoManager> mgrs = UndoService.getDefault().undoMgrs;
            synchronized (mgrs) {
                for (UndoManager mgr : mgrs) {
                    int count = mgr.redoList.size();
                    // A separator goes only between groups of different managers, never before the
                    // first group or for a manager with nothing to redo; once one is added,
                    // hasCommonPrototype is cleared.
                    if (!events.isEmpty() && !mgr.redoList.isEmpty()) {
                        events.addElement(new Separator());
                        events.hasCommonPrototype = false;
                    }
                    for (AbstractTransaction tr : mgr.redoList) {
                        Activity activity = new Activity(tr.getMsg()) {
                            @Override
                            public void run() {
                                UndoActivityContext ctx = (UndoActivityContext) this.context;
                                UndoService.getDefault().chainRedo(ctx.mgr, ctx.index);
                            }
                        };
                        // The index counts down from the list size, so it equals the number of
                        // redo steps needed to reach this entry: for redoList [A, B, C] with C on
                        // top, A gets 3, B 2 and C 1, and choosing A makes chainRedo redo C, B and
                        // A.
                        activity.context = new UndoActivityContext(mgr, count--);
                        events.addElement(activity);
                    }
                }
            }
            // Entries were added per manager in registration order, bottom of each stack first;
            // reversing the whole container puts the last manager's top entry first.
            events.reverse();
            return events;
        }
    }
}
