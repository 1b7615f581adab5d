package de.evbenia.core.ui.treetable.control;

import de.evbenia.core.constants.RGB;

import java.util.ArrayList;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

/** The class {@link TreeLine} represents a single line of the tree or table. Every line is bound to a data element given through the constructor. */
public class TreeLine {

   /**
    * Modes for the navigation methods. ONLY_EXPANDED follows visible lines only. ALL_DRILLED
    * follows all lines but gives a top element no predecessor. getParent(int) and getChildren(int)
    * use origParent and allChildren only in ALL_FROM_ROOT. getLastChild(int) tests for 0, which is
    * ONLY_EXPANDED.
    */
   public static final int ONLY_EXPANDED = 0;
   public static final int ALL_DRILLED = 1;
   public static final int ALL_FROM_ROOT = 2;

   /** Parent of the line. */
   private TreeLine parent;

   /** Original parent of the line. If set, it is preferred over {@link #parent} when calculating predecessors and successors. */
   public TreeLine origParent;

   /** Lines which are currently located beneath this line. */
   private final List<TreeLine> children = new ArrayList<TreeLine>();

   /** Map containing all cells of the line, mapped to their respective column. */
   public Map<TreeColumn, TreeCell> cells = new HashMap<TreeColumn, TreeCell>();

   /** Data element which is linked to this line. */
   public ITreeTableElement data;

   /** Copy of all children of the line, filled by {@link #fillAllChildren()}. */
   public List<TreeLine> allChildren;
   /** Filtered children of the line. If set, it is preferred over {@link #allChildren}. */
   public List<TreeLine> filteredChildren;

   /** Child elements which are cached temporarily. */
   public List<ITreeTableElement> cachedElementChildren;

   /** Number of all descendants of this line, including the line itself. */
   private int descendantCount = 1;

   /** Number of all visible descendants of this line, including the line itself. */
   private int visibleDescendantCount = 1;

   private int rangeIndex = -1;

   private Object[] indexSegments;

   /** Visible predecessor of a line. Note that the predecessor might be the parent element. */
   private TreeLine visiblePredecessor;
   /** Direct predecessor of a line. Note that the predecessor might be the parent element. */
   private TreeLine predecessor;

   /** Visible successor of a line. */
   private TreeLine visibleSuccessor;
   /** Direct successor of a line. */
   private TreeLine successor;

   /** Flag indicating that the predecessors and successors of the line must be recalculated. */
   private boolean dirty = true;

   /** Height of the line. */
   public int height;

   private RGB bgColor;

   /** Expand state of the line. */
   private boolean expanded;

   /** Flag indicating that the line is a top element. */
   public boolean isTopElement;

   /** If set, the line is or was freshly inserted. */
   public boolean isNewLine;

   /** Contains all columns which must be updated within the next rendering. */
   private Set<TreeColumn> columnsToRefresh;

   /** Creates a new line for the given data element. A line without data element is expanded from the start. */
   public TreeLine(ITreeTableElement data) {
      this.data = data;
      if (data == null) {
         this.expanded = true;
      }
   }

   /** Indicates that the line is initialized which means that it contains at least one cell.
    * @return If true the row is initialized - if false not yet.  */
   public boolean isInitialized() {
      return !cells.isEmpty();
   }

   /** Adds a cell to the particular line - assigned to a particular column.*/
   public void addCell(TreeColumn column, TreeCell cell) {
      cell.line = this;
      // Writes and iterations lock the map, while getCell reads it without the lock.
      synchronized (cells) {
         cells.put(column, cell);
      }
   }

   /** Removes the cell assigned to the given column from the line, if any. */
   public void removeCell(TreeColumn column) {
      synchronized (cells) {
         TreeCell cell = cells.remove(column);
         if (cell != null) {
            cell.line = null;
         }
      }
   }

