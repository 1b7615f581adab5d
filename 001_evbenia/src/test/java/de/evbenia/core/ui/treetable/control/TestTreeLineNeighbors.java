/*
 * Checks the predecessor and successor links that TreeLine keeps for two walks over a tree of
 * lines, read with index 2 and index 0. In the index 2 walk every line follows its parent in
 * depth-first preorder, whatever its expansion state. In the index 0 walk, the lines below a
 * collapsed line are left out. Each test builds its tree with addChildLine and setExpanded,
 * sometimes before and sometimes after a subtree is attached, and expands the root last. The
 * _CommonUpdate variants then also call updateCascade(null) on the root and must produce the same
 * links.
 */
package de.evbenia.core.ui.treetable.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/**
 * The class keeps no fields and has no setup methods, so each test builds its own tree from fresh
 * TreeLine objects and the tests do not depend on their run order.
 */
public class TestTreeLineNeighbors
{

	@Test
	public void testFlatList()
	{
		// The numbers given to Element follow the line's place in the tree, so that 331 names the
		// first child of 33; the root gets 0.
		TreeLine root = new TreeLine(new Element(0));
		TreeLine child1 = new TreeLine(new Element(1));
		TreeLine child2 = new TreeLine(new Element(2));
		TreeLine child3 = new TreeLine(new Element(3));

		// Children are appended in call order, and the walks must follow that order: child1, then
		// child2, then child3.
		root.addChildLine(child1);
		root.addChildLine(child2);
		root.addChildLine(child3);

		// This is the last step before the checks, and no update call follows it, so the links
		// below must already hold once setExpanded returns.
		root.setExpanded(true);

		// The root opens the order: it has no predecessor in either walk, and it is never linked
		// back to as a predecessor, since it is the table's hidden line. The last line, child3,
		// has no successor.
		assertEquals(null, root.getPredecessor(2));
		// Each line is also checked for isDirty being false, alongside its index 2 links.
		assertFalse(root.isDirty());
		assertEquals(child1, root.getSuccessor(2));
		assertEquals(null, child1.getPredecessor(2));
		assertFalse(child1.isDirty());
		assertEquals(child2, child1.getSuccessor(2));
		assertEquals(child1, child2.getPredecessor(2));
		assertFalse(child2.isDirty());
		assertEquals(child3, child2.getSuccessor(2));
		assertEquals(child2, child3.getPredecessor(2));
		assertFalse(child3.isDirty());
		assertEquals(null, child3.getSuccessor(2));

		// Nothing is nested here and the root is expanded, so the index 0 walk must repeat the
		// index 2 walk link for link.
		assertEquals(null, root.getPredecessor(0));
		assertEquals(child1, root.getSuccessor(0));
		assertEquals(null, child1.getPredecessor(0));
		assertEquals(child2, child1.getSuccessor(0));
		assertEquals(child1, child2.getPredecessor(0));
		assertEquals(child3, child2.getSuccessor(0));
		assertEquals(child2, child3.getPredecessor(0));
		assertEquals(null, child3.getSuccessor(0));

	}

	@Test
	public void testFlatList_CommonUpdate()
	{
		TreeLine root = new TreeLine(new Element(0));
		TreeLine child1 = new TreeLine(new Element(1));
		TreeLine child2 = new TreeLine(new Element(2));
		TreeLine child3 = new TreeLine(new Element(3));

		root.addChildLine(child1);
		root.addChildLine(child2);
		root.addChildLine(child3);

		// Called on the root with a null argument; the expected index 2 links match those of
		// testFlatList exactly.
		root.updateCascade(null);

		assertFalse(root.isDirty());
		assertEquals(null, root.getPredecessor(2));
		assertEquals(child1, root.getSuccessor(2));
		assertFalse(child1.isDirty());
		assertEquals(null, child1.getPredecessor(2));
		assertEquals(child2, child1.getSuccessor(2));
		assertFalse(child2.isDirty());
		assertEquals(child1, child2.getPredecessor(2));
		assertEquals(child3, child2.getSuccessor(2));
		assertFalse(child3.isDirty());
		assertEquals(child2, child3.getPredecessor(2));
		assertEquals(null, child3.getSuccessor(2));
	}

