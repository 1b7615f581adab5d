package de.evbenia.core.ui.tabbedviews.process;

import static org.junit.Assert.assertEquals;

import de.evbenia.core.logging.I18NWrapper;
import de.evbenia.core.logging.II18nMsg;
import de.evbenia.core.ui.figures.TestResizeTracker;
import de.evbenia.core.ui.tabbedviews.view.AbstractViewArea;
import de.evbenia.core.ui.tabbedviews.view.ViewFrame;
import de.evbenia.core.ui.tabbedviews.view.ViewFrameBlock;
import de.evbenia.core.ui.tabbedviews.view.ViewTab;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A tab dropped on a frame's side across its block's axis gets a frame beside it.
 */
public class TestViewHandler {

	/** The toolkit's images, which the tabs are made of. */
	@BeforeClass
	public static void setUp() throws Exception {
		TestResizeTracker.setUp();
	}

	/**
	 * Dropped below the first, a middle or the last frame of a row of three, the new block that
	 * holds the frame and the tab's frame takes the frame's share of the row.
	 */
	@Test
	public void testDropBelowFrameKeepsItsShare() throws Exception {
		double[] shares = { 0.5, 0.3, 0.2 };
		for (int index = 0; index < shares.length; index++) {
			ViewFrameBlock row = new ViewFrameBlock();
			row.horizontal = true;
			ViewFrame target = null;
			for (int i = 0; i < shares.length; i++) {
				ViewFrame frame = row.createFrame();
				frame.share = shares[i];
				frame.addTab(new ViewTab(new View(), false));
				row.addFrame(-1, frame);
				if (i == index)
					target = frame;
			}
			ViewHandler handler = new ViewHandler(null);
			handler.target = target;
			Field side = ViewHandler.class.getDeclaredField("targetSide");
			side.setAccessible(true);
			side.setInt(handler, 4);

			handler.moveView(new ViewTab(new View(), false));

			ViewFrameBlock column = (ViewFrameBlock) target.parent;
			assertEquals(2, column.getFrames().size());
			assertEquals("frame " + index, shares[index], column.share, 1e-9);
		}
	}

	/** A view with a title only. */
	private static class View extends AbstractViewArea {
		@Override
		public Object getViewKey() {
			return "view";
		}

		@Override
		public II18nMsg getTitle() {
			return new I18NWrapper("view");
		}
	}
}
