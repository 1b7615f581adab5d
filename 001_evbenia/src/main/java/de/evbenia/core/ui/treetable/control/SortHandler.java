package de.evbenia.core.ui.treetable.control;

import de.evbenia.core.jobs.ExecutionEngine;
import de.evbenia.core.jobs.Task;
import de.evbenia.core.notification.Notifier;

import java.util.ArrayList;
import java.util.List;

/**
 * Sorts the manager's lines by one column. Expanded subtrees are sorted in one task and collapsed
 * subtrees in a follow-up task.
 */
public class SortHandler {

    protected static final boolean PEFORMANCE_TEST = false;

    public static final int SORT_DONT_CHANGE = -1;
    public static final int SORT_NO = 0;
    public static final int SORT_AZ = 1;
    public static final int SORT_ZA = 2;

    protected final TableManager mgr;

    /**
     * the current sorting direction
     */
    public int dir;
    public TreeColumn sortColumn;

    /**
     * collapsed lines whose children are sorted afterwards
     */
    protected List<TreeLine> queue = new ArrayList<TreeLine>();

    public LineComparator comp = new LineComparator();

    private boolean running;

    /**
     * you can disable an handler to prevent changes to its state
     */
    public boolean disabled;

    public SortHandler(TableManager mgr) {
        this.mgr = mgr;
    }

    /**
     * Returns the new direction, or SORT_DONT_CHANGE while a sort runs, when disabled, without a
     * column, or during a refresh.
     */
    public int sort(TreeColumn tc) {
        if (running || disabled) {
            return SORT_DONT_CHANGE;
        }
        if (tc == null || mgr.refreshHandler.isRefreshing()) {
            return SORT_DONT_CHANGE;
        }
        // toggle the direction if the same column is clicked
        if (sortColumn == tc) {
            // Clicking the same column again cycles SORT_AZ, SORT_ZA, SORT_NO, then SORT_AZ.
            dir++;
            if (dir > SORT_ZA) {
                dir = SORT_NO;
            }
        } else {
            // otherwise, just set the direction to alphabetically
            sortColumn = tc;
            dir = SORT_AZ;
        }
        // Set before the task starts, so further clicks are rejected until doSort clears it after
        // the last sorting step.
        running = true;

        // configure the comparer each time new as it may be changed from
        // outside
        comp.sortColumn = sortColumn;
        // The comparator copies column and direction now; later changes to these fields only apply
        // to the next sort.
        comp.dir = dir;

        ExecutionEngine.execute(new Task() {
            @Override
            public void execute() {
                doSort();

            }
        });
        return dir;
    }

    private void doSort() {
        // The queue is rebuilt by sortChildren on every run.
        queue.clear();
        // signal to clients that sorting is in progress
        mgr.refreshHandler.fireAboutToRefresh(true);

        // in case we are at root level, sort them right away
        doSortRootLines();
        // now check which children need sorting

        for (TreeLine line : mgr.getAllOrCurrentRootLines()) {
            sortChildren(line);
        }

        // In both branches, running is cleared and LINES_REFRESHED is sent only after every level
        // is sorted.
        if (queue.isEmpty()) {
            running = false;
            mgr.getRoot().updateCascade(null);
            mgr.refreshHandler.fireAfterRefresh(true);
            Notifier.notify(mgr.LINES_REFRESHED);
            mgr.increaseRefreshState();
        } else {
            /*
             * sort the collapsed lines in another task
             */
            ExecutionEngine.execute(new Task() {
                @Override
                public void execute() {
                    sortQueue();
                    // after sorting, change the state
                    running = false;
                    mgr.getRoot().updateCascade(null);
                    mgr.refreshHandler.fireAfterRefresh(true);
                    Notifier.notify(mgr.LINES_REFRESHED);
                    mgr.increaseRefreshState();
                }
            });
        }

    }

    /**
     * Expanded lines are sorted now and their children visited. Collapsed lines with children are
     * queued, and their whole subtree is sorted later.
     */
    private void sortChildren(TreeLine line) {
        if (line.isExpanded()) {
            doSortChildren(line);
            for (TreeLine child : line.getChildren()) {
                sortChildren(child);
            }
        } else {
            if (line.hasChildren()) {
                queue.add(line);
            }
        }
    }

    private void sortQueue() {
        for (TreeLine line : queue) {
            sortQueue(line);
        }
    }

    /**
     * Sorts every descendant, whatever its expand state.
     */
    private void sortQueue(TreeLine line) {
        if (line == null) {
            return;
        }
        doSortChildren(line);
        for (TreeLine child : line.getChildren()) {
            sortQueue(child);
        }

    }

    public void doSortRootLines() {
        // When drilled into a line, the root holds that single line, so there is nothing to order
        // at this level.
        if (mgr.isRootLevel) {
            try {
                TreeLine root = mgr.getRoot();
                // isSorted() is false for SORT_NO. An IllegalArgumentException is only printed,
                // and sorting goes on with the other lines.
                root.sortChildren(comp, isSorted());
            } catch (IllegalArgumentException iae) {
                iae.printStackTrace();
            }
        }
    }

    public void doSortChildren(TreeLine line) {
        if (line != null) {
            try {
                line.sortChildren(comp, isSorted());
            } catch (IllegalArgumentException iae) {
                iae.printStackTrace();
            }
        }
    }

    public boolean isSorted() {
        if (dir != SORT_NO) {
            return true;
        }
        return false;
    }

}