	@Test
	public void testCascadedList()
	{
		TreeLine root = new TreeLine(new Element(0));
		TreeLine child1 = new TreeLine(new Element(1));
		TreeLine child11 = new TreeLine(new Element(11));
		TreeLine child12 = new TreeLine(new Element(12));
		// child1 gets its children and is expanded before it is attached to the root, so this
		// subtree exists before it has a parent.
		child1.addChildLine(child11);
		child1.addChildLine(child12);
		child1.setExpanded(true);
		TreeLine child2 = new TreeLine(new Element(2));
		TreeLine child3 = new TreeLine(new Element(3));
		TreeLine child31 = new TreeLine(new Element(31));
		TreeLine child311 = new TreeLine(new Element(311));
		TreeLine child312 = new TreeLine(new Element(312));
		child31.addChildLine(child311);
		child31.addChildLine(child312);
		child31.setExpanded(true);
		TreeLine child32 = new TreeLine(new Element(32));
		TreeLine child33 = new TreeLine(new Element(33));
		child3.addChildLine(child31);
		child3.addChildLine(child32);
		child3.addChildLine(child33);
		child3.setExpanded(true);
		// Unlike child31, which got its children before it was attached, child33 is attached to
		// child3 first and gets its children afterwards. The expected order is the same either
		// way, so the links must not depend on which way a subtree was built.
		TreeLine child331 = new TreeLine(new Element(331));
		TreeLine child332 = new TreeLine(new Element(332));
		child33.addChildLine(child331);
		child33.addChildLine(child332);
		child33.setExpanded(true);
		TreeLine child4 = new TreeLine(new Element(4));

		root.addChildLine(child1);
		root.addChildLine(child2);
		root.addChildLine(child3);
		root.addChildLine(child4);

		root.setExpanded(true);

		/*
		 * Children
		 */
		assertEquals(null, root.getPredecessor(2));
		assertEquals(child1, root.getSuccessor(2));

		assertEquals(null, child1.getPredecessor(2));
		// An expanded parent is followed directly by its first child: child1 links to child11, not
		// to its sibling child2.
		assertEquals(child11, child1.getSuccessor(2));

		assertEquals(child1, child11.getPredecessor(2));
		assertEquals(child12, child11.getSuccessor(2));

		assertEquals(child11, child12.getPredecessor(2));
		// The last line of a subtree links to the next sibling of its parent: child12 ends
		// child1's subtree, so its successor is child2, and child2 points back to child12.
		assertEquals(child2, child12.getSuccessor(2));

		assertEquals(child12, child2.getPredecessor(2));
		assertEquals(child3, child2.getSuccessor(2));

		assertEquals(child2, child3.getPredecessor(2));
		assertEquals(child31, child3.getSuccessor(2));

		assertEquals(child3, child31.getPredecessor(2));
		assertEquals(child311, child31.getSuccessor(2));

		assertEquals(child31, child311.getPredecessor(2));
		assertEquals(child312, child311.getSuccessor(2));

		assertEquals(child311, child312.getPredecessor(2));
		// child312 ends child31's subtree, so the walk climbs one level and continues with
		// child31's sibling child32.
		assertEquals(child32, child312.getSuccessor(2));

		assertEquals(child312, child32.getPredecessor(2));
		assertEquals(child33, child32.getSuccessor(2));

		assertEquals(child32, child33.getPredecessor(2));
		assertEquals(child331, child33.getSuccessor(2));

		assertEquals(child33, child331.getPredecessor(2));
		assertEquals(child332, child331.getSuccessor(2));

		assertEquals(child331, child332.getPredecessor(2));
		// child332 ends both child33's and child3's subtrees, so the successor climbs two levels
		// to child4. child4 in turn names child332, the deepest last line, as its predecessor.
		assertEquals(child4, child332.getSuccessor(2));

		assertEquals(child332, child4.getPredecessor(2));
		// child4 is the last line of the whole tree, so it has no successor in either walk.
		assertEquals(null, child4.getSuccessor(2));

		/*
		 * Connection
		 */
		assertEquals(null, root.getPredecessor(0));
		// Every line with children is expanded, so the index 0 walk hides nothing here and each
		// expectation repeats the index 2 one.
		assertEquals(child1, root.getSuccessor(0));

		assertEquals(null, child1.getPredecessor(0));
		assertEquals(child11, child1.getSuccessor(0));

		assertEquals(child1, child11.getPredecessor(0));
		assertEquals(child12, child11.getSuccessor(0));

		assertEquals(child11, child12.getPredecessor(0));
		assertEquals(child2, child12.getSuccessor(0));

		assertEquals(child12, child2.getPredecessor(0));
		assertEquals(child3, child2.getSuccessor(0));

		assertEquals(child2, child3.getPredecessor(0));
		assertEquals(child31, child3.getSuccessor(0));

		assertEquals(child3, child31.getPredecessor(0));
		assertEquals(child311, child31.getSuccessor(0));

		assertEquals(child31, child311.getPredecessor(0));
		assertEquals(child312, child311.getSuccessor(0));

		assertEquals(child311, child312.getPredecessor(0));
		assertEquals(child32, child312.getSuccessor(0));

		assertEquals(child312, child32.getPredecessor(0));
		assertEquals(child33, child32.getSuccessor(0));

		assertEquals(child32, child33.getPredecessor(0));
		assertEquals(child331, child33.getSuccessor(0));

		assertEquals(child33, child331.getPredecessor(0));
		assertEquals(child332, child331.getSuccessor(0));

		assertEquals(child331, child332.getPredecessor(0));
		assertEquals(child4, child332.getSuccessor(0));

		assertEquals(child332, child4.getPredecessor(0));
		assertEquals(null, child4.getSuccessor(0));
	}

