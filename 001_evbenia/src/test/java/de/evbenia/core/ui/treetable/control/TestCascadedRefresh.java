/*
 * Checks how the refresh handler of a TableManager rebuilds its tree of TreeLine objects from a
 * connector's root and child elements. Each test fills a local Connector with Element objects.
 * Most tests also give the manager a set of existing lines that does not match the connector. Each
 * test then calls setConnector followed by doRefreshLines(false) and checks the resulting roots
 * and children. The assertions show that the tree follows the connector's order, that lines whose
 * element the connector lacks disappear, that existing lines are largely reused by identity at
 * their new position, and that missing lines are created.
 */
package de.evbenia.core.ui.treetable.control;

import de.evbenia.core.utils.MapOfLists;

import java.util.List;

import org.junit.Assert;
import org.junit.Test;

/**
 * The class has no fields, so each test builds its own TableManager and Connector and nothing
 * carries over between tests.
 */
public class TestCascadedRefresh {

  @Test
  public void testNewList() {
    TableManager tm = new TableManager();

    Connector c = new Connector();

    Element element = new Element(0);
    c.add(element);

    Element elementX = new Element(1);
    c.add(elementX);

    element = new Element(2);
    c.add(element);

    // The list from getList is filled in place, and the same map backs Connector.getChildren, so
    // these additions become the children of element 1 that the refresh reads.
    List<ITreeTableElement> list = c.children.getList(elementX);

    Element child = new Element(10);
    list.add(child);

    child = new Element(11);
    list.add(child);

    Element childX = new Element(12);
    list.add(childX);

    // Two grandchildren go under element 12, which gives the tree a third level that the refresh
    // has to reach.
    list = c.children.getList(childX);

    child = new Element(120);
    list.add(child);

    child = new Element(121);
    list.add(child);

    // No lines exist before this refresh, so every line in the resulting tree has to be created
    // from the connector's elements.
    tm.refreshHandler.setConnector(c);
    tm.refreshHandler.doRefreshLines(false);

    // The tree holds eight elements (3 roots, 3 children, 2 grandchildren), yet the count is 3, so
    // getLinesCount counts root lines only.
    Assert.assertEquals(3, tm.getLinesCount());

    Assert.assertEquals(0, tm.getRootLine(0).data.getData());
    Assert.assertEquals(1, tm.getRootLine(1).data.getData());
    Assert.assertEquals(2, tm.getRootLine(2).data.getData());

    Assert.assertEquals(0, tm.getRootLine(0).getChildrenCount());

    Assert.assertEquals(3, tm.getRootLine(1).getChildrenCount());
    Assert.assertEquals(10, tm.getRootLine(1).getChild(0).data.getData());
    Assert.assertEquals(11, tm.getRootLine(1).getChild(1).data.getData());
    Assert.assertEquals(12, tm.getRootLine(1).getChild(2).data.getData());
    // Element 12 is the last child and holds both grandchildren, so this checks nesting as well as
    // order.
    Assert.assertEquals(2, tm.getRootLine(1).getChild(2).getChildrenCount());
    Assert.assertEquals(120, tm.getRootLine(1).getChild(2).getChild(0).data.getData());
    Assert.assertEquals(121, tm.getRootLine(1).getChild(2).getChild(1).data.getData());

    Assert.assertEquals(0, tm.getRootLine(2).getChildrenCount());
  }


  /**
   * The existing line for element 0 carries two child lines, for 100 and 110, which the connector
   * does not know. The refresh has to drop them and also add lines for roots 1 and 2.
   */
  @Test
  public void testRemoveChildren() {
    TableManager tm = new TableManager();

    Connector c = new Connector();

    Element element = new Element(0);
    c.add(element);

    Element elementX = new Element(1);
    c.add(elementX);

    element = new Element(2);
    c.add(element);

    List<ITreeTableElement> list = c.children.getList(elementX);

    Element child = new Element(10);
    list.add(child);

    child = new Element(11);
    list.add(child);

    child = new Element(12);
    list.add(child);

    TreeLine line = new TreeLine(c.getElements()[0]);
    tm.addRootLine(line);

    // Element 100 is a new object registered nowhere in the connector, so this child line has no
    // match.
    TreeLine lChild = new TreeLine(new Element(100));
    line.addChildLine(lChild);

    lChild = new TreeLine(new Element(110));
    line.addChildLine(lChild);

    tm.refreshHandler.setConnector(c);
    tm.refreshHandler.doRefreshLines(false);

    Assert.assertEquals(3, tm.getLinesCount());

    Assert.assertEquals(0, tm.getRootLine(0).data.getData());
    Assert.assertEquals(1, tm.getRootLine(1).data.getData());
    Assert.assertEquals(2, tm.getRootLine(2).data.getData());

    Assert.assertEquals(0, tm.getRootLine(0).getChildrenCount());

    // No line for element 1 existed, so its root line and its three child lines (10, 11, 12) were
    // all created by the refresh.
    Assert.assertEquals(3, tm.getRootLine(1).getChildrenCount());

    Assert.assertEquals(0, tm.getRootLine(2).getChildrenCount());
  }



