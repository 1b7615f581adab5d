/*
 * Implements a clickable figure that centres a label on one of three three-part image backgrounds:
 * idle, focused or pressed. The showIdle, showFocused and showPressed methods swap which
 * background is the child at index 0, then re-place the label. Mouse, key and focus listeners pick
 * the background from enabled, toggle and pressed. A release inside the bounds, a newline key
 * press while showing and enabled, or programmaticallyPressButton call every registered listener,
 * either directly when sameThread is set or inside a Task handed to ExecutionEngine. In toggle
 * mode, pressed flips on each mouse press and the pressed background stays until the next press.
 */
package de.evbenia.core.ui.figures;

import de.evbenia.core.constants.RGB;
import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.graphics.Point;
import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.jobs.ExecutionEngine;
import de.evbenia.core.jobs.Task;
import de.evbenia.core.logging.II18nMsg;
import de.evbenia.core.notification.Notifier;
import de.evbenia.core.ui.IImageNames;
import de.evbenia.core.ui.system.events.FocusEvent;
import de.evbenia.core.ui.system.events.FocusListener;
import de.evbenia.core.ui.system.events.KeyEvent;
import de.evbenia.core.ui.system.events.KeyListener;
import de.evbenia.core.ui.system.events.MouseEvent;
import de.evbenia.core.ui.system.events.MouseListener;

import java.util.ArrayList;
import java.util.List;

public class Button extends Figure implements IImageNames {

	private static final int H_MARGIN = 10;
	private static final int V_MARGIN = 4;

	List<IButtonPressedListener> listeners;
	protected Figure idleBg;
	protected Figure focusBg;
	protected Figure pressedBg;
	private Label label;
	public boolean compress;
	public boolean toggle;
	public boolean pressed;
	public boolean enabled;
	private boolean showPressed;
	public boolean sameThread;

	public interface IButtonPressedListener {
		public void buttonPressed();
	}

	public Button(II18nMsg key, boolean compress) {
		this(key);
		this.compress = compress;
	}

	/**
	 * Defaults come first because createContent casts the three backgrounds to
	 * CompositeImageFigure, and showIdle needs them set before it adds one.
	 */
	public Button(II18nMsg key) {
		// Defaults.
		listeners = new ArrayList<Button.IButtonPressedListener>();
		idleBg = new CompositeImageFigure();
		focusBg = new CompositeImageFigure();
		pressedBg = new CompositeImageFigure();
		compress = true;
		enabled = true;
		
		// Content.
		createContent();
		// setTextKey does nothing while label is null, so createContent must run before it.
		setTextKey(key);

		// Transition to defaults.
		showIdle();

		// Interactivity.
		hookListeners();
	}

	public void setTextKey(II18nMsg key) {
		if (label != null) {
			label.setMsg(key);
			refreshLabels();
		}
	}

	public void refreshLabels() {
		label.refreshLabels();
		Dimension size = getPreferredSize();
		if (!compress) {
			// A button that does not compress is united with its current size, so new text can
			// enlarge it but does not shrink it.
			size.union(bounds.getSize());
		}
		setSize(size);
	}

	public void setEnabled(boolean enabled) {
		// Update state.
		this.enabled = enabled;
		
		// Update appearance.
		RGB newColor = (enabled) ? BUTTON_ENABLED_COLOR : BUTTON_DISABLED_COLOR;
		// Repaints only when the colour actually changes, so repeated calls with the same state
		// are cheap.
		if (!newColor.equals(label.fgColor)) {
			// Always update the label himself to be able to use the property
			// instantly.
			label.fgColor = newColor;
			repaint();
		}
	}

	/**
	 * Turns the button into a toggle that is already pressed, as a later mouse press would.
	 */
	public void setPressed() {
		toggle = true;
		pressed = true;
		showPressed();
	}

	private void createContent() {
		// Create.
		add(label = new Label());
		// Parametrize.
		focusTraversable = true;
		((CompositeImageFigure) idleBg).setImages("button_left",
				"button_middle", "button_right");
		((CompositeImageFigure) focusBg).setImages("button_left_focused",
				"button_middle_focused", "button_right_focused");
		((CompositeImageFigure) pressedBg).setImages("button_left_pressed",
				"button_middle_pressed", "button_right_pressed");
	}
	
	protected void layout() {
		// Background.
		Dimension size = bounds.getSize();
		// All three backgrounds are sized here, even though only one is a child, so a later
		// background swap needs no new layout.
		idleBg.setSize(size);
		focusBg.setSize(size);
		pressedBg.setSize(size);

		// Label.
		size = getPreferredLabelSize();
		Point loc = positionLabel(size);
		label.setBounds(loc, size);
		// Colorize.
		label.fgColor = (enabled) ? BUTTON_ENABLED_COLOR : BUTTON_DISABLED_COLOR;
	}

