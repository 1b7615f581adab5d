package de.evbenia.core.ui.system;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import de.evbenia.core.ui.figures.Figure;

import org.junit.Test;

/**
 * Ctrl+F and Ctrl+P reach their commands only through the focus owner, which a
 * focus loss of the window clears 450 ms later unless the window regains the focus before.
 */
public class TestFocusRegain {

	@Test
	public void testRegainCancelsTheClearAndLossClears() throws InterruptedException {
		FocusManager manager = FocusManager.getDefault();
		Figure figure = new Figure();
		manager.setFocus(figure);
		manager.focusLost();
		// a regain after FOCUS_DELAY (300 ms) but before the clear
		Thread.sleep(380);
		manager.focusGained();
		Thread.sleep(300);
		assertSame(figure, manager.getFocusOwner());

		manager.focusLost();
		Thread.sleep(700);
		assertNull(manager.getFocusOwner());
	}
}