  /**
   * A line for element 11 starts under root 0 and has to move down to become the second child of
   * root 1.
   */
  @Test
  public void testMoveChildrenDownwards() {
    TableManager tm = new TableManager();

    Connector c = new Connector();

    Element element = new Element(0);
    c.add(element);

    Element elementX = new Element(1);
    c.add(elementX);

    element = new Element(2);
    c.add(element);

    List<ITreeTableElement> list = c.children.getList(elementX);

    Element child = new Element(10);
    list.add(child);

    child = new Element(11);
    list.add(child);

    child = new Element(12);
    list.add(child);

    TreeLine line = new TreeLine(c.getElements()[0]);
    tm.addRootLine(line);

    TreeLine lChild = new TreeLine(new Element(100));
    line.addChildLine(lChild);

    // Index 1 of element 1's children is element 11. The test keeps a reference to this line so it
    // can check identity after the move.
    TreeLine childX = new TreeLine(c.children.getElements(elementX).get(1));
    line.addChildLine(childX);

    tm.refreshHandler.setConnector(c);
    tm.refreshHandler.doRefreshLines(false);

    Assert.assertEquals(3, tm.getLinesCount());

    Assert.assertEquals(0, tm.getRootLine(0).data.getData());
    Assert.assertEquals(1, tm.getRootLine(1).data.getData());
    Assert.assertEquals(2, tm.getRootLine(2).data.getData());

    Assert.assertEquals(0, tm.getRootLine(0).getChildrenCount());

    Assert.assertEquals(3, tm.getRootLine(1).getChildrenCount());
    // This is an identity check: the same childX object sits at its new position instead of being
    // replaced by a new line.
    Assert.assertTrue(tm.getRootLine(1).getChild(1) == childX);

    Assert.assertEquals(0, tm.getRootLine(2).getChildrenCount());
  }


  /**
   * All three root lines already exist here, and the misplaced line for 11 starts under root 2, so
   * it has to move upwards in the table.
   */
  @Test
  public void testMoveChildrenUpwards() {
    TableManager tm = new TableManager();

    Connector c = new Connector();

    Element element = new Element(0);
    c.add(element);

    Element elementX = new Element(1);
    c.add(elementX);

    element = new Element(2);
    c.add(element);

    List<ITreeTableElement> list = c.children.getList(elementX);

    Element child = new Element(10);
    list.add(child);

    child = new Element(11);
    list.add(child);

    child = new Element(12);
    list.add(child);

    TreeLine line = new TreeLine(c.getElements()[0]);
    tm.addRootLine(line);

    line = new TreeLine(c.getElements()[1]);
    tm.addRootLine(line);

    // At this point line is the root line for element 2, so the two child lines below are attached
    // to it.
    line = new TreeLine(c.getElements()[2]);
    tm.addRootLine(line);

    TreeLine lChild = new TreeLine(new Element(100));
    line.addChildLine(lChild);

    TreeLine childX = new TreeLine(c.children.getElements(elementX).get(1));
    line.addChildLine(childX);

    tm.refreshHandler.setConnector(c);
    tm.refreshHandler.doRefreshLines(false);

    Assert.assertEquals(3, tm.getLinesCount());

    Assert.assertEquals(0, tm.getRootLine(0).data.getData());
    Assert.assertEquals(1, tm.getRootLine(1).data.getData());
    Assert.assertEquals(2, tm.getRootLine(2).data.getData());

    Assert.assertEquals(0, tm.getRootLine(0).getChildrenCount());

    Assert.assertEquals(3, tm.getRootLine(1).getChildrenCount());
    // childX keeps its identity while moving from under root 2 to the middle of root 1's children.
    Assert.assertTrue(tm.getRootLine(1).getChild(1) == childX);

    // Root 2 ends up with no children, because 100 is unknown to the connector and 11 has moved to
    // root 1.
    Assert.assertEquals(0, tm.getRootLine(2).getChildrenCount());
  }