	/**
	 * The label gets its preferred size within the bounds after they are shrunk by the margins.
	 */
	private Dimension getPreferredLabelSize() {
		Rectangle bnds = bounds.getCopy();
		bnds.shrink(H_MARGIN, V_MARGIN);
		return label.getPreferredSize(bnds.width, bnds.height);
	}

	private Point positionLabel(Dimension size) {
		// Label visuals following states.
		Point loc = new Point();
		// Centres the label, e.g. bounds width 80 and label width 60 give x = 10; the pressed look
		// then shifts it by (1, 2) to appear pushed in.
		loc.x = (bounds.width - size.width) / 2;
		loc.y = (bounds.height - size.height) / 2;
		if (showPressed) {
			loc.translate(1, 2);
		}
		return loc;
	}
	
	public Dimension getPreferredSize(int wHint, int hHint) {
		// Adds twice each margin: a 60x16 label gives 80x24. A negative hint means no limit, so
		// intersecting with a hint of 70 leaves width 70.
		Dimension size = label.getPreferredSize().expand(H_MARGIN << 1, V_MARGIN << 1);
		size.intersect(new Dimension((wHint >= 0) ? wHint : Integer.MAX_VALUE, (hHint >= 0) ? hHint : Integer.MAX_VALUE));
		return size;
	}
	
	public void handleMouseReleased(MouseEvent me) {
		// A press dragged off the button and released outside never reaches the base handling.
		if (bounds.contains(me.loc)) {
			// Within bounds -> Forward, otherwise discard.
			super.handleMouseReleased(me);
		}
	}
	
	private void hookListeners() {
		addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent ke) {
				if (isShowing() && enabled) {
					if (ke.code == '\n') {
						doExecute();
					}
				}
			}
		});

		addMouseListener(new MouseListener() {
			public void mousePressed(MouseEvent me) {
				if (!enabled) {
					return;
				}
				
				// Toggle buttons flip pressed on each press and show focused when released from
				// pressed. Plain buttons show pressed until the release.
				if (toggle) {
					if (pressed) {
						showFocused();
					} else {
						showPressed();
					}
					pressed = !pressed;
				} else {
					showPressed();
				}
			}

			public void mouseReleased(MouseEvent me) {
				if (!enabled) {
					return;
				}
				
				// Toggle buttons keep their look on release. Every enabled release executes,
				// including the one that un-presses a toggle.
				if (!toggle) {
					showIdle();
				}
				doExecute();
			}

			public void mouseEntered(MouseEvent me) {
				if (!enabled) {
					return;
				}
				
				// A pressed toggle keeps its pressed background when the pointer enters or leaves.
				if (!toggle || !pressed) {
					showFocused();
				}
			}

			public void mouseExited(MouseEvent me) {
				if (enabled && (!toggle || !pressed)) {
					showIdle();
				}
			}
		});

		addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent fe) {
				if (!enabled) {
					return;
				}
				
				if (toggle) {
					if (pressed) {
						showPressed();
					} else {
						showFocused();
					}
				} else {
					showFocused();
				}
			}

			public void focusLost(FocusEvent fe) {
				// Toggle buttons keep whatever background they show when focus leaves.
				if (enabled && !toggle) {
					showIdle();
				}
			}
		});
	}

	@Override
	public void dispose() {
		Notifier.removeListener(this);
	}

	public void programmaticallyPressButton() {
		doExecute();
	}
	
	private void doExecute() {
		// With sameThread the listeners run on the caller's thread before this returns. Otherwise
		// they run from the Task given to ExecutionEngine.
		if (sameThread) {
			execute();
		} else {
			ExecutionEngine.execute(new Task() {
				public void execute() {
					Button.this.execute();
				}
			});
		}
	}

	public void addListener(IButtonPressedListener listener) {
		listeners.add(listener);
	}

	private void execute() {
		// Listeners are called in the order they were added. One added twice is called twice.
		for (IButtonPressedListener listener : listeners) {
			listener.buttonPressed();
		}
	}

	/**
	 * The other two backgrounds are removed first so only one background is a child. It goes to
	 * index 0, ahead of the label.
	 */
	private void showIdle() {
		removeQuick(focusBg);
		removeQuick(pressedBg);
		addQuick(0, idleBg);
		showPressed = false;
		positionLabel();
	}

	private void showFocused() {
		removeQuick(idleBg);
		removeQuick(pressedBg);
		addQuick(0, focusBg);
		showPressed = false;
		positionLabel();
	}

	private void showPressed() {
		removeQuick(idleBg);
		removeQuick(focusBg);
		addQuick(0, pressedBg);
		showPressed = true;
		positionLabel();
	}

	/**
	 * Reads showPressed for the offset, so each show method sets that flag before calling this.
	 */
	private void positionLabel() {
		Dimension size = getPreferredLabelSize();
		Point loc = positionLabel(size);
		label.setBounds(loc, size);
	}
}