   /** Removes all cells whose columns are not contained in the given set.
    * @param columns New set of columns which a line should contain.  */
   public void removeObsoleteCells(Set<TreeColumn> columns) {
      synchronized (cells) {
         for (Iterator<TreeColumn> it = cells.keySet().iterator(); it.hasNext();) {
            TreeColumn column = it.next();
            if (!columns.contains(column)) {
               TreeCell cell = cells.get(column);
               // Removal goes through the iterator, because removing from the map directly would
               // break the running iteration with a ConcurrentModificationException.
               it.remove();
               cell.line = null;
            }
         }
      }
   }

   /** Clears the children and all cached children lists of the line.  */
   public void clearLists() {
      children.clear();
      allChildren = null;
      filteredChildren = null;
      cachedElementChildren = null;
   }

   /** Returns the cell for a particular column or null if no cell can be found. */
   public TreeCell getCell(TreeColumn column) {
      return cells.get(column);
   }

   /** Returns a copy of all cells of the line.  */
   public TreeCell[] getAllCells() {
      synchronized (cells) {
         // Returns a snapshot taken under the lock, so the caller can iterate while cells change.
         return cells.values().toArray(new TreeCell[cells.size()]);
      }
   }

   /** Reverse operation of the method {@link #getCell(TreeColumn)}. Iterates through all cells until the cell has been found.
    * Returns null if the cell is not contained in the line. */
   public TreeColumn getColumn(TreeCell cell) {
      synchronized (cells) {
         for (Map.Entry<TreeColumn, TreeCell> entry : cells.entrySet()) {
            // Compares by identity, not by equals.
            if (entry.getValue() == cell) {
               return entry.getKey();
            }
         }
      }
      return null;
   }

   /** Returns the columns which must be updated within the next rendering. */
   public Set<TreeColumn> getColumnKeysToUpdate() {
      return columnsToRefresh;
   }

   /** Registers a number of columns which should be refreshed within the next rendering.
    * @return True if any column was newly registered. */
   public boolean registerColumnsToRefresh(Set<TreeColumn> columns) {
      if (columnsToRefresh == null) {
         // The given set is kept as is rather than copied, so later registrations add to the
         // caller's set. Returns true only for a non-empty set.
         this.columnsToRefresh = columns;
         return columns != null && !columns.isEmpty();
      } else {
         boolean isnew = false;
         // Once a set is registered, a null argument fails here.
         for (TreeColumn tc : columns) {
            // Uses |= rather than || so that every column is added, even after the first new one.
            isnew |= columnsToRefresh.add(tc);
         }
         return isnew;
      }
   }

   /** Registers a particular column which should be refreshed within the next rendering. */
   public void registerColumnToRefresh(TreeColumn column) {
      if (columnsToRefresh == null) {
         columnsToRefresh = new HashSet<>();
      }
      columnsToRefresh.add(column);
   }

   /** Returns the root node of the tree. The method recurses up until a line without parent is found. */
   public TreeLine getRoot() {
      if (parent != null) {
         return parent.getRoot();
      }
      return this;
   }

   /** Returns the depth of the line, counted up to the root or to the nearest top element. */
   public int getLevel() {
      // Without top elements the root gives -1 and its children 0. When the climb stops at a top
      // element, that element counts as level 0 and its children as 1, regardless of the lines
      // above it.
      int level = 0;
      TreeLine line = this;
      while ((line.parent != null) && !line.isTopElement) {
         line = line.parent;
         ++level;
      }
      if (line.isTopElement) {
         ++level;
      }
      return level - 1;
   }

   /** Returns true if children beneath the current line do exist. */
   public boolean hasChildren() {
      return !children.isEmpty();
   }

   /** Returns true if the {@link TreeLine} is a child.
    * @param queriedChild Child to be tested.
    * @return If true the node is contained beneath the current node's children. */
   public boolean isChild(TreeLine queriedChild) {
      return children.contains(queriedChild);
   }