  @Test
  public void testMoveChildChildUpwards() {
    TableManager tm = new TableManager();

    Connector c = new Connector();

    Element element = new Element(0);
    c.add(element);

    Element element1 = new Element(1);
    c.add(element1);

    Element element2 = new Element(2);
    c.add(element2);

    List<ITreeTableElement> list = c.children.getList(element1);

    element = new Element(10);
    list.add(element);

    element = new Element(11);
    list.add(element);

    // Here element still refers to Element(11), so 111 becomes the child of 11. element is
    // reassigned right after this.
    List<ITreeTableElement> list1 = c.children.getList(element);

    element = new Element(111);
    list1.add(element);

    // list is still the child list of element 1, so 12 is added after 10 and 11, giving element 1
    // the children 10, 11, 12.
    element = new Element(12);
    list.add(element);

    list = c.children.getList(element2);

    element = new Element(20);
    list.add(element);

    element = new Element(22);
    list.add(element);

    TreeLine line = new TreeLine(c.getElements()[0]);
    tm.addRootLine(line);

    line = new TreeLine(c.getElements()[1]);
    tm.addRootLine(line);

    TreeLine lChild = new TreeLine(c.children.getList(element1).get(0));
    line.addChildLine(lChild);

    // Index 2 is element 12. Element 11 is skipped, so the refresh has to bring its line in from
    // elsewhere.
    lChild = new TreeLine(c.children.getList(element1).get(2));
    line.addChildLine(lChild);

    line = new TreeLine(c.getElements()[2]);
    tm.addRootLine(line);

    lChild = new TreeLine(c.children.getList(element2).get(0));
    line.addChildLine(lChild);

    // Element 21 is not registered with the connector. Its line and its unknown children 210 and
    // 212 should vanish, while llChildX inside it has to survive.
    Element e21 = new Element(21);
    lChild = new TreeLine(e21);
    line.addChildLine(lChild);

    Element e210 = new Element(210);
    TreeLine llChild = new TreeLine(e210);
    lChild.addChildLine(llChild);

    // Index 1 of element 1's children is element 11, so this line starts two levels below its
    // correct place and under the wrong root.
    TreeLine llChildX = new TreeLine(c.children.getList(element1).get(1));
    lChild.addChildLine(llChildX);

    Element e212 = new Element(212);
    llChild = new TreeLine(e212);
    lChild.addChildLine(llChild);

    lChild = new TreeLine(c.children.getList(element2).get(1));
    line.addChildLine(lChild);

    tm.refreshHandler.setConnector(c);
    tm.refreshHandler.doRefreshLines(false);

    Assert.assertEquals(3, tm.getLinesCount());

    Assert.assertEquals(0, tm.getRootLine(0).data.getData());
    Assert.assertEquals(1, tm.getRootLine(1).data.getData());
    Assert.assertEquals(2, tm.getRootLine(2).data.getData());

    Assert.assertEquals(0, tm.getRootLine(0).getChildrenCount());

    // Root 1 ends with 10, the moved llChildX and 12, in the connector's order.
    Assert.assertEquals(3, tm.getRootLine(1).getChildrenCount());
    Assert.assertEquals(10, tm.getRootLine(1).getChild(0).data.getData());

    Assert.assertTrue(tm.getRootLine(1).getChild(1) == llChildX);
    // No line for 111 existed anywhere, so this child was created under the moved line.
    Assert.assertEquals(111, tm.getRootLine(1).getChild(1).getChild(0).data.getData());

    Assert.assertEquals(12, tm.getRootLine(1).getChild(2).data.getData());

    Assert.assertEquals(2, tm.getRootLine(2).getChildrenCount());
    Assert.assertEquals(20, tm.getRootLine(2).getChild(0).data.getData());
    Assert.assertEquals(22, tm.getRootLine(2).getChild(1).data.getData());
  }