	@Test
	public void testCascadedList_CommonUpdate()
	{
		TreeLine root = new TreeLine(new Element(0));
		TreeLine child1 = new TreeLine(new Element(1));
		TreeLine child11 = new TreeLine(new Element(11));
		TreeLine child12 = new TreeLine(new Element(12));
		child1.addChildLine(child11);
		child1.addChildLine(child12);
		child1.setExpanded(true);
		TreeLine child2 = new TreeLine(new Element(2));
		TreeLine child3 = new TreeLine(new Element(3));
		TreeLine child31 = new TreeLine(new Element(31));
		TreeLine child311 = new TreeLine(new Element(311));
		TreeLine child312 = new TreeLine(new Element(312));
		child31.addChildLine(child311);
		child31.addChildLine(child312);
		child31.setExpanded(true);
		TreeLine child32 = new TreeLine(new Element(32));
		TreeLine child33 = new TreeLine(new Element(33));
		child3.addChildLine(child31);
		child3.addChildLine(child32);
		child3.addChildLine(child33);
		child3.setExpanded(true);
		TreeLine child331 = new TreeLine(new Element(331));
		TreeLine child332 = new TreeLine(new Element(332));
		child33.addChildLine(child331);
		child33.addChildLine(child332);
		child33.setExpanded(true);
		TreeLine child4 = new TreeLine(new Element(4));

		root.addChildLine(child1);
		root.addChildLine(child2);
		root.addChildLine(child3);
		root.addChildLine(child4);

		root.setExpanded(true);

		// Runs after the root has been expanded, so the links checked below are read after both
		// steps.
		root.updateCascade(null);

		/*
		 * Children
		 */
		assertEquals(null, root.getPredecessor(2));
		assertEquals(child1, root.getSuccessor(2));

		assertEquals(null, child1.getPredecessor(2));
		assertEquals(child11, child1.getSuccessor(2));

		assertEquals(child1, child11.getPredecessor(2));
		assertEquals(child12, child11.getSuccessor(2));

		assertEquals(child11, child12.getPredecessor(2));
		assertEquals(child2, child12.getSuccessor(2));

		assertEquals(child12, child2.getPredecessor(2));
		assertEquals(child3, child2.getSuccessor(2));

		assertEquals(child2, child3.getPredecessor(2));
		assertEquals(child31, child3.getSuccessor(2));

		assertEquals(child3, child31.getPredecessor(2));
		assertEquals(child311, child31.getSuccessor(2));

		assertEquals(child31, child311.getPredecessor(2));
		assertEquals(child312, child311.getSuccessor(2));

		assertEquals(child311, child312.getPredecessor(2));
		assertEquals(child32, child312.getSuccessor(2));

		assertEquals(child312, child32.getPredecessor(2));
		assertEquals(child33, child32.getSuccessor(2));

		assertEquals(child32, child33.getPredecessor(2));
		assertEquals(child331, child33.getSuccessor(2));

		assertEquals(child33, child331.getPredecessor(2));
		assertEquals(child332, child331.getSuccessor(2));

		assertEquals(child331, child332.getPredecessor(2));
		assertEquals(child4, child332.getSuccessor(2));

		assertEquals(child332, child4.getPredecessor(2));
		assertEquals(null, child4.getSuccessor(2));

		/*
		 * Connection
		 */
		assertEquals(null, root.getPredecessor(0));
		assertEquals(child1, root.getSuccessor(0));

		assertEquals(null, child1.getPredecessor(0));
		assertEquals(child11, child1.getSuccessor(0));

		assertEquals(child1, child11.getPredecessor(0));
		assertEquals(child12, child11.getSuccessor(0));

		assertEquals(child11, child12.getPredecessor(0));
		assertEquals(child2, child12.getSuccessor(0));

		assertEquals(child12, child2.getPredecessor(0));
		assertEquals(child3, child2.getSuccessor(0));

		assertEquals(child2, child3.getPredecessor(0));
		assertEquals(child31, child3.getSuccessor(0));

		assertEquals(child3, child31.getPredecessor(0));
		assertEquals(child311, child31.getSuccessor(0));

		assertEquals(child31, child311.getPredecessor(0));
		assertEquals(child312, child311.getSuccessor(0));

		assertEquals(child311, child312.getPredecessor(0));
		assertEquals(child32, child312.getSuccessor(0));

		assertEquals(child312, child32.getPredecessor(0));
		assertEquals(child33, child32.getSuccessor(0));

		assertEquals(child32, child33.getPredecessor(0));
		assertEquals(child331, child33.getSuccessor(0));

		assertEquals(child33, child331.getPredecessor(0));
		assertEquals(child332, child331.getSuccessor(0));

		assertEquals(child331, child332.getPredecessor(0));
		assertEquals(child4, child332.getSuccessor(0));

		assertEquals(child332, child4.getPredecessor(0));
		assertEquals(null, child4.getSuccessor(0));
	}

