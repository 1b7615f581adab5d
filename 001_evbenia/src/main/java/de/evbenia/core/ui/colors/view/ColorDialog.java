/*
 * A single shared workbench window lets the user edit one color held in its ColorController.
 * addContent builds the figures, layout places them, and hookListeners wires the input paths: the
 * hue bar, the saturation/brightness field, the text fields, the swatch drag and the buttons. All
 * of these write into the controller, and a ColorController.MODIFIED notification calls refresh,
 * which rewrites the text fields and both swatch areas. Several handlers also redraw the
 * brightness image from the controller's current color, which works only after addContent has
 * created it. The static methods go through getDefault, so every caller shares one instance and
 * its last color.
 */
package de.evbenia.core.ui.colors.view;

import de.evbenia.core.activities.ActivityContext;
import de.evbenia.core.constants.RGB;
import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.graphics.Insets;
import de.evbenia.core.graphics.Point;
import de.evbenia.core.logging.CompositeProblemException;
import de.evbenia.core.logging.I18NWrapper;
import de.evbenia.core.logging.Logger;
import de.evbenia.core.notification.Listener;
import de.evbenia.core.notification.Notifier;
import de.evbenia.core.ui.I18NKeys;
import de.evbenia.core.ui.colors.control.ColorController;
import de.evbenia.core.ui.dnd.DNDHandler;
import de.evbenia.core.ui.dnd.IDragSource;
import de.evbenia.core.ui.figures.Button;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.figures.GradientFigure;
import de.evbenia.core.ui.figures.ImageFigure;
import de.evbenia.core.ui.figures.Label;
import de.evbenia.core.ui.figures.frames.SimpleFrame;
import de.evbenia.core.ui.figures.labeled.LabeledFigureContainer;
import de.evbenia.core.ui.figures.labeled.LabeledTextFigure;
import de.evbenia.core.ui.system.events.MouseEvent;
import de.evbenia.core.ui.system.events.MouseListener;
import de.evbenia.core.ui.system.ui.Graphics;
import de.evbenia.core.ui.system.ui.Image;
import de.evbenia.core.ui.text.EditListener;
import de.evbenia.core.ui.workbench.control.WindowKey;
import de.evbenia.core.ui.workbench.control.WindowsManager;
import de.evbenia.core.ui.workbench.view.ITopDialog;
import de.evbenia.core.ui.workbench.view.RootPane;
import de.evbenia.core.ui.workbench.view.WorkbenchWindow;

/**
 * <code>ColorDialog</code> visualizes the color editor.
 */