   /** Returns the number of children located beneath the current line. */
   public int getChildrenCount() {
      return children.size();
   }

   /** Returns the child on the given position or null if no child on that position exists. */
   public TreeLine getChild(int index) {
      try {
         // Any index outside the list, negative ones included, yields null instead of an
         // exception.
         return children.get(index);
      } catch (IndexOutOfBoundsException e) {
         return null;
      }
   }

   /** Returns the index of a child.
    * @param child Child to be evaluated.
    * @return Index of the child. A value of -1 indicates that the child is not contained beneath the parent. */
   public int getIndexOf(TreeLine child) {
      return children.indexOf(child);
   }

   /** Returns the children list itself. Note that the list must not be modified! */
   public List<TreeLine> getChildren() {
      // This is the live list that the counts and navigation work on.
      return children;
   }

   /** Appends a line to the children of this line and updates the descendant counts of this line and its ancestors. */
   public synchronized void addChildLine(TreeLine child) {
      // Three lines get new neighbours: the new child, the line it will follow (the last child, or
      // this line if there is none) and the line that formerly came after that one. Their cached
      // links are therefore recalculated lazily.
      child.dirty = true;
      TreeLine prev = children.isEmpty() ? this : children.get(children.size() - 1);
      prev.dirty = true;
      if (prev.successor != null) {
         prev.successor.dirty = true;
      }
      children.add(child);
      child.parent = this;
      // The new child always counts once. It is visible only when this line is expanded, and
      // ancestors receive the visible increment only under that same condition.
      descendantCount++;
      if (expanded) {
         visibleDescendantCount++;
      }
      if (parent != null) {
         parent.addDescendantCount(1, expanded ? 1 : 0);
      }
   }

   /** Refills the children from the filtered children or, if not set, from all children and updates the descendant counts. */
   public synchronized void fillFromFilteredOrAllChildren() {
      // Filtered children win over all children. With neither list set, the method changes
      // nothing.
      List<TreeLine> lines = filteredChildren != null ? filteredChildren : allChildren;
      if (lines != null) {
         dirty = true;
         children.clear();
         int oldDesc = descendantCount;
         int oldVisDesc = visibleDescendantCount;
         descendantCount = 1;
         visibleDescendantCount = 1;
         for (TreeLine line : lines) {
            // Null entries are skipped and do not count.
            if (line == null) {
               continue;
            }
            children.add(line);
            line.setParent(this);
            // The children's stored counts are summed, not recomputed.
            descendantCount += line.descendantCount;
            if (expanded) {
               visibleDescendantCount += line.visibleDescendantCount;
            }
         }
         if (parent != null) {
            // Only the difference travels upwards. Example: an old count of 10 and a new one of 4
            // give -6 for every ancestor.
            int diff = (descendantCount - oldDesc);
            int visDiff = (visibleDescendantCount - oldVisDesc);
            if (diff != 0 || visDiff != 0) {
               parent.addDescendantCount(diff, expanded ? visDiff : 0);
            }
         }
      }
   }

   /** Copies the current children into {@link #allChildren} if that list has not been filled yet. */
   public void fillAllChildren() {
      // Only the first call takes a snapshot and later calls keep it, so allChildren holds the
      // children as they were before the first sort.
      if (allChildren == null) {
         allChildren = new ArrayList<>();
         allChildren.addAll(children);
      }
   }

   /** Sorts the children of the line, or refills them from the filtered or all children if no sorting is requested.
    * @param comp Comparator for the lines.
    * @param doSort If false, the children are refilled instead of being sorted. */
   public void sortChildren(LineComparator comp, boolean doSort) {
      if (doSort) {
         // If no snapshot exists yet, taking it here keeps the unsorted order in allChildren.
         fillAllChildren();
         dirty = true;
         synchronized (this) {
            Collections.sort(children, comp);
            // Sorting can change every neighbour relation, so each child is marked for
            // recalculation.
            for (TreeLine line : children) {
               line.dirty = true;
            }
         }
      } else {
         fillFromFilteredOrAllChildren();
      }
   }