  /**
   * A whole subtree moves here. line11 begins as a root line with three children and has to become
   * the middle child of root 1, keeping those children.
   */
  @Test
  public void testMoveTree() {
    TableManager tm = new TableManager();

    Connector c = new Connector();

    Element element = new Element(0);
    c.add(element);

    Element element1 = new Element(1);
    c.add(element1);

    element = new Element(2);
    c.add(element);

    List<ITreeTableElement> list = c.children.getList(element1);

    element = new Element(10);
    list.add(element);
    Element element11 = new Element(11);
    list.add(element11);
    element = new Element(12);
    list.add(element);

    list = c.children.getList(element11);
    element = new Element(110);
    list.add(element);
    element = new Element(111);
    list.add(element);
    element = new Element(112);
    list.add(element);

    TreeLine line = new TreeLine(c.getElements()[0]);
    tm.addRootLine(line);

    // No root line is added for element 1, so the refresh has to create it between roots 0 and 2.
    line = new TreeLine(c.getElements()[2]);
    tm.addRootLine(line);

    TreeLine line11 = new TreeLine(element11);
    tm.addRootLine(line11);

    TreeLine lChild = new TreeLine(c.children.getList(element11).get(0));
    line11.addChildLine(lChild);

    lChild = new TreeLine(c.children.getList(element11).get(1));
    line11.addChildLine(lChild);

    lChild = new TreeLine(c.children.getList(element11).get(2));
    line11.addChildLine(lChild);

    tm.refreshHandler.setConnector(c);
    tm.refreshHandler.doRefreshLines(false);

    Assert.assertEquals(3, tm.getLinesCount());

    Assert.assertEquals(0, tm.getRootLine(0).data.getData());
    Assert.assertEquals(1, tm.getRootLine(1).data.getData());
    Assert.assertEquals(2, tm.getRootLine(2).data.getData());

    Assert.assertEquals(0, tm.getRootLine(0).getChildrenCount());

    Assert.assertEquals(3, tm.getRootLine(1).getChildrenCount());
    Assert.assertEquals(10, tm.getRootLine(1).getChild(0).data.getData());

    // line11 keeps its identity one level deeper than where it started.
    Assert.assertTrue(tm.getRootLine(1).getChild(1) == line11);

    Assert.assertEquals(12, tm.getRootLine(1).getChild(2).data.getData());

    Assert.assertEquals(3, tm.getRootLine(1).getChild(1).getChildrenCount());
    Assert.assertEquals(110, tm.getRootLine(1).getChild(1).getChild(0).data.getData());
    Assert.assertEquals(111, tm.getRootLine(1).getChild(1).getChild(1).data.getData());
    Assert.assertEquals(112, tm.getRootLine(1).getChild(1).getChild(2).data.getData());

    // The handler's cache field is null once doRefreshLines returns.
    Assert.assertEquals(null, tm.refreshHandler.cache);
  }