	@Test
	public void testSomeCollapsedLines()
	{
		TreeLine root = new TreeLine(new Element(0));
		TreeLine child1 = new TreeLine(new Element(1));
		TreeLine child11 = new TreeLine(new Element(11));
		TreeLine child12 = new TreeLine(new Element(12));
		child1.addChildLine(child11);
		child1.addChildLine(child12);
		child1.setExpanded(true);
		TreeLine child2 = new TreeLine(new Element(2));
		TreeLine child3 = new TreeLine(new Element(3));
		TreeLine child31 = new TreeLine(new Element(31));
		TreeLine child311 = new TreeLine(new Element(311));
		TreeLine child312 = new TreeLine(new Element(312));
		child31.addChildLine(child311);
		child31.addChildLine(child312);
		child31.setExpanded(true);
		TreeLine child32 = new TreeLine(new Element(32));
		TreeLine child33 = new TreeLine(new Element(33));
		// No setExpanded call follows for child3, unlike in the tests above; the index 0 checks
		// below treat child3 as collapsed.
		child3.addChildLine(child31);
		child3.addChildLine(child32);
		child3.addChildLine(child33);

		TreeLine child331 = new TreeLine(new Element(331));
		TreeLine child332 = new TreeLine(new Element(332));
		child33.addChildLine(child331);
		child33.addChildLine(child332);
		child33.setExpanded(true);
		TreeLine child4 = new TreeLine(new Element(4));

		root.addChildLine(child1);
		root.addChildLine(child2);
		root.addChildLine(child3);
		root.addChildLine(child4);

		root.setExpanded(true);

		/*
		 * Children
		 */
		assertEquals(null, root.getPredecessor(2));
		assertEquals(child1, root.getSuccessor(2));

		assertEquals(null, child1.getPredecessor(2));
		assertEquals(child11, child1.getSuccessor(2));

		assertEquals(child1, child11.getPredecessor(2));
		assertEquals(child12, child11.getSuccessor(2));

		assertEquals(child11, child12.getPredecessor(2));
		assertEquals(child2, child12.getSuccessor(2));

		assertEquals(child12, child2.getPredecessor(2));
		assertEquals(child3, child2.getSuccessor(2));

		assertEquals(child2, child3.getPredecessor(2));
		// The index 2 walk ignores child3 being collapsed and still enters child31 and its
		// children, so the Children expectations are the same as in testCascadedList.
		assertEquals(child31, child3.getSuccessor(2));

		assertEquals(child3, child31.getPredecessor(2));
		assertEquals(child311, child31.getSuccessor(2));

		assertEquals(child31, child311.getPredecessor(2));
		assertEquals(child312, child311.getSuccessor(2));

		assertEquals(child311, child312.getPredecessor(2));
		assertEquals(child32, child312.getSuccessor(2));

		assertEquals(child312, child32.getPredecessor(2));
		assertEquals(child33, child32.getSuccessor(2));

		assertEquals(child32, child33.getPredecessor(2));
		assertEquals(child331, child33.getSuccessor(2));

		assertEquals(child33, child331.getPredecessor(2));
		assertEquals(child332, child331.getSuccessor(2));

		assertEquals(child331, child332.getPredecessor(2));
		assertEquals(child4, child332.getSuccessor(2));

		assertEquals(child332, child4.getPredecessor(2));
		assertEquals(null, child4.getSuccessor(2));

		/*
		 * Connection
		 */
		assertEquals(null, root.getPredecessor(0));
		assertEquals(child1, root.getSuccessor(0));

		assertEquals(null, child1.getPredecessor(0));
		assertEquals(child11, child1.getSuccessor(0));

		assertEquals(child1, child11.getPredecessor(0));
		assertEquals(child12, child11.getSuccessor(0));

		assertEquals(child11, child12.getPredecessor(0));
		assertEquals(child2, child12.getSuccessor(0));

		assertEquals(child12, child2.getPredecessor(0));
		assertEquals(child3, child2.getSuccessor(0));

		assertEquals(child2, child3.getPredecessor(0));
		// In the index 0 walk, child3's whole subtree is skipped, including the expanded child31
		// and child33. So child3 links straight to child4, and child4's predecessor is child3
		// rather than child332. The hidden lines are not checked in this walk.
		assertEquals(child4, child3.getSuccessor(0));

		assertEquals(child3, child4.getPredecessor(0));
		assertEquals(null, child4.getSuccessor(0));
	}

