package de.evbenia.core.ui.treetable.control;

import static org.junit.Assert.assertEquals;

import de.evbenia.core.logging.I18NWrapper;

import java.util.Arrays;

import org.junit.Test;

/**
 * The cells of a FlatDataConnector show the value of the configured field of each element.
 */
public class TestFlatDataConnector {

	/** An element with a number field. */
	public static class Item {
		public Integer count;

		Item(int count) {
			this.count = count;
		}
	}

	@Test
	public void testNumberFieldIsShownAsText() {
		FlatDataConnector<Item> connector = new FlatDataConnector<Item>(Arrays.asList(new Item(42)), new I18NWrapper("Count"), "count") {
		};
		ITreeTableElement element = connector.getRootElements().get(0);
		TreeCell cell = new TreeCell();

		connector.updateCellContent(element, cell, connector.getColumns().get(0));

		assertEquals("42", cell.getText());
	}
}