  /**
   * Element 10 occurs twice in the connector, as the first child of 1 and as the middle child of
   * 11. Only one line, line10 under line11, exists for it.
   */
  @Test
  public void testMoveTreeAndLine() {
    TableManager tm = new TableManager();

    Connector c = new Connector();

    Element element = new Element(0);
    c.add(element);

    Element element1 = new Element(1);
    c.add(element1);

    element = new Element(2);
    c.add(element);

    List<ITreeTableElement> list = c.children.getList(element1);

    Element element10 = new Element(10);
    list.add(element10);
    Element element11 = new Element(11);
    list.add(element11);
    element = new Element(12);
    list.add(element);

    list = c.children.getList(element11);
    element = new Element(110);
    list.add(element);
    // Adding element10 to this list as well makes the same object a child of both 1 and 11.
    list.add(element10);
    element = new Element(112);
    list.add(element);

    TreeLine line = new TreeLine(c.getElements()[0]);
    tm.addRootLine(line);

    line = new TreeLine(c.getElements()[2]);
    tm.addRootLine(line);

    TreeLine line11 = new TreeLine(element11);
    tm.addRootLine(line11);

    TreeLine lChild = new TreeLine(c.children.getList(element11).get(0));
    line11.addChildLine(lChild);

    TreeLine line10 = new TreeLine(element10);
    line11.addChildLine(line10);

    lChild = new TreeLine(c.children.getList(element11).get(2));
    line11.addChildLine(lChild);

    tm.refreshHandler.setConnector(c);
    tm.refreshHandler.doRefreshLines(false);

    Assert.assertEquals(3, tm.getLinesCount());

    Assert.assertEquals(0, tm.getRootLine(0).data.getData());
    Assert.assertEquals(1, tm.getRootLine(1).data.getData());
    Assert.assertEquals(2, tm.getRootLine(2).data.getData());

    Assert.assertEquals(0, tm.getRootLine(0).getChildrenCount());

    Assert.assertEquals(3, tm.getRootLine(1).getChildrenCount());
    Assert.assertEquals(10, tm.getRootLine(1).getChild(0).data.getData());
    // The first occurrence of element 10 gets a fresh line that holds the same element object, not
    // line10.
    Assert.assertTrue(tm.getRootLine(1).getChild(0) != line10);
    Assert.assertTrue(tm.getRootLine(1).getChild(0).data == element10);

    Assert.assertTrue(tm.getRootLine(1).getChild(1) == line11);

    Assert.assertEquals(12, tm.getRootLine(1).getChild(2).data.getData());

    Assert.assertEquals(3, tm.getRootLine(1).getChild(1).getChildrenCount());
    Assert.assertEquals(110, tm.getRootLine(1).getChild(1).getChild(0).data.getData());
    Assert.assertEquals(10, tm.getRootLine(1).getChild(1).getChild(1).data.getData());
    // line10 stays with line11, the parent it already had, and does not move to the earlier
    // occurrence under root 1.
    Assert.assertTrue(tm.getRootLine(1).getChild(1).getChild(1) == line10);
    Assert.assertTrue(tm.getRootLine(1).getChild(1).getChild(1).data == element10);

    Assert.assertEquals(112, tm.getRootLine(1).getChild(1).getChild(2).data.getData());

    // As in the previous test, the cache field is null after a refresh that moved a subtree.
    Assert.assertEquals(null, tm.refreshHandler.cache);
  }



  /**
   * The connector lists 0, 1, 11 and 111 as roots. However, line111 starts below line11, which
   * starts below line1, so both have to be lifted out to root level.
   */
  @Test
  public void testTwoStepFillFromCache() {
    TableManager tm = new TableManager();

    Connector c = new Connector();

    Element element0 = new Element(0);
    c.add(element0);

    Element element1 = new Element(1);
    c.add(element1);
    List<ITreeTableElement> list = c.children.getList(element1);
    Element element10 = new Element(10);
    list.add(element10);

    Element element11 = new Element(11);
    c.add(element11);

    // 111 is added as a root here, not as a child of 11, although the lines nest it that way.
    Element element111 = new Element(111);
    c.add(element111);

    TreeLine line0 = new TreeLine(element0);
    tm.addRootLine(line0);

    TreeLine line1 = new TreeLine(element1);
    tm.addRootLine(line1);

    TreeLine line10 = new TreeLine(element10);
    line1.addChildLine(line10);

    TreeLine line11 = new TreeLine(element11);
    line1.addChildLine(line11);

    TreeLine line111 = new TreeLine(element111);
    line11.addChildLine(line111);

    tm.refreshHandler.setConnector(c);
    tm.refreshHandler.doRefreshLines(false);

    // Four roots appear in connector order, and they equal the original line objects lifted out of
    // their nesting.
    Assert.assertEquals(4, tm.getLinesCount());
    Assert.assertEquals(line0, tm.getRootLine(0));
    Assert.assertEquals(line1, tm.getRootLine(1));
    Assert.assertEquals(line11, tm.getRootLine(2));
    Assert.assertEquals(line111, tm.getRootLine(3));

    Assert.assertEquals(0, tm.getRootLine(0).getChildrenCount());
    Assert.assertEquals(0, tm.getRootLine(2).getChildrenCount());
    Assert.assertEquals(0, tm.getRootLine(3).getChildrenCount());

    // line1 keeps only line10, the one child the connector lists for element 1.
    Assert.assertEquals(1, tm.getRootLine(1).getChildrenCount());
    Assert.assertEquals(line10, tm.getRootLine(1).getChild(0));
  }