   /** Indicates if the current line is dirty.
    * @return True indicates that the predecessors and successors must be recalculated. */
   public boolean isDirty() {
      return dirty;
   }

   /** Returns the visible index of the line counted from the root.
    * -1 is returned if any of the parents is not expanded or the line is not contained in its parent. */
   public int getIndex() {
      // The index is relative to the root, which itself gives -1. Example: the root is expanded
      // with children A (visible count 3) and B. Then A is 0, A's two visible descendants are 1
      // and 2, and B is 3.
      int index = 0;
      TreeLine stepper = this;
      while (stepper.parent != null) {
         if (!stepper.parent.expanded) {
            return -1;
         }
         boolean contained = false;
         for (TreeLine line : stepper.parent.children) {
            if (line == stepper) {
               contained = true;
               ++index;
               break;
            } else {
               // Each preceding sibling skips over its whole visible branch.
               index += line.visibleDescendantCount;
            }
         }
         if (!contained) {
            return -1;
         }
         stepper = stepper.parent;
      }
      return index - 1;
   }

   /** Returns the visible predecessor of the current line. */
   public TreeLine getPredecessor() {
      return getPredecessor(ONLY_EXPANDED);
   }

   /** Returns the predecessor of the current line according to the given mode. */
   public synchronized TreeLine getPredecessor(int all) {
      // Links are only recalculated when the line is dirty; otherwise the cached values are
      // returned.
      update();
      switch (all) {
         case ONLY_EXPANDED:
            return visiblePredecessor;
         case ALL_DRILLED:
            // A top element starts its own branch, so in this mode nothing lies before it.
            return isTopElement ? null : predecessor;
         case ALL_FROM_ROOT:
            return predecessor;
         default:
            return null;
      }
   }

   /** Returns the visible successor of the current line. */
   public TreeLine getSuccessor() {
      return getSuccessor(ONLY_EXPANDED);
   }

   /** Returns the successor of the current line according to the given mode. */
   public synchronized TreeLine getSuccessor(int all) {
      update();
      switch (all) {
         case ONLY_EXPANDED:
            return visibleSuccessor;
         case ALL_DRILLED:
         case ALL_FROM_ROOT:
            return successor;
         default:
            return null;
      }
   }

   /** Recalculates the predecessors and successors of the line if it is dirty. */
   private void update() {
      if (!dirty) {
         return;
      }
      TreeLine root = getRoot();
      if (root != null) {
         synchronized (root) {
            if (hasChildren()) {
               // A line with children is followed by its first child. When the line is collapsed,
               // its visible successor is the next line outside the branch.
               successor = children.get(0);
               if (expanded) {
                  visibleSuccessor = children.get(0);
               } else {
                  visibleSuccessor = doGetSuccessor();
               }
            } else {
               visibleSuccessor = successor = doGetSuccessor();
            }
            TreeLine line = this;
            // For navigation, origParent takes precedence over parent.
            TreeLine prnt = origParent != null ? origParent : parent;
            if (prnt == null) {
               predecessor = null;
               visiblePredecessor = null;
            } else {
               int pos = prnt.children.indexOf(line);
               // The predecessor is the deepest last descendant of the previous sibling. For the
               // visible predecessor, collapsed lines are not entered.
               if (pos > 0) {
                  TreeLine sibling = prnt.children.get(pos - 1);
                  predecessor = sibling.getLastChild(false);
                  visiblePredecessor = sibling.getLastChild(true);
               } else if (prnt.parent != null) {
                  predecessor = prnt;
                  visiblePredecessor = prnt;
               } else {
                  predecessor = null;
                  visiblePredecessor = null;
               }
            }
            dirty = false;
         }
      }
   }