public class ColorDialog extends WorkbenchWindow
	implements ITopDialog {

	/** Window key for dialog. */
	public static final WindowKey KEY = new WindowKey(ColorDialog.class.getSimpleName());
	/**
	 * Created lazily by getDefault; the private constructor keeps it the only instance.
	 */
	private static ColorDialog singleton;
	
	private ImageFigure colorBarFigure;
	/**
	 * Offscreen image that layoutBrightnessFigure draws into in place; it stays null until
	 * addContent runs.
	 */
	private Image brightnessImage;
	private ImageFigure brightnessFigure;
	
	/**
	 * Swatch for the current color that can also be dragged.
	 */
	private SelectedFigure selectedFigure;
	private PredefinedColorsArea dfltColorsArea;

	private Label userColorLabel;
	/**
	 * Built the same way as dfltColorsArea, except for the true flag passed to its constructor.
	 */
	private PredefinedColorsArea userColorsArea;

	private LabeledFigureContainer hsbCont;
	private LabeledTextFigure hueText;
	private LabeledTextFigure satText;
	private LabeledTextFigure brtText;
	
	private LabeledFigureContainer rgbCont;
	private LabeledTextFigure redText;
	private LabeledTextFigure grnText;
	private LabeledTextFigure bluText;
	private LabeledTextFigure rgbText;
	
	private Button okButton;
	private Button noColorButton;
	private Button resetButton;

	/**
	 * Holds the edited color; ColorFigure reaches it through this public field.
	 */
	public final ColorController controller = new ColorController();

	private GradientFigure bg;
	
	/** Reference to singleton instances (surpass using {@link WindowsManager}). */
	public static synchronized ColorDialog getDefault() {
		if (singleton == null)
			singleton = new ColorDialog();
		return singleton;
	}
	
	private ColorDialog() {
		super(116);
	}

	@Override
	public WindowKey getKey() {
		return KEY;
	}

	/** Reads the color currently stored in the dialog (may be <code>null</code>). */
	public static RGB getCurrentColor() {
		return getDefault().controller.getCurrentColor();
	}
	
	/** Tries to open (or bring to top) the color editor. */
	public static void open(RGB startColor) {
		final ColorDialog dialog = getDefault();
		// A null start color keeps whatever color the shared instance held from its last use.
		if (startColor != null) {
			dialog.setCurrentRGB(startColor);
		}
		// A failure to open is logged rather than passed to the caller.
		try {
			WindowsManager.getDefault().openDialog(dialog);
		} catch (CompositeProblemException e) {
			Logger.logError(e);
		}
	}

	@Override
	protected void addContent() {
		setTitle(I18NKeys.colorDialogTitle);
		
		root.add(bg = new GradientFigure(COLORDIALOG_BG_START_COLOR, COLORDIALOG_BG_END_COLOR, true));
		bg.setBorderColor(COLORDIALOG_BORDER_COLOR);
		root.add(dfltColorsArea = new PredefinedColorsArea(controller, this, false));
		root.add(userColorLabel = new Label(I18NKeys.definedColors));
		root.add(userColorsArea = new PredefinedColorsArea(controller, this, true));
		root.add(colorBarFigure = new ImageFigure(createColorBarImage()));
		// The image must exist before layoutBrightnessFigure runs, or that method draws nothing.
		brightnessImage = new Image(BRIGHTNESS_IMAGE_SIZE.width, BRIGHTNESS_IMAGE_SIZE.height);
		root.add(brightnessFigure = new ImageFigure(brightnessImage));
		layoutBrightnessFigure();

		root.add(selectedFigure = new SelectedFigure());
		// layout resets this from the controller, so the true here is only a starting value.
		selectedFigure.opaque = true;
		
		hsbCont = new LabeledFigureContainer();
		root.add(hsbCont);
		hsbCont.insets = new Insets(0);
		hsbCont.hAlign = 4;
		hsbCont.add(hueText = new LabeledTextFigure(new I18NWrapper("H"), "", false));
		hsbCont.add(satText = new LabeledTextFigure(new I18NWrapper("S"), "", false));
		hsbCont.add(brtText = new LabeledTextFigure(new I18NWrapper("B"), "", false));
		
		rgbCont = new LabeledFigureContainer();
		root.add(rgbCont);
		rgbCont.insets = new Insets(0);
		rgbCont.hAlign = 4;
		rgbCont.add(redText = new LabeledTextFigure(new I18NWrapper("R"), "", false));
		rgbCont.add(grnText = new LabeledTextFigure(new I18NWrapper("G"), "", false));
		rgbCont.add(bluText = new LabeledTextFigure(new I18NWrapper("B"), "", false));
		root.add(rgbText = new LabeledTextFigure(new I18NWrapper("RGB"), "", false));
		
		root.add(resetButton = new Button(I18NKeys.resetColor, false));
		root.add(noColorButton = new Button(I18NKeys.noColor, false));
		root.add(okButton = new Button(I18NKeys.buttonOK, false));
	}

	private Image createColorBarImage() {
		// Each pixel row i is drawn with new RGB(i, 1.0f, 1.0f), so the first argument grows by
		// one per row; setHueColor maps a click's y back with 360 * y / COLORBAR_SIZE.height.
		final Image image = new Image(COLORBAR_SIZE.width, COLORBAR_SIZE.height);
		final Graphics gc = image.getGraphics();
		
		for (int i = 0;i < COLORBAR_SIZE.height;i ++) {
			gc.setForeground(new RGB(i, 1.0f, 1.0f));
			gc.drawLine(0, i, COLORBAR_SIZE.width - 1, i);
		}
		
		// The graphics context is released once all rows are drawn.
		gc.dispose();
		return image;
	}

	@Override
	public Dimension getPreferredClientSize(int wHint, int hHint) {
		// Left column height is 20 + default area + label + 20 + user area; the right side needs
		// 20 + the color bar. For example, 100 + 15 + 60 + 40 = 215 against a 256-pixel bar gives
		// 276. The width is always 500.
		final int prefHeight = 20 + dfltColorsArea.getPreferredSize().height
				+ userColorLabel.getPreferredSize().height + 20
				+ userColorsArea.getPreferredSize().height;
		return new Dimension(500, Math.max(prefHeight, 20 + COLORBAR_SIZE.height));
	}
	
	@Override
	protected void layout() {
		super.layout();
		
		final Dimension size = root.bounds.getSize();
		
		bg.setSize(size);
		// The button width is the widest of the default button, the reset and no-color labels and
		// the swatch. The brightness field and the swatch are then widened to at least that, so
		// the right column lines up.
		Dimension buttonSize = DIALOG_BUTTON_SIZE.getCopy();
		buttonSize.width = Math.max(buttonSize.width, resetButton.getPreferredSize().width);
		buttonSize.width = Math.max(buttonSize.width, noColorButton.getPreferredSize().width);
		buttonSize.width = Math.max(SELETED_COLOR_SIZE.width, buttonSize.width);
		Dimension brightnessSize = BRIGHTNESS_IMAGE_SIZE.getCopy();
		brightnessSize.width = Math.max(brightnessSize.width, buttonSize.width);
		Dimension selectedSize = SELETED_COLOR_SIZE.getCopy();
		selectedSize.width = Math.max(selectedSize.width, buttonSize.width);
		
		Point loc = new Point(10, 10);
		// Left areas get the width left after the 10-pixel margins (20), 40 pixels of gaps, the
		// hue bar and the brightness field.
		Dimension bSize = dfltColorsArea.getPreferredSize(size.width - 20 - 40 
				- COLORBAR_SIZE.width - brightnessSize.width, -1);
		dfltColorsArea.setBounds(loc, bSize);
		
		loc = dfltColorsArea.bounds.getBottomLeft().translate(0, 10);
		userColorLabel.setBounds(loc, userColorLabel.getPreferredSize());
		
		loc = userColorLabel.bounds.getBottomLeft().translate(0, 10);
		// The user area reuses the default area's width so both columns align.
		bSize = userColorsArea.getPreferredSize(bSize.width, -1);
		userColorsArea.setBounds(loc, bSize);
		
		// The hue bar sits 10 pixels from the right edge, level with the default area; the
		// brightness field is placed 20 pixels to its left.
		loc = new Point(size.width - 10 - COLORBAR_SIZE.width, dfltColorsArea.bounds.y);
		colorBarFigure.setBounds(loc, COLORBAR_SIZE);
		loc.translate(-brightnessSize.width - 20, 0);
		brightnessFigure.setBounds(loc, brightnessSize);

		// loc is changed in place by each translate, stacking the swatch, the HSB/RGB fields, the
		// RGB text, reset and no-color downward.
		loc.translate(0, brightnessSize.height + 10);
		
		selectedFigure.setBounds(loc, selectedSize);
		
		// A null color makes the swatch non-opaque, which also makes SelectedFigure.getRGB return
		// null.
		RGB current = controller.getCurrentColor();
		selectedFigure.opaque = current != null;
		if (current != null)
			selectedFigure.bgColor = current;

		loc.translate(0, selectedSize.height + 10);
		Dimension cSize = hsbCont.getPreferredSize();
		// Each container is at least half the button width minus 3, with a 7-pixel gap between
		// them. For example, a button width of 100 gives 47 + 7 + 47 = 101.
		cSize.width = Math.max(cSize.width, buttonSize.width / 2 - 3);
		hsbCont.setBounds(loc, cSize);
		rgbCont.setBounds(loc.getTranslated(cSize.width + 7, 0), cSize);
		
		loc.translate(0, cSize.height + 10);
		rgbText.setBounds(loc, rgbText.getPreferredMinimalSize(buttonSize.width, -1));

		loc.translate(0, rgbText.bounds.height + 3);
		resetButton.setBounds(loc, buttonSize);

		loc.translate(0, resetButton.bounds.height + 3);
		noColorButton.setBounds(loc, buttonSize);
		
		// If the window is tall enough, OK goes 10 pixels in from the bottom-right corner.
		// Otherwise its bottom aligns with the hue bar's bottom, 20 pixels left of the bar.
		if (size.height > 20 + COLORBAR_SIZE.height + 7 + buttonSize.height)
			loc = new Point(size.width, size.height).translate(-buttonSize.width - 10, 
					-buttonSize.height - 10);
		else
			loc = colorBarFigure.bounds.getBottomLeft().translate(-20 - buttonSize.width, -buttonSize.height);
		okButton.setBounds(loc, buttonSize);
	}

	private void layoutBrightnessFigure() {
		if (brightnessImage != null) {
			final Graphics gc = brightnessImage.getGraphics();
			// Every pixel is a controller variant of the current color, so the cost grows with
			// width times height.
			for (int x = 0;x < BRIGHTNESS_IMAGE_SIZE.width;x ++) {
				for (int y = 0;y < BRIGHTNESS_IMAGE_SIZE.height;y ++) {
					final float[] sb = calculateSaturationBrightness(x, y);
					gc.setForeground(controller.getCurrentColorVariant(sb[0], sb[1]));
					gc.drawPoint(x, y);
				}
			}
			gc.dispose();
		}
	}

	/**
	 * Brightness falls from 1 at x = 0 to 1/width in the last column, and saturation rises from 0
	 * at the top. For example, with width 100, x = 25 gives 0.75. Mouse points outside the figure
	 * yield values outside 0 to 1. The result order is {saturation, brightness}.
	 */
	private float[] calculateSaturationBrightness(int x, int y) {
		final float brght = 1.0f*(BRIGHTNESS_IMAGE_SIZE.width - x)/BRIGHTNESS_IMAGE_SIZE.width;
		final float sat = 1.0f*y/BRIGHTNESS_IMAGE_SIZE.height;
		return new float[] {sat, brght};
	}
	
	@Override
	protected void hookListeners() {
		super.hookListeners();
		
		// Release and drag are registered as separate listeners, each overriding one method.
		colorBarFigure.addMouseListener(new MouseListener() {
			@Override
			public void mouseReleased(MouseEvent me) {
				setHueColor(me);
			}
		});
		colorBarFigure.addMouseListener(new MouseListener() {
			@Override
			public void mouseDragged(MouseEvent me) {
				setHueColor(me);
			}
		});
		
		brightnessFigure.addMouseListener(new MouseListener() {
			@Override
			public void mouseReleased(MouseEvent me) {
				setSatBriColor(me);
			}
		});
		brightnessFigure.addMouseListener(new MouseListener() {
			@Override
			public void mouseDragged(MouseEvent me) {
				setSatBriColor(me);
			}
		});
		
		
		selectedFigure.addMouseListener(new MouseListener() {
			@Override
			public void mouseDragged(MouseEvent me) {
				// The drag carries getRGB, which is null when no color is set; ColorFigure accepts
				// such a null drop.
				DNDHandler.getDefault().startDrag(new ActivityContext(selectedFigure.getRGB()),  selectedFigure,
						new Point(me.loc));
			}
		});

		// Non-numeric text returns false and leaves the controller untouched; a parsed value is
		// applied before the brightness image is redrawn.
		redText.addEditListener(new EditListener.Stub() {
			@Override
			public boolean applyEditorValue() {
				try {
					controller.setRed(Integer.parseInt(redText.getText()));
				}
				catch (NumberFormatException e) {
					return false;
				}
				layoutBrightnessFigure();
				return true;
			}
		});
		grnText.addEditListener(new EditListener.Stub() {
			@Override
			public boolean applyEditorValue() {
				try {
					controller.setGreen(Integer.parseInt(grnText.getText()));
				}
				catch (NumberFormatException e) {
					return false;
				}
				layoutBrightnessFigure();
				return true;
			}
		});
		bluText.addEditListener(new EditListener.Stub() {
			@Override
			public boolean applyEditorValue() {
				try {
					controller.setBlue(Integer.parseInt(bluText.getText()));
				}
				catch (NumberFormatException e) {
					return false;
				}
				layoutBrightnessFigure();
				return true;
			}
		});
		
		hueText.addEditListener(new EditListener.Stub() {
			@Override
			public boolean applyEditorValue() {
				try {
					controller.setHue(Integer.parseInt(hueText.getText()));
				}
				catch (NumberFormatException e) {
					return false;
				}
				layoutBrightnessFigure();
				return true;
			}
		});
		satText.addEditListener(new EditListener.Stub() {
			@Override
			public boolean applyEditorValue() {
				try {
					// The text is a percentage: 50 becomes 0.5f. Unlike the hue and RGB handlers,
					// this one and the brightness handler do not redraw the brightness image.
					controller.setSaturation(Integer.parseInt(satText.getText())/100f);
				}
				catch (NumberFormatException e) {
					return false;
				}
				return true;
			}
		});
		brtText.addEditListener(new EditListener.Stub() {
			@Override
			public boolean applyEditorValue() {
				try {
					controller.setBrightness(Integer.parseInt(brtText.getText())/100f);
				}
				catch (NumberFormatException e) {
					return false;
				}
				return true;
			}
		});
		rgbText.addEditListener(new EditListener.Stub() {
			@Override
			public boolean applyEditorValue() {
				// Expects three comma-separated integers, such as "12, 34, 56". The values are
				// applied in order, so if a later part fails to parse, the earlier channels stay
				// applied.
				String[] parts = rgbText.getText().split(",");
				if (parts.length != 3)
					return false;
				try {
					controller.setRed(Integer.parseInt(parts[0].trim()));
					controller.setGreen(Integer.parseInt(parts[1].trim()));
					controller.setBlue(Integer.parseInt(parts[2].trim()));
				}
				catch (NumberFormatException e) {
					return false;
				}
				layoutBrightnessFigure();
				return true;
			}
		});

		resetButton.addMouseListener(new MouseListener() {
			@Override
			public void mouseReleased(MouseEvent me) {
				controller.resetColor();
				layoutBrightnessFigure();
			}
		});
		noColorButton.addMouseListener(new MouseListener() {
			@Override
			public void mouseReleased(MouseEvent me) {
				setNewRGB(null);
			}
		});
		okButton.addMouseListener(new MouseListener() {
			@Override
			public void mouseReleased(MouseEvent me) {
				// Commits before closing, so the chosen colors are stored first.
				controller.commitColors();
				close();
			}
		});

		// Any controller change triggers a refresh, whichever path caused it.
		Notifier.addListener(new Listener(this, ColorController.MODIFIED) {
			public void handleEvent(Notifier.Notification notification) {
				refresh();
			}
		});
	}

	private void setHueColor(MouseEvent me) {
		// The event point is turned into bar coordinates, then hue = 360 * y / height. For
		// example, y = 45 on a 180-pixel bar gives 90.
		Point loc = me.getLocation();
		colorBarFigure.translateFromParent(loc);
		controller.setHue(360f * loc.y / COLORBAR_SIZE.height);
		layoutBrightnessFigure();
	}

	private void setSatBriColor(MouseEvent me) {
		// Saturation and brightness change, but the brightness image is not redrawn here.
		Point loc = me.getLocation();
		brightnessFigure.translateFromParent(loc);
		float[] sb = calculateSaturationBrightness(loc.x, loc.y);
		controller.setSaturation(sb[0]);
		controller.setBrightness(sb[1]);
	}
	
	@Override
	public void refresh() {
		// The text fields and areas are updated first, because the areas' new preferred sizes feed
		// getPreferredSize before the window is resized.
		updateTextFields();
		dfltColorsArea.refresh();
		userColorsArea.refresh();
		
		setSize(getPreferredSize());
		super.refresh();
	}

	private void updateTextFields() {
		// The fields are null before addContent, so this does nothing then.
		if (redText != null) {
			RGB rgb = controller.getCurrentColor();
			if (rgb == null) {
				redText.setText("");
				grnText.setText("");
				bluText.setText("");
				
				hueText.setText("");
				satText.setText("");
				brtText.setText("");
				
				rgbText.setText("");
				return;
			}
			redText.setText(rgb.red);
			grnText.setText(rgb.green);
			bluText.setText(rgb.blue);
			
			float[] hsb = rgb.getHSB();
			// Hue is truncated to an int; saturation and brightness become truncated percentages,
			// so 0.456 shows 45.
			hueText.setText((int)(hsb[0]));
			satText.setText((int)(hsb[1]*100));
			brtText.setText((int)(hsb[2]*100));
			
			rgbText.setText(rgb.getColorString());
		}
	}
	
	/**
	 * Sets the specified RGB as the current color in the dialog but does not propagate the
	 * color.
	 */
	public void setCurrentRGB(RGB rgb) {
		controller.setCurrentColor(rgb, true);
		// Both setters redraw the brightness image for the new color.
		layoutBrightnessFigure();
	}

	/**
	 * Sets the specified RGB as the new color and propagates the new color.
	 */
	public void setNewRGB(RGB rgb) {
		controller.setCurrentColor(rgb, false);
		layoutBrightnessFigure();
	}
	
	/**
	 * Current-color swatch that can be dragged; its color is bgColor, valid only while opaque.
	 */
	private class SelectedFigure extends Figure implements IDragSource {

		public SelectedFigure() {
			addFrame(new SimpleFrame(COLORFIGURE_BORDER_COLOR));
		}
		
		public Object getRGB() {
			return opaque ? bgColor : null;
		}

		@Override
		public WorkbenchWindow getWindow() {
			final RootPane root = getRootPane();
			return root != null ? root.window : null;
		}

		@Override
		public Dimension getDNDImageOffset(Point loc) {
			// The drag image is shifted up and left by half of a predefined swatch's size.
			return dfltColorsArea.getColorFigureSize().getScaled(-0.5);
		}

		@Override
		public Image getDNDImage(Point loc) {
			Dimension size = dfltColorsArea.getColorFigureSize();
			// Falls back to the swatch width by 30 when the area reports no swatch size.
			if (size == null || size.isEmpty())
				size = new Dimension(SELETED_COLOR_SIZE.width, 30);
			return DNDHandler.copyImageFromDisplay(loc, size);
		}
	}
}