  /**
   * Only 2, 100 and 110 have root lines, yet the connector wants roots 0, 1 and 2 with deep chains
   * under 1. The new line for 1 has to take in the old lines for 100 and 110 as descendants, and
   * line0 has to come out from under line110.
   */
  @Test
  public void testCheckChildrenOfNewElements() {
    TableManager tm = new TableManager();

    Connector c = new Connector();

    Element element0 = new Element(0);
    c.add(element0);

    Element element1 = new Element(1);
    c.add(element1);
    List<ITreeTableElement> list = c.children.getList(element1);
    Element element10 = new Element(10);
    list.add(element10);
    Element element11 = new Element(11);
    list.add(element11);
    // Element 10 gets child 100, which gets child 1000, forming the chain 1, 10, 100, 1000.
    list = c.children.getList(element10);
    Element element100 = new Element(100);
    list.add(element100);
    list = c.children.getList(element100);
    Element element1000 = new Element(1000);
    list.add(element1000);
    list = c.children.getList(element11);
    Element element110 = new Element(110);
    list.add(element110);
    list = c.children.getList(element110);
    Element element1100 = new Element(1100);
    list.add(element1100);

    Element element2 = new Element(2);
    c.add(element2);

    TreeLine line2 = new TreeLine(element2);
    tm.addRootLine(line2);

    // line100 is a root line with child line1000, but in the connector both belong two and three
    // levels below element 1.
    TreeLine line100 = new TreeLine(element100);
    tm.addRootLine(line100);

    TreeLine line1000 = new TreeLine(element1000);
    line100.addChildLine(line1000);

    TreeLine line110 = new TreeLine(element110);
    tm.addRootLine(line110);

    // line0 is placed under line110 even though element 0 is a root element, so it has to move up.
    TreeLine line0 = new TreeLine(element0);
    line110.addChildLine(line0);

    tm.refreshHandler.setConnector(c);
    tm.refreshHandler.doRefreshLines(false);

    // Only three roots remain, so line100 and line110 are no longer roots.
    Assert.assertEquals(3, tm.getLinesCount());
    Assert.assertEquals(line0, tm.getRootLine(0));
    // Element 1 had no line, so only its data is compared here, not a line object.
    Assert.assertEquals(element1, tm.getRootLine(1).data);
    Assert.assertEquals(line2, tm.getRootLine(2));

    Assert.assertEquals(0, tm.getRootLine(0).getChildrenCount());

    Assert.assertEquals(element10, tm.getRootLine(1).getChild(0).data);
    // line100 and its child line1000 are found below the newly created line for 10.
    Assert.assertEquals(line100, tm.getRootLine(1).getChild(0).getChild(0));
    Assert.assertEquals(line1000, tm.getRootLine(1).getChild(0).getChild(0).getChild(0));

    Assert.assertEquals(element11, tm.getRootLine(1).getChild(1).data);
    Assert.assertEquals(line110, tm.getRootLine(1).getChild(1).getChild(0));
    // Element 1100 had no line, so one was created below the reused line110, and line0 was removed
    // from there.
    Assert.assertEquals(element1100, tm.getRootLine(1).getChild(1).getChild(0).getChild(0).data);
  }


  /**
   * line1 holds an Element(1) the connector does not know. Its child line10 does match a root
   * element, so line1 is dropped while line10 becomes a root.
   */
  @Test
  public void testCrackUnusedCacheChildren() {
    TableManager tm = new TableManager();

    Connector c = new Connector();

    Element element0 = new Element(0);
    c.add(element0);

    Element element10 = new Element(10);
    c.add(element10);

    TreeLine line0 = new TreeLine(element0);
    tm.addRootLine(line0);

    TreeLine line1 = new TreeLine(new Element(1));
    tm.addRootLine(line1);

    TreeLine line10 = new TreeLine(element10);
    line1.addChildLine(line10);

    tm.refreshHandler.setConnector(c);
    tm.refreshHandler.doRefreshLines(false);

    // The unknown line1 is gone, leaving only the two roots the connector lists.
    Assert.assertEquals(2, tm.getLinesCount());
    Assert.assertEquals(line0, tm.getRootLine(0));
    // line10 is now the second root, following the connector's order of 0 then 10.
    Assert.assertEquals(line10, tm.getRootLine(1));
  }