   /** Returns the next sibling of this line or of its nearest ancestor that has one, stopping at a top element. */
   private TreeLine doGetSuccessor() {
      TreeLine line = this;
      TreeLine prnt = origParent != null ? origParent : parent;
      while (prnt != null) {
         int pos = prnt.children.indexOf(line);
         // A line missing from its parent's list (pos -1) is treated like a last child, and the
         // search moves up.
         if (pos >= 0 && pos < prnt.children.size() - 1) {
            return prnt.children.get(pos + 1);
         } else {
            line = prnt;
            // The search does not leave the branch of a top element.
            if (line.isTopElement) {
               return null;
            }
            prnt = prnt.origParent != null ? prnt.origParent : prnt.parent;
         }
      }
      return null;
   }

   /** Returns the last line of the branch. If expanded states are considered, collapsed lines are not descended into. */
   private TreeLine getLastChild(boolean considerExpanded) {
      if (hasChildren() && (!considerExpanded || expanded)) {
         return children.get(children.size() - 1).getLastChild(considerExpanded);
      } else {
         return this;
      }
   }

   /** Recalculates the predecessors, successors and descendant counts of the whole branch beginning with this line.
    * @param prev To be set to null if a new branch should be calculated.
    * @return <ol>
    *         <li>Last item of the branch.</li>
    *         <li>Last visible item of the branch.</li>
    *         </ol>
    */
   public TreeLine[] updateCascade(TreeLine prev) {
      TreeLine root = getRoot();
      if (root == null) {
         root = this;
      }
      synchronized (root) {
         return updateCascadeLocked(prev);
      }
   }

   /** Nested method for updating the successor and predecessor values in a branch. Retries on concurrent modification. */
   private TreeLine[] updateCascadeLocked(TreeLine prev) {
      // A null prev starts a new branch: this line gets no predecessor, and its successors start
      // at the first child.
      if (prev == null) {
         predecessor = null;
         visiblePredecessor = null;
         successor = children.isEmpty() ? null : children.get(0);
         visibleSuccessor = expanded ? successor : null;
      }
      // The whole branch is recalculated again when the children change during iteration.
      while (true) {
         try {
            TreeLine vPrev = this;
            prev = this;
            int descendantCnt = 1;
            int visDescendantCnt = 1;
            if (!children.isEmpty()) {
               for (TreeLine child : children) {
                  if (child == null) {
                     continue;
                  }
                  // The root is never linked as predecessor, so the root's children get null.
                  child.predecessor = prev.parent != null ? prev : null;
                  prev.successor = child;
                  // Visible links are only set inside expanded lines; in a collapsed line vPrev
                  // stays this line.
                  if (expanded) {
                     child.visiblePredecessor = vPrev.parent != null ? vPrev : null;
                     vPrev.visibleSuccessor = child;
                  }
                  TreeLine[] tuple = child.updateCascadeLocked(this);
                  descendantCnt += child.descendantCount;
                  if (expanded) {
                     visDescendantCnt += child.visibleDescendantCount;
                  }
                  // The next child follows the last line of this child's branch. Example: children
                  // A (with child A1) and B are linked as this, A, A1, B.
                  prev = tuple[0];
                  if (expanded) {
                     vPrev = tuple[1];
                  }
               }
            }
            descendantCount = descendantCnt;
            visibleDescendantCount = visDescendantCnt;
            dirty = false;
            // The branch end gets no successor here. The caller's loop overwrites it with the next
            // sibling, so only the last line of the whole walk keeps null.
            prev.successor = null;
            vPrev.visibleSuccessor = null;
            return new TreeLine[] { prev, vPrev };
         } catch (ConcurrentModificationException | NoSuchElementException e) {
            // OK retry !
         }
      }
   }