	@Test
	public void testSomeCollapsedLines_CommonUpdate()
	{
		TreeLine root = new TreeLine(new Element(0));
		TreeLine child1 = new TreeLine(new Element(1));
		TreeLine child11 = new TreeLine(new Element(11));
		TreeLine child12 = new TreeLine(new Element(12));
		child1.addChildLine(child11);
		child1.addChildLine(child12);
		child1.setExpanded(true);

		TreeLine child2 = new TreeLine(new Element(2));
		TreeLine child3 = new TreeLine(new Element(3));
		TreeLine child31 = new TreeLine(new Element(31));
		TreeLine child311 = new TreeLine(new Element(311));
		TreeLine child312 = new TreeLine(new Element(312));
		child31.addChildLine(child311);
		child31.addChildLine(child312);
		child31.setExpanded(true);
		TreeLine child32 = new TreeLine(new Element(32));
		TreeLine child33 = new TreeLine(new Element(33));
		child3.addChildLine(child31);
		child3.addChildLine(child32);
		child3.addChildLine(child33);
		TreeLine child331 = new TreeLine(new Element(331));
		TreeLine child332 = new TreeLine(new Element(332));
		child33.addChildLine(child331);
		child33.addChildLine(child332);
		child33.setExpanded(true);
		TreeLine child4 = new TreeLine(new Element(4));

		root.addChildLine(child1);
		root.addChildLine(child2);
		root.addChildLine(child3);
		root.addChildLine(child4);

		root.setExpanded(true);

		// Runs on the root after setExpanded, while child3 is still collapsed.
		root.updateCascade(null);

		/*
		 * Children
		 */
		assertEquals(null, root.getPredecessor(2));
		assertEquals(child1, root.getSuccessor(2));

		assertEquals(null, child1.getPredecessor(2));
		assertEquals(child11, child1.getSuccessor(2));

		assertEquals(child1, child11.getPredecessor(2));
		assertEquals(child12, child11.getSuccessor(2));

		assertEquals(child11, child12.getPredecessor(2));
		assertEquals(child2, child12.getSuccessor(2));

		assertEquals(child12, child2.getPredecessor(2));
		assertEquals(child3, child2.getSuccessor(2));

		assertEquals(child2, child3.getPredecessor(2));
		assertEquals(child31, child3.getSuccessor(2));

		assertEquals(child3, child31.getPredecessor(2));
		assertEquals(child311, child31.getSuccessor(2));

		assertEquals(child31, child311.getPredecessor(2));
		assertEquals(child312, child311.getSuccessor(2));

		assertEquals(child311, child312.getPredecessor(2));
		assertEquals(child32, child312.getSuccessor(2));

		assertEquals(child312, child32.getPredecessor(2));
		assertEquals(child33, child32.getSuccessor(2));

		assertEquals(child32, child33.getPredecessor(2));
		assertEquals(child331, child33.getSuccessor(2));

		assertEquals(child33, child331.getPredecessor(2));
		assertEquals(child332, child331.getSuccessor(2));

		assertEquals(child331, child332.getPredecessor(2));
		assertEquals(child4, child332.getSuccessor(2));

		assertEquals(child332, child4.getPredecessor(2));
		assertEquals(null, child4.getSuccessor(2));

		/*
		 * Connection
		 */
		assertEquals(null, root.getPredecessor(0));
		assertEquals(child1, root.getSuccessor(0));

		assertEquals(null, child1.getPredecessor(0));
		assertEquals(child11, child1.getSuccessor(0));

		assertEquals(child1, child11.getPredecessor(0));
		assertEquals(child12, child11.getSuccessor(0));

		assertEquals(child11, child12.getPredecessor(0));
		assertEquals(child2, child12.getSuccessor(0));

		assertEquals(child12, child2.getPredecessor(0));
		assertEquals(child3, child2.getSuccessor(0));

		assertEquals(child2, child3.getPredecessor(0));
		assertEquals(child4, child3.getSuccessor(0));

		assertEquals(child3, child4.getPredecessor(0));
		assertEquals(null, child4.getSuccessor(0));
	}