  /**
   * This has one more unknown level than the previous test: line1 and line10 both carry
   * unregistered elements, and only line100 at the bottom matches.
   */
  @Test
  public void testDoubleCrackUnusedCacheChildren() {
    TableManager tm = new TableManager();

    Connector c = new Connector();

    Element element0 = new Element(0);
    c.add(element0);

    Element element100 = new Element(100);
    c.add(element100);

    TreeLine line0 = new TreeLine(element0);
    tm.addRootLine(line0);

    TreeLine line1 = new TreeLine(new Element(1));
    tm.addRootLine(line1);

    TreeLine line10 = new TreeLine(new Element(10));
    line1.addChildLine(line10);

    TreeLine line100 = new TreeLine(element100);
    line10.addChildLine(line100);

    tm.refreshHandler.setConnector(c);
    tm.refreshHandler.doRefreshLines(false);

    Assert.assertEquals(2, tm.getLinesCount());
    Assert.assertEquals(line0, tm.getRootLine(0));
    // line100 is lifted two levels to become a root, passing over both discarded parents.
    Assert.assertEquals(line100, tm.getRootLine(1));
  }


  /**
   * line101 starts under line20, whose element is unknown. In the connector, 101 belongs beneath
   * 10, whose line is currently a root.
   */
  @Test
  public void testMoveToReservedSubtree() {
    TableManager tm = new TableManager();

    Connector c = new Connector();

    Element element0 = new Element(0);
    c.add(element0);

    Element element1 = new Element(1);
    c.add(element1);
    List<ITreeTableElement> list = c.children.getList(element1);
    Element element10 = new Element(10);
    list.add(element10);
    list = c.children.getList(element10);
    Element element100 = new Element(100);
    list.add(element100);
    Element element101 = new Element(101);
    list.add(element101);

    TreeLine line0 = new TreeLine(element0);
    tm.addRootLine(line0);

    TreeLine line10 = new TreeLine(element10);
    tm.addRootLine(line10);

    TreeLine line100 = new TreeLine(element100);
    line10.addChildLine(line100);

    TreeLine line20 = new TreeLine(new Element(20));
    tm.addRootLine(line20);

    // 101 is the second child of 10 in the connector, so its line has to join line100 under
    // line10.
    TreeLine line101 = new TreeLine(element101);
    line20.addChildLine(line101);

    tm.refreshHandler.setConnector(c);
    tm.refreshHandler.doRefreshLines(false);

    Assert.assertEquals(2, tm.getLinesCount());
    Assert.assertEquals(line0, tm.getRootLine(0));
    // Element 1 had no line, so a new one is created and becomes the parent of the reused line10.
    Assert.assertEquals(element1, tm.getRootLine(1).data);

    Assert.assertEquals(0, tm.getRootLine(0).getChildrenCount());

    Assert.assertEquals(1, tm.getRootLine(1).getChildrenCount());
    Assert.assertEquals(line10, tm.getRootLine(1).getChild(0));

    Assert.assertEquals(2, tm.getRootLine(1).getChild(0).getChildrenCount());
    Assert.assertEquals(line100, tm.getRootLine(1).getChild(0).getChild(0));
    // line101 is reused and placed after line100, following the connector's child order.
    Assert.assertEquals(line101, tm.getRootLine(1).getChild(0).getChild(1));
  }


  /**
   * This connector takes its root elements from the inherited internal list and its children from
   * a map keyed by parent element.
   */
  class Connector extends FlatDataConnector<ITreeTableElement> {

    /**
     * The tests fill this map through getList, and the refresh reads it through getChildren.
     */
    MapOfLists<ITreeTableElement, ITreeTableElement> children =
      new MapOfLists<ITreeTableElement, ITreeTableElement>();

    @Override
    public List<ITreeTableElement> getRootElements() {
      // The roots are whatever the inherited internal list holds, in its order, and the root
      // assertions in every test follow that order.
      return getInternalList();
    }

    @Override
    public List<ITreeTableElement> getChildren(ITreeTableElement parent) {
      // Parents that the tests never filled still go through getElements here, and the assertions
      // expect their lines to end with no children.
      return children.getElements(parent);
    }

  }

}