   /** Returns the last line of the branch. With {@link #ONLY_EXPANDED} a collapsed line is returned itself;
    * with {@link #ALL_FROM_ROOT} the list of all children is used if available. */
   public TreeLine getLastChild(int all) {
      // Retries when the list shrinks during the lookup.
      while (true) {
         try {
            List<TreeLine> chldrn = this.getChildren(all);
            // 0 is ONLY_EXPANDED, so a collapsed line ends its own visible branch.
            if (chldrn.isEmpty() || (!expanded && all == 0)) {
               return this;
            } else {
               return chldrn.get(chldrn.size() - 1).getLastChild(all);
            }
         } catch (ArrayIndexOutOfBoundsException e) {
            // OK retry !
         }
      }
   }

   /** Returns the number of descendants of this line, including the line itself. */
   public int getDescendantCount() {
      return descendantCount;
   }

   /** Returns the number of visible descendants of this line, including the line itself. */
   public int getVisibleDescendantCount() {
      return visibleDescendantCount;
   }

   /** Returns the parent of the line. */
   public TreeLine getParent() {
      return parent;
   }

   /** Sets the parent of the line and marks both the line and the new parent as dirty. */
   public void setParent(TreeLine parent) {
      this.parent = parent;
      this.dirty = true;
      if (parent != null) {
         parent.dirty = true;
      }
   }

   /** Returns the parent of the line. With {@link #ALL_FROM_ROOT} the original parent is returned if set. */
   public TreeLine getParent(int all) {
      return all == ALL_FROM_ROOT && origParent != null ? origParent : parent;
   }

   /** Returns the children of the line. With {@link #ALL_FROM_ROOT} the list of all children is returned if set. Note that the list must not be modified! */
   public List<TreeLine> getChildren(int all) {
      return all == ALL_FROM_ROOT && allChildren != null ? allChildren : children;
   }

   /** Returns the list of all children if set, otherwise the current children. */
   public List<TreeLine> getAllChildren() {
      return allChildren != null ? allChildren : children;
   }

   /** Ensures that the list of all children is filled and returns the filtered children if set, otherwise all children. */
   public List<TreeLine> getFilteredOrAllChildren() {
      this.fillAllChildren();
      return filteredChildren != null ? filteredChildren : allChildren;
   }

   /** Returns true if this node is expanded - that means the child elements are meant to be visible.
    * @return If true the node should be expanded. */
   public boolean isExpanded() {
      return expanded;
   }

   /** Sets the expanded state of the line if and only if the line has any children.
    * If the value is actually set, the visible descendant counts of the ancestors are updated.
    * @param expanded If set the node is expanded.
    * @return True if the state was actually changed, false otherwise. */
   public synchronized boolean setExpanded(boolean expanded) {
      return setExpanded(expanded, true);
   }

