/*
 * Tests that the first context entry of a FlatDataConnectorWithActions, run on a context holding b
 * and c, hides each selected element that shallDelete accepts. Hidden elements still count in size
 * but drop out of getElements and the root elements; the second test overrides shallDelete to
 * spare one element.
 */
package de.evbenia.core.ui.treetable.control;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.evbenia.core.activities.Activity;
import de.evbenia.core.activities.ActivityContext;

import java.util.Arrays;

import org.junit.Test;

/**
 * The context menu's delete entry of FlatDataConnectorWithActions hides the rows whose
 * elements are IDataElements (the example's rows are not, so it removes them there), and hidden
 * rows are left out of the table.
 */
public class TestRowDeleteAndHide {

	/** An element that can be hidden. */
	static class Item implements IDataElement {
		/**
		 * Starts false, so each new Item is shown until setHidden(true).
		 */
		private boolean hidden;

		@Override
		public boolean isHidden() {
			return hidden;
		}

		@Override
		public void setHidden(boolean hide) {
			hidden = hide;
		}
	}

	@Test
	public void testDeleteHidesDataElements() {
		Item a = new Item(), b = new Item(), c = new Item();
		FlatDataConnectorWithActions<Item> connector = new FlatDataConnectorWithActions<Item>() {
		};
		connector.setElements(Arrays.asList(a, b, c));
		// The context holds b and then c, so the entry acts on both and leaves a alone.
		ActivityContext context = new ActivityContext(b);
		context.add(c);

		Activity delete = (Activity) connector.getEntries(context).getElements()[0];
		delete.run();

		assertTrue(b.isHidden() && c.isHidden());
		// All three stay counted here, while getElements below keeps only the one left unhidden.
		assertEquals("still listed", 3, connector.size());
		assertArrayEquals("left out of the rows", new Object[] { a }, connector.getElements());
		assertEquals(1, connector.getRootElements().size());
	}

	@Test
	public void testDeleteKeepsElementsNotToBeDeleted() {
		Item a = new Item(), b = new Item(), c = new Item();
		FlatDataConnectorWithActions<Item> connector = new FlatDataConnectorWithActions<Item>() {
			@Override
			protected boolean shallDelete(Object element) {
				// Compared by identity, so only c is spared and b is still hidden.
				return element != c;
			}
		};
		connector.setElements(Arrays.asList(a, b, c));
		ActivityContext context = new ActivityContext(b);
		context.add(c);

		Activity delete = (Activity) connector.getEntries(context).getElements()[0];
		delete.run();

		assertTrue(b.isHidden());
		assertFalse("not to be deleted", c.isHidden());
		// Unhidden elements keep their list order, a before c.
		assertArrayEquals(new Object[] { a, c }, connector.getElements());
	}
}
