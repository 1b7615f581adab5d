/*
 * Keeps one undo history as three stacks of transactions: those currently open, the undo list of
 * top-level transactions and the redo list of undone ones. Callers open a transaction with
 * addTransaction, record operations with addEvent and close it with commitTransaction,
 * removeTransaction or rollbackCurrentTransaction. A nested transaction is stored inside its
 * parent rather than on the undo list. Undo and redo move transactions between the two lists, and
 * removals, undo, redo and clearing the redo list report to UndoService through undoListChanged.
 */
package de.evbenia.core.undo;

import de.evbenia.core.logging.Logger;
import de.evbenia.core.notification.EventType;
import de.evbenia.core.notification.Notifier;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class UndoManager {

    /**
     * An instance field, so each manager has its own event type and listeners must subscribe to
     * this manager's instance.
     */
    public final EventType UNDO_LIST_CHANGED = new EventType();

    /**
     * Open transactions with the innermost on top; when it is empty, no transaction is open.
     */
    protected Stack<AbstractTransaction> transactions=new Stack<AbstractTransaction>();
    /**
     * Top-level transactions with the newest on top; a transaction is pushed here when it is
     * opened, not when it is committed.
     */
    public Stack<AbstractTransaction> undoList=new Stack<AbstractTransaction>();
    /**
     * Transactions that undo has taken off undoList, with the most recently undone on top;
     * RedoHandler reads it directly from this package.
     */
    protected Stack<AbstractTransaction> redoList=new Stack<AbstractTransaction>();

    public int getType() {
        return 0;
    }

    public AbstractTransaction getCurrentTransaction() {
        if (transactions.isEmpty()) {
            return null;
        }
        return transactions.peek();
    }

    public AbstractTransaction getTopTransaction() {
        if (undoList.isEmpty()) {
            return null;
        }
        return undoList.peek();
    }

    public void addTransaction(final AbstractTransaction tr){
        if (tr==null) {
            throw new de.evbenia.core.utils.InternalError(getClass().getSimpleName()+".addTransaction() requires a Transaction."); //$NON-NLS-1$
        }

        // An outermost transaction goes straight onto the undo list, while a nested one is stored
        // in the open transaction; either way it then becomes the innermost open transaction.
        if (transactions.isEmpty()) {
            undoList.push(tr);
        } else {
            transactions.peek().add(tr);
        }
        transactions.push(tr);
    }

    /**
     * Commits the current transaction
     *
     * @return true if the outermost transaction was closed with events,
     *         false otherwise
     */
    public boolean commitTransaction() {
        if (transactions.isEmpty()) {
            return false;
        }
        AbstractTransaction currentTransaction = transactions.pop();
        // A transaction with no operations is unlinked from wherever addTransaction put it; a
        // nested transaction counts as an operation only if it holds operations itself.
        if (!currentTransaction.hasEvents()) {
            if (transactions.isEmpty()) {
                undoList.remove(currentTransaction);
                undoListChanged();
            } else {
                transactions.peek().remove(currentTransaction);
            }
            return false;
        }
        // Only committing an outermost transaction that has content clears redo, so redo is no
        // longer offered after a new top-level change.
        if (transactions.isEmpty()) {
            clearRedoList();
        }
        // Example: with two nested transactions open, committing the inner one returns false, and
        // committing the outer one then returns true if it has events.
        return transactions.isEmpty();
    }

    /**
     * @param tr the transaction to add and commit
     */
    public void addAndCommitTransaction(final AbstractTransaction tr){
        // Unlike addTransaction, this does not open the transaction, so no commit follows; a
        // top-level transaction still clears redo.
        if (transactions.isEmpty()) {
            undoList.push(tr);
            clearRedoList();
        } else {
            transactions.peek().add(tr);
        }
    }

    /**
     * Removes the current transaction
     */
    public void removeTransaction() {
        if (!transactions.isEmpty()) {
            AbstractTransaction op = transactions.pop();
            if (!transactions.isEmpty()) {
                getCurrentTransaction().remove(op);
            }
        }
        // When the closed transaction was outermost, or none was open at all, the top of undoList
        // is popped and listeners are notified.
        if (transactions.isEmpty() && !undoList.isEmpty()) {
            undoList.pop();
            undoListChanged();
        }
    }

    /**
     * rollback the current transaction rolls back all the modifications made
     * during the transaction and closes the transaction
     */
    public void rollbackCurrentTransaction() {
        if (transactions.isEmpty()) {
            return;
        }
        AbstractTransaction tr = transactions.pop();
        // rollback undoes and drains the transaction's operations before it is unlinked from its
        // parent or the undo list.
        tr.rollback();
        if (transactions.isEmpty()) {
            undoList.remove(tr);
        } else {
            transactions.peek().remove(tr);
        }
        undoListChanged();
    }

    /**
     * Undoes all the history entries and clears the undo and redo lists.
     */
    public void rollBackAll() {
        if (undoList.isEmpty()) {
            return;
        }
        // Undoing every entry through the service holds its manager lock and moves all entries to
        // redoList, which clearUndoList then empties as well.
        UndoService.getDefault().chainUndo(this, undoList.size());
        clearUndoList();
    }

    /**
     * Removes the operations associated with the item or its children from the undo history.
     *
     * @param client the client whose operations are to be removed
     */
    public void removeTransactionFor(Object client){
        // not used
    }

    /**
     * Adds the given client operation to the undo history stack.
     * @param client the operation to be added
     */
    public void addTransactionFor(Object client){
        // not used
    }

    //------------------------------------------------------------------------
    //                                 UndoList Interface
    //------------------------------------------------------------------------

    protected void undoListChanged() {
        Notifier.notify(UNDO_LIST_CHANGED);
        // Passing whether undoList is empty makes the service ask about the dirty state only when
        // nothing is left to undo.
        UndoService.getDefault().undoListChanged(undoList.isEmpty());
    }

    /**
     * Adds a change operation event to an open transaction.
     *
     * @param event change operation to be added
     */
    protected void addEvent(IChangeOperation event) {
        // Operations can only be recorded inside an open transaction, and they go into the
        // innermost one.
        if (transactions.isEmpty()) {
            throw new de.evbenia.core.utils.InternalError("An active transaction should be available, when a history event is going to be added"); //$NON-NLS-1$
        }
        transactions.peek().add(event);
    }

    public List<IChangeOperation> getAllEvents() {
        List<IChangeOperation> events = new ArrayList<IChangeOperation>();
        for (AbstractTransaction tr : undoList) {
            collectEvents(events, tr);
        }
        return events;
    }

    /**
     * Walks depth-first and lists each transaction before its own operations, so the result mixes
     * transactions and leaf operations.
     */
    protected void collectEvents(List<IChangeOperation> events, IChangeOperation tr) {
        events.add(tr);
        if (tr instanceof AbstractTransaction) {
            for (IChangeOperation op : ((AbstractTransaction) tr).operations) {
                collectEvents(events, op);
            }
        }
    }

    public boolean hasUndoTransactions() {
        return !undoList.isEmpty();
    }

    protected void undo(int count) {
        // Stops early when undoList runs out, so a count larger than the list just undoes
        // everything.
        for (int i = 0; i < count && !undoList.isEmpty(); i++) {
            undo();
        }
    }

    /**
     * After undoing, the newest transaction moves to redoList; a failure is logged, and listeners
     * are notified in both cases.
     */
    private void undo() {
        try {
            AbstractTransaction tr = undoList.pop();
            tr.undo();
            redoList.push(tr);
        } catch (Exception e) {
            Logger.logInternalError(UndoManager.this, "Can't undo last action", e); //$NON-NLS-1$
        }
        undoListChanged();
    }

    public String[] getUndoListLabels() {
        // Filled from the end, so index 0 holds the newest: with three entries the bottom one goes
        // to labels[2] and the top one to labels[0].
        String[] labels = new String[undoList.size()];
        int i = undoList.size() - 1;
        for (AbstractTransaction tr : undoList) {
            labels[i--] = tr.toString();
        }
        return labels;
    }

    public void clearUndoList() {
        // Clearing undo also clears redo, and clearing redo sends the notification.
        undoList.clear();
        clearRedoList();
    }

    public boolean hasRedoTransactions() {
        return !redoList.isEmpty();
    }

    protected void redo(int count) {
        for (int i = 0; i < count && !redoList.isEmpty(); i++) {
            redo();
        }
    }

    private void redo() {
        try {
            AbstractTransaction tr = redoList.pop();
            tr.redo();
            undoList.push(tr);
        } catch (Exception e) {
            Logger.logInternalError(UndoManager.this, "Can't redo last action", e); //$NON-NLS-1$
        }
        undoListChanged();
    }

    public String[] getRedoListLabels() {
        // Uses the same newest-first ordering as getUndoListLabels.
        String[] labels = new String[redoList.size()];
        int i = redoList.size() - 1;
        for (IChangeOperation op : redoList) {
            labels[i--] = op.toString();
        }
        return labels;
    }

    protected void clearRedoList() {
        redoList.clear();
        undoListChanged();
    }
}