	@Test
	public void testSomeCollapsedLines2LevelsDown_CommonUpdate()
	{
		TreeLine root = new TreeLine(new Element(0));

		TreeLine child1 = new TreeLine(new Element(1));
		TreeLine child11 = new TreeLine(new Element(11));
		child1.addChildLine(child11);
		// Set to false while child1 has its single child, and before child11 has children of its
		// own; the expected links still account for child111 and child112 added afterwards.
		child1.setExpanded(false);
		TreeLine child111 = new TreeLine(new Element(111));
		TreeLine child112 = new TreeLine(new Element(112));
		child11.addChildLine(child111);
		child11.addChildLine(child112);
		child11.setExpanded(true);

		TreeLine child2 = new TreeLine(new Element(2));

		root.addChildLine(child1);
		root.addChildLine(child2);

		root.setExpanded(true);

		root.updateCascade(null);

		/*
		 * Children
		 */
		assertEquals(null, root.getPredecessor(2));
		assertEquals(child1, root.getSuccessor(2));

		assertEquals(null, child1.getPredecessor(2));
		assertEquals(child11, child1.getSuccessor(2));

		assertEquals(child1, child11.getPredecessor(2));
		// The index 2 walk descends through the collapsed child1 into child11 and its children,
		// giving the full order root, child1, child11, child111, child112, child2.
		assertEquals(child111, child11.getSuccessor(2));

		assertEquals(child11, child111.getPredecessor(2));
		assertEquals(child112, child111.getSuccessor(2));

		assertEquals(child111, child112.getPredecessor(2));
		assertEquals(child2, child112.getSuccessor(2));

		assertEquals(child112, child2.getPredecessor(2));
		assertEquals(null, child2.getSuccessor(2));

		/*
		 * Connection
		 */
		assertEquals(null, root.getPredecessor(0));
		assertEquals(child1, root.getSuccessor(0));

		assertEquals(null, child1.getPredecessor(0));
		// In the index 0 walk, child1 links directly to child2: child11 is expanded, but its
		// parent child1 is collapsed, so child11, child111 and child112 all stay out of this walk.
		assertEquals(child2, child1.getSuccessor(0));

		assertEquals(child1, child2.getPredecessor(0));
		assertEquals(null, child2.getSuccessor(0));

	}

	@Test
	public void testDrilledSuccessor()
	{
	}

}
