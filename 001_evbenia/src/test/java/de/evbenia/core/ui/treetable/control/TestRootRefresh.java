/*
 * Tests how TableManager's refresh handler brings the root TreeLine list in line with the input
 * element list: lines are inserted for new elements, dropped for elements no longer present, and
 * reordered to follow the input. Each test builds the root lines by adding straight into the list
 * returned by getAllOrCurrentRootLines, installs the input through the flat DataConnector below,
 * then calls refreshLines and joinLineTree before checking that same list. Checks on a list
 * fetched before the refresh only hold if refreshLines edits that list in place rather than
 * replacing it.
 */
package de.evbenia.core.ui.treetable.control;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class TestRootRefresh {
	/**
	 * No setInput call is made here, so refreshLines runs on an empty list with no connector
	 * installed and must leave the root lines empty.
	 */
	@Test
	public void testEmptyList() {
		TableManager tm = new TableManager();

		List<ITreeTableElement> list = new ArrayList<ITreeTableElement>();
		tm.refreshHandler.refreshLines(list);

		List<TreeLine> treeList = tm.getAllOrCurrentRootLines();
		tm.refreshHandler.joinLineTree(tm.getRoot());
		assertEquals(0, treeList.size());
	}

	@Test
	public void testNewList() {
		TableManager tm = new TableManager();

		List<ITreeTableElement> list = new ArrayList<ITreeTableElement>();
		// DataConnector keeps the list reference itself, so the three elements added after
		// setInput are still part of the input at refresh time.
		tm.setInput(new DataConnector(list));

		list.add(new Element(0));
		list.add(new Element(1));
		list.add(new Element(2));

		tm.refreshHandler.refreshLines(list);

		// Here the root lines are fetched only after the refresh, starting from no lines at all.
		List<TreeLine> treeList = tm.getAllOrCurrentRootLines();
		tm.refreshHandler.joinLineTree(tm.getRoot());
		assertEquals(3, treeList.size());
		assertEquals(0, treeList.get(0).data.getData());
		assertEquals(1, treeList.get(1).data.getData());
		assertEquals(2, treeList.get(2).data.getData());
	}

	@Test
	public void testClearList() {
		TableManager tm = new TableManager();
		List<ITreeTableElement> list = new ArrayList<ITreeTableElement>();

		// The list is fetched before the refresh and filled by hand; the later size check on this
		// same reference only passes if refreshLines changes it in place.
		List<TreeLine> treeList = tm.getAllOrCurrentRootLines();
		TreeLine line;
		// These lines hold elements that are not in the empty input, so all three must be removed.
		treeList.add(line = new TreeLine(new Element(0)));
		treeList.add(line = new TreeLine(new Element(1)));
		treeList.add(line = new TreeLine(new Element(2)));

		tm.setInput(new DataConnector(list));
		tm.refreshHandler.refreshLines(list);

		tm.refreshHandler.joinLineTree(tm.getRoot());
		assertEquals(0, treeList.size());
	}

	@Test
	public void testNoChange() {
		TableManager tm = new TableManager();
		List<ITreeTableElement> list = new ArrayList<ITreeTableElement>();

		// Every line wraps the very same Element object that sits in the input, in the same order,
		// so the refresh should keep all three lines as they are.
		List<TreeLine> treeList = tm.getAllOrCurrentRootLines();
		Element e;
		TreeLine line;
		list.add(e = new Element(0));
		treeList.add(line = new TreeLine(e));
		list.add(e = new Element(1));
		treeList.add(line = new TreeLine(e));
		list.add(e = new Element(2));
		treeList.add(line = new TreeLine(e));

		tm.setInput(new DataConnector(list));
		tm.refreshHandler.refreshLines(list);

		tm.refreshHandler.joinLineTree(tm.getRoot());
		assertEquals(3, treeList.size());
		assertEquals(0, treeList.get(0).data.getData());
		assertEquals(1, treeList.get(1).data.getData());
		assertEquals(2, treeList.get(2).data.getData());
	}

	@Test
	public void testInsertStart() {
		TableManager tm = new TableManager();
		List<ITreeTableElement> list = new ArrayList<ITreeTableElement>();

		List<TreeLine> treeList = tm.getAllOrCurrentRootLines();
		TreeLine line;
		// Element 0 has no line, so the refresh must insert a new line in front of the two
		// existing ones.
		list.add(new Element(0));
		list.add(new Element(1));
		treeList.add(line = new TreeLine(list.get(1)));
		list.add(new Element(2));
		treeList.add(line = new TreeLine(list.get(2)));

		tm.setInput(new DataConnector(list));
		tm.refreshHandler.refreshLines(list);

		tm.refreshHandler.joinLineTree(tm.getRoot());
		assertEquals(3, treeList.size());
		assertEquals(0, treeList.get(0).data.getData());
		assertEquals(1, treeList.get(1).data.getData());
		assertEquals(2, treeList.get(2).data.getData());
	}

	@Test
	public void testInsertMiddle() {
		TableManager tm = new TableManager();
		List<ITreeTableElement> list = new ArrayList<ITreeTableElement>();

		List<TreeLine> treeList = tm.getAllOrCurrentRootLines();
		Element e;
		TreeLine line;
		list.add(e = new Element(0));
		treeList.add(line = new TreeLine(e));
		// Element 1 has no line and must be inserted between the lines for 0 and 2.
		list.add(new Element(1));
		list.add(new Element(2));
		treeList.add(line = new TreeLine(list.get(2)));

		tm.setInput(new DataConnector(list));
		tm.refreshHandler.refreshLines(list);

		tm.refreshHandler.joinLineTree(tm.getRoot());
		assertEquals(3, treeList.size());
		assertEquals(0, treeList.get(0).data.getData());
		assertEquals(1, treeList.get(1).data.getData());
		assertEquals(2, treeList.get(2).data.getData());
	}

	@Test
	public void testInsertEnd() {
		TableManager tm = new TableManager();
		List<ITreeTableElement> list = new ArrayList<ITreeTableElement>();

		List<TreeLine> treeList = tm.getAllOrCurrentRootLines();
		Element e;
		TreeLine line;
		list.add(e = new Element(0));
		treeList.add(line = new TreeLine(e));
		list.add(e = new Element(1));
		treeList.add(line = new TreeLine(e));
		// Element 2 has no line and must be appended after the existing two.
		list.add(new Element(2));

		tm.setInput(new DataConnector(list));
		tm.refreshHandler.refreshLines(list);

		tm.refreshHandler.joinLineTree(tm.getRoot());
		assertEquals(3, treeList.size());
		assertEquals(0, treeList.get(0).data.getData());
		assertEquals(1, treeList.get(1).data.getData());
		assertEquals(2, treeList.get(2).data.getData());
	}

	@Test
	public void testRemoveMiddle() {
		TableManager tm = new TableManager();
		List<ITreeTableElement> list = new ArrayList<ITreeTableElement>();

		List<TreeLine> treeList = tm.getAllOrCurrentRootLines();
		Element e;
		TreeLine line;
		list.add(e = new Element(0));
		treeList.add(line = new TreeLine(e));
		// This line wraps an Element that is not in the input, so it is the one dropped, leaving 0
		// and 2 in order.
		treeList.add(line = new TreeLine(new Element(1)));
		list.add(e = new Element(2));
		treeList.add(line = new TreeLine(e));

		tm.setInput(new DataConnector(list));
		tm.refreshHandler.refreshLines(list);

		tm.refreshHandler.joinLineTree(tm.getRoot());
		assertEquals(2, treeList.size());
		assertEquals(0, treeList.get(0).data.getData());
		assertEquals(2, treeList.get(1).data.getData());
	}

	@Test
	public void testRemoveEnd() {
		TableManager tm = new TableManager();
		List<ITreeTableElement> list = new ArrayList<ITreeTableElement>();

		List<TreeLine> treeList = tm.getAllOrCurrentRootLines();
		Element e;
		TreeLine line;
		list.add(e = new Element(0));
		treeList.add(line = new TreeLine(e));
		list.add(e = new Element(1));
		treeList.add(line = new TreeLine(e));
		// The last line's element is absent from the input, so only the trailing line goes.
		treeList.add(line = new TreeLine(new Element(2)));

		tm.setInput(new DataConnector(list));
		tm.refreshHandler.refreshLines(list);

		tm.refreshHandler.joinLineTree(tm.getRoot());
		assertEquals(2, treeList.size());
		assertEquals(0, treeList.get(0).data.getData());
		assertEquals(1, treeList.get(1).data.getData());
	}

	@Test
	public void testReorder1() {
		TableManager tm = new TableManager();
		List<ITreeTableElement> list = new ArrayList<ITreeTableElement>();

		List<TreeLine> treeList = tm.getAllOrCurrentRootLines();
		Element e;
		TreeLine line;
		list.add(e = new Element(0));
		list.add(e = new Element(1));
		list.add(e = new Element(2));
		list.add(e = new Element(3));
		list.add(e = new Element(4));

		// The lines hold the same objects as the input but not in input order; the refresh must
		// sort them so data reads 0 to 4.
		treeList.add(line = new TreeLine(list.get(0)));
		treeList.add(line = new TreeLine(list.get(1)));
		// Switch 2,3
		treeList.add(line = new TreeLine(list.get(3)));
		treeList.add(line = new TreeLine(list.get(2)));
		treeList.add(line = new TreeLine(list.get(4)));

		tm.setInput(new DataConnector(list));
		tm.refreshHandler.refreshLines(list);

		tm.refreshHandler.joinLineTree(tm.getRoot());
		assertEquals(5, treeList.size());
		assertEquals(0, treeList.get(0).data.getData());
		assertEquals(1, treeList.get(1).data.getData());
		assertEquals(2, treeList.get(2).data.getData());
		assertEquals(3, treeList.get(3).data.getData());
		assertEquals(4, treeList.get(4).data.getData());
	}

	@Test
	public void testReorder2() {
		TableManager tm = new TableManager();
		List<ITreeTableElement> list = new ArrayList<ITreeTableElement>();

		List<TreeLine> treeList = tm.getAllOrCurrentRootLines();
		Element e;
		TreeLine line;
		list.add(e = new Element(0));
		list.add(e = new Element(1));
		list.add(e = new Element(2));
		list.add(e = new Element(3));
		list.add(e = new Element(4));

		// The lines are in exactly reversed input order, the worst case for reordering; all five
		// must end up as 0, 1, 2, 3, 4.
		treeList.add(line = new TreeLine(list.get(4)));
		treeList.add(line = new TreeLine(list.get(3)));
		treeList.add(line = new TreeLine(list.get(2)));
		treeList.add(line = new TreeLine(list.get(1)));
		treeList.add(line = new TreeLine(list.get(0)));

		tm.setInput(new DataConnector(list));
		tm.refreshHandler.refreshLines(list);

		tm.refreshHandler.joinLineTree(tm.getRoot());
		assertEquals(5, treeList.size());
		assertEquals(0, treeList.get(0).data.getData());
		assertEquals(1, treeList.get(1).data.getData());
		assertEquals(2, treeList.get(2).data.getData());
		assertEquals(3, treeList.get(3).data.getData());
		assertEquals(4, treeList.get(4).data.getData());
	}

	@Test
	public void testComplex() {
		TableManager tm = new TableManager();
		List<ITreeTableElement> list = new ArrayList<ITreeTableElement>();

		List<TreeLine> treeList = tm.getAllOrCurrentRootLines();
		Element e;
		TreeLine line, line0, line1, line2;
		list.add(e = new Element(0));
		list.add(e = new Element(1));
		list.add(e = new Element(2));
		list.add(e = new Element(3));
		list.add(e = new Element(4));
		// Element 5 exists only as a line, not in the input
		e = new Element(5);

		treeList.add(line0 = new TreeLine(list.get(0)));
		treeList.add(line = new TreeLine(e));
		treeList.add(line2 = new TreeLine(list.get(2)));
		treeList.add(line1 = new TreeLine(list.get(1)));

		tm.setInput(new DataConnector(list));
		tm.refreshHandler.refreshLines(list);

		tm.refreshHandler.joinLineTree(tm.getRoot());
		assertEquals(5, treeList.size());
		// The first three positions are compared with the original TreeLine objects, so lines for
		// elements still present must be kept and moved rather than rebuilt; the two new lines are
		// only checked by their data.
		assertEquals(line0, treeList.get(0));
		assertEquals(line1, treeList.get(1));
		assertEquals(line2, treeList.get(2));
		assertEquals(3, treeList.get(3).data.getData());
		assertEquals(4, treeList.get(4).data.getData());
	}

	/**
	 * Minimal flat connector for these tests: it serves the given list as the root elements and no
	 * children or columns.
	 */
	public class DataConnector implements IDataConnector {
		private List<ITreeTableElement> elements;

		/**
		 * The list is stored by reference, not copied, so later changes by the test show up as
		 * input.
		 */
		public DataConnector(List<ITreeTableElement> elements) {
			this.elements = elements;
		}

		@Override
		public List<ITreeTableElement> getRootElements() {
			return elements;
		}

		@Override
		public List<ITreeTableElement> getChildren(ITreeTableElement element) {
			return Collections.emptyList();
		}

		@Override
		public boolean isLineElement(ITreeTableElement line, Object element) {
			return true;
		}

		@Override
		public void updateCellContent(ITreeTableElement element, TreeCell cell, TreeColumn column) {
		}

		@Override
		public List<TreeColumn> getColumns() {
			return Collections.emptyList();
		}

		@Override
		public String getNewLineText() {
			return null;
		}

	}

}
