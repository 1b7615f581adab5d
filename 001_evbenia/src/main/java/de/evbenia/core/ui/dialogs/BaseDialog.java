package de.evbenia.core.ui.dialogs;

import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.graphics.Insets;
import de.evbenia.core.graphics.Point;
import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.logging.II18nMsg;
import de.evbenia.core.ui.I18NKeys;
import de.evbenia.core.ui.figures.Button;
import de.evbenia.core.ui.figures.ButtonBar;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.figures.FigureBar;
import de.evbenia.core.ui.workbench.view.WorkbenchWindow;

/**
 * Base superclass for dialogs with a figure bar for the content
 * and a button bar.
 */
public class BaseDialog extends WorkbenchWindow {

	/**
	 * Figurebar holding the main content.
	 */
	protected Figure figureBar;

	/**
	 * ButtonBar holding OK - Cancel buttons.
	 */
	protected ButtonBar buttonBar;

	/**
	 * OK button of this dialog.
	 */
	protected Button okButton;

	/**
	 * Cancel button of this dialog.
	 */
	protected Button cancelButton;

	/**
	 * Minimum dialog width.
	 */
	protected int minWidth;

	/**
	 * Minimum dialog height.
	 */
	protected int minHeight;

	/**
	 * Constructor.
	 */
	public BaseDialog() {
		this(36);
	}

	/**
	 * Constructor.
	 * 
	 * @param style defining the look of this workbench window.
	 */
	public BaseDialog(int style) {
		super(style);
	}

	/**
	 * Constructor.
	 * 
	 * @param parent {@link WorkbenchWindow}.
	 */
	public BaseDialog(WorkbenchWindow parent) {
		super(parent, 32);
	}

	/**
	 * Adds the content to the root.
	 */
	@Override
	protected final void addContent() {
		// figureBar comes from the overridable createFigureBar; addDialogContent runs last so
		// subclasses can fill both bars.
		root.add(figureBar = createFigureBar());
		root.add(buttonBar = new ButtonBar());
		buttonBar.margin = new Insets(13);
		addDialogContent();
	}

	/**
	 * Adds content to the dialog.
	 */
	protected void addDialogContent() {}

	/**
	 * Creates the figure bar.
	 * 
	 * @return {@link Figure}.
	 */
	protected Figure createFigureBar() {
		return new FigureBar(13, 13, false, 0);
	}

	/**
	 * Create the ok button {@link Figure}.
	 * 
	 * @param key for the label text.
	 * @return {@link Figure}.
	 */
	protected Figure createOKButton(II18nMsg key) {
		return okButton = new Button(key);
	}

	/**
	 * Create the ok button {@link Figure}.
	 * 
	 * @return {@link Figure}.
	 */
	protected Figure createOKButton() {
		return createOKButton(I18NKeys.buttonOK);
	}

	/**
	 * Create the cancel button {@link Figure}.
	 * 
	 * @return {@link Figure}.
	 */
	protected Figure createCancelButton() {
		return cancelButton = new Button(I18NKeys.buttonCancel);
	}

	/**
	 * Set the minimum dialog width.
	 * 
	 * @param width minimum.
	 */
	public void setMinWidth(int width) {
		minWidth = width;
		// Only a FigureBar gets the minimum itself; any other figure bar relies on the
		// dialog-level minWidth alone.
		if (figureBar instanceof FigureBar) {
			((FigureBar) figureBar).minWidth = width;
		}
	}

	@Override
	public void refreshLabels() {
		super.refreshLabels();
		// New label texts can change widths, so the window is refitted to its new preferred size.
		fit(getPreferredSize());
	}

	@Override
	public void validate() {
		// Skipped until addContent has created the button bar.
		if (buttonBar != null) {
			super.validate(); // only validate when already initialized
		}
	}

	@Override
	protected void layout() {
		super.layout();

		Dimension size = root.bounds.getSize();
		if (explorerPane != null) {
			Dimension eSize = new Dimension();
			eSize = explorerPane.getPreferredSize();
			eSize.height = size.height;
			explorerPane.setSize(eSize);
		}

		// layout buttonBar
		Dimension uSize = buttonBar.getPreferredSize();
		// The button bar is anchored bottom-right: root 400x300 and bar 180x50 give location
		// (220,250).
		Point loc = new Point(size.width, size.height).translate(
				uSize.getNegated());
		buttonBar.setBounds(loc, uSize);

		// layout figureBar
		Rectangle bnds = layoutExplorerPane();
		Dimension fSize = getPreferredFigurebarSize(bnds.width, bnds.height);
		// The figure bar keeps its current y; its height is capped by both the space above the
		// button bar and its preferred height, e.g. min(300-50-0, 200) = 200.
		bnds.y = figureBar.bounds.y;
		bnds.width = Math.max(Math.min(bnds.width, fSize.width), bnds.width);
		bnds.height = Math.min(bnds.height - buttonBar.bounds.height - bnds.y,
				fSize.height);
		figureBar.setBounds(bnds);
	}

	@Override
	public Dimension getPreferredClientSize(int wHint, int hHint) {
		Dimension eSize = explorerPane != null ? explorerPane
				.getPreferredSize(wHint, hHint) : new Dimension();

		for (Figure button : buttonBar.children.toArray()) {
			// Buttons not yet sized get DIALOG_BUTTON_SIZE so the bar can be measured.
			if (button.bounds.isEmpty() == true) {
				button.setSize(DIALOG_BUTTON_SIZE);
			}
		}
		Dimension bSize = buttonBar.getPreferredSize(wHint, hHint);
		// The bar height is only taken off a hint larger than it, so the hint never drops to zero
		// or below: 400 becomes 350 with a 50 bar, 30 stays 30.
		if (hHint > bSize.height) {
			hHint -= bSize.height;
		}

		Dimension size = getPreferredFigurebarSize(wHint, hHint);
		// Width is the largest of explorer width plus the wider of figure and button bars, the
		// title bar width, and minWidth; height is figure plus button bar, at least explorer
		// height and minHeight.
		size.width = Math.max(Math.max(
				eSize.width + Math.max(size.width, bSize.width),
				getPreferredTitleBarWidth()), minWidth);
		size.height += bSize.height;
		size.height = Math.max(Math.max(size.height, eSize.height), minHeight);
		return size;
	}

	/**
	 * Get the preferred Figurebar size.
	 * 
	 * @param wHint width hint
	 * @param hHint height hint
	 * @return the size.
	 */
	protected Dimension getPreferredFigurebarSize(int wHint, int hHint) {
		return figureBar.getPreferredSize(wHint, hHint);
	}

	@Override
	protected void hookListeners() {
		super.hookListeners();
		// Only buttons created via createOKButton/createCancelButton before this runs get a
		// listener.
		if (okButton != null) {
			okButton.addListener(new Button.IButtonPressedListener() {
				@Override
				public void buttonPressed() {
					okButtonPressed();
				}
			});

		}
		if (cancelButton != null) {
			cancelButton.addListener(new Button.IButtonPressedListener() {
				@Override
				public void buttonPressed() {
					cancelButtonPressed();
				}
			});
		}
	}

	/**
	 * Perform interaction when the OK button is pressed.
	 */
	protected void okButtonPressed() {
		close();
	}

	/**
	 * Perform interaction when the cancel button is pressed.
	 */
	protected void cancelButtonPressed() {
		close();
	}

}
