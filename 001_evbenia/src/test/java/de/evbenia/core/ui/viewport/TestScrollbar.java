package de.evbenia.core.ui.viewport;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * A scrollbar with a client: content 400 long, 100 of it visible, so the value runs from 0 to 300.
 */
public class TestScrollbar {

	/** A client that keeps its position and moves by the deltas it is given. */
	static class Client implements IScrollbarListener {
		double value;

		@Override
		public void setPosition(double pos) {
			value = pos;
		}

		@Override
		public void scroll(double delta) {
			value += delta;
		}

		@Override
		public double getVisibleLength() {
			return 100;
		}

		@Override
		public double getContentLength() {
			return 400;
		}

		@Override
		public double getValue() {
			return value;
		}

		@Override
		public double adaptDelta(double delta) {
			return delta;
		}

		@Override
		public double getScale() {
			return 1;
		}
	}

	/** Scrolling back by more than the value stops at 0: value 20 and delta -50 scroll by -20. */
	@Test
	public void testScrollBackStopsAtZero() {
		Client client = new Client();
		Scrollbar bar = new Scrollbar(client, false);
		bar.setBounds(0, 0, 16, 200);
		bar.adjustVisibility();
		bar.validate();
		client.value = 20;
		bar.scroll(-50);
		assertEquals(0, client.value, 0);
	}
}
