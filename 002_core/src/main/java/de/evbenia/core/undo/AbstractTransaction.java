package de.evbenia.core.undo;

import de.evbenia.core.logging.II18nMsg;

import java.util.ArrayList;
import java.util.List;

/**
 * A transaction is a sequence of single undo operations.
 */
public abstract class AbstractTransaction implements IChangeOperation {

    /**
     * Kept in the order added. undo() walks the list backwards and redo() walks it forwards,
     * skipping null entries in both directions.
     */
    public List<IChangeOperation> operations = new ArrayList<IChangeOperation>();
    public boolean composite;

    /**
     * Returns the text that labels this transaction in the undo and redo menus.
     * @return the label of this transaction
     */
    public abstract II18nMsg getMsg();

    /**
     * Adds an undo object to this transaction
     * @param operation operation
     */
    public void add(IChangeOperation operation) {
        operations.add(operation);
    }

    /**
     * Removes an undo object from this transaction
     * @param operation operation
     */
    public void remove(IChangeOperation operation) {
        operations.remove(operation);
    }

    /**
     * Returns true, if there are events stored
     * @return true, if there are events stored
     */
    public boolean hasEvents() {
        // A nested transaction counts only if some operation below it is not itself a transaction,
        // so a tree of empty nested transactions reports false.
        for (IChangeOperation op : operations) {
            if (op instanceof AbstractTransaction) {
                if (((AbstractTransaction) op).hasEvents()) {
                    return true;
                }
            }
            else {
                return true;
            }
        }
        return false;
    }

    @Override
    public void undo() {
        // Runs last to first, so later changes are reverted before the earlier ones they were
        // built on.
        for (int i = operations.size() - 1; i >= 0; i--) {
            IChangeOperation op = operations.get(i);
            if (op == null) { continue; }
            op.undo();
        }
    }

    @Override
    public void redo() {
        for (IChangeOperation op : operations) {
            if (op == null) { continue; }
            op.redo();
        }
    }

    /**
     * Undoes the operations of this transaction from last to first and removes them.
     */
    public void rollback() {
        // Each operation is removed before it is undone, so the list is empty afterwards and
        // redo() has nothing left to replay.
        while (!operations.isEmpty()) {
            int last = operations.size() - 1;
            IChangeOperation op = operations.remove(last);
            if (op == null) { continue; }
            op.undo();
        }
        undo();
    }

}