   /** Sets the expanded state of the line if and only if the line has any children.
    * If the value is actually set, the visible descendant counts of the ancestors are updated.
    * @param expanded If set the node is expanded.
    * @param doCascade If true and the line is expanded, the predecessors and successors of the branch are recalculated.
    * @return True if the state was actually changed, false otherwise. */
   public synchronized boolean setExpanded(boolean expanded, boolean doCascade) {
      // Lines without children never change state and return false.
      if (!children.isEmpty() && this.expanded != expanded) {
         this.expanded = expanded;
         dirty = true;
         int chldCount = 0;
         if (expanded) {
            children.get(0).dirty = true;
            children.get(children.size() - 1).dirty = true;
            if (visibleSuccessor != null) {
               visibleSuccessor.dirty = true;
            }
            // A collapsed line has visible count 1, so the children's visible counts are added to
            // it. Example: children with visible counts 1 and 3 give 5, and the ancestors receive
            // +4.
            for (TreeLine line : children) {
               visibleDescendantCount += line.visibleDescendantCount;
            }
            chldCount = visibleDescendantCount - 1;
         } else {
            // The count must be taken before the reset so that the ancestors can subtract it.
            chldCount = visibleDescendantCount - 1;
            visibleDescendantCount = 1;
            // The line that visibly followed the branch now follows this line directly, so it is
            // marked for recalculation.
            TreeLine suc = children.get(children.size() - 1).getLastChild(0).visibleSuccessor;
            if (suc != null) {
               suc.dirty = true;
            }
         }
         if (parent != null) {
            parent.addDescendantCount(0, expanded ? chldCount : -chldCount);
         }
         if (expanded && doCascade) {
            TreeLine s = this;
            // A non-null prev keeps this line's own predecessor links while the branch below it is
            // relinked.
            TreeLine[] tuple = s.updateCascade(s);
            TreeLine prev = tuple[0];
            // updateCascade left the branch end without a successor, so it is linked to the next
            // sibling of the nearest ancestor that has one.
            if (prev.successor == null) {
               TreeLine stepper = this;
               while (stepper.parent != null) {
                  int index = stepper.parent.children.indexOf(stepper);
                  if (index != stepper.parent.children.size() - 1) {
                     TreeLine next = stepper.parent.children.get(index + 1);
                     prev.successor = next;
                     next.predecessor = prev;
                     break;
                  }
                  stepper = stepper.parent;
               }
            }
            TreeLine vprev = tuple[1];
            if (vprev.visibleSuccessor == null) {
               TreeLine stepper = this;
               while (stepper.parent != null) {
                  int index = stepper.parent.children.indexOf(stepper);
                  if (index != stepper.parent.children.size() - 1) {
                     TreeLine next = stepper.parent.children.get(index + 1);
                     vprev.visibleSuccessor = next;
                     next.visiblePredecessor = vprev;
                     // Both ends are linked at this point, so the method can return.
                     return true;
                  }
                  stepper = stepper.parent;
               }
            }
         }
         return true;
      }
      return false;
   }

   /** Adds the numbers to the descendant counts of this line and its ancestors.
    * @param count Number of values being added (being subtracted if negative).
    * @param visCount Number of visible values being added (being subtracted if negative).  */
   private void addDescendantCount(int count, int visCount) {
      descendantCount += count;
      // A collapsed line neither adds the visible change to itself nor passes it on, since
      // everything below it is hidden.
      if (expanded) {
         visibleDescendantCount += visCount;
      }
      if (parent != null) {
         parent.addDescendantCount(count, expanded ? visCount : 0);
      }
   }

   /** Returns the line located at the given visible index, counted from this line.
    * @param index Position counted from the current line.
    * @return Tree Line at the given position or null if the index is out of range of this line and all its children. */
   public TreeLine findLineFor(int index) {
      // Index 0 is this line, and the counting matches getIndex, so
      // root.findLineFor(line.getIndex() + 1) returns line. Example: with children A (visible
      // count 3) and B, index 4 gives B.
      if (index == 0) {
         return this;
      }
      --index;
      for (TreeLine line : children) {
         // A collapsed child has visible count 1, so its descendants are never reached.
         if (index < line.visibleDescendantCount) {
            return line.findLineFor(index);
         } else {
            index -= line.visibleDescendantCount;
         }
      }
      return null;
   }

   /** Two lines are equal if their data elements are equal or both are null. */
   @Override
   public boolean equals(Object obj) {
      // Equality depends on the data only. Two lines with null data are equal, and indexOf and
      // contains on the children lists cannot tell apart lines with equal data.
      if (obj instanceof TreeLine && ((data == null && ((TreeLine)obj).data == null) || (data != null && data.equals(((TreeLine)obj).data)))) {
         return true;
      } else {
         return false;
      }
   }

   /** Uses the hashCode of the stored data element if any is present. */
   @Override
   public int hashCode() {
      // Consistent with equals: all lines with null data share the hash code 0.
      return this.data != null ? this.data.hashCode() : 0;
   }

   /** Returns a textual representation of the line. */
   @Override
   public String toString() {
      return "Line: " + (data != null ? data : "no data");
   }
}
