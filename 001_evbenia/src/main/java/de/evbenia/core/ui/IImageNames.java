package de.evbenia.core.ui;

import de.evbenia.core.constants.RGB;
import de.evbenia.core.fonts.Font;
import de.evbenia.core.fonts.FontManager;
import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.graphics.Insets;
import de.evbenia.core.ui.images.ImageProvider;
import de.evbenia.core.ui.system.ui.Image;

/**
 * Shared colours, sizes, margins, fonts and images of the UI figures. Interface fields are
 * implicitly public static final. The objects are shared by all implementors, so they must only be
 * read or copied, never changed. WORKBENCHWINDOW_TITLE_FONT and the cell images are fetched once,
 * when this interface is initialised, so the {@link de.evbenia.core.ui.images.ImageManager} must
 * have been started before the first of these constants is read.
 */
public interface IImageNames {

	/*
	 * Buttons
	 */

	/**
	 * Label color of an enabled button.
	 */
	RGB BUTTON_ENABLED_COLOR = new RGB(51, 51, 51);

	/**
	 * Label color of a disabled button.
	 */
	RGB BUTTON_DISABLED_COLOR = new RGB(150, 150, 150);

	/*
	 * Table cells
	 */

	/**
	 * Text color on light cell backgrounds.
	 */
	RGB CELL_DARK_TEXT_COLOR = new RGB(51, 51, 51);

	/**
	 * Text color on dark cell backgrounds.
	 */
	RGB CELL_LIGHT_TEXT_COLOR = new RGB(252, 252, 252);

	/**
	 * Cell background when the cell has no color of its own.
	 */
	RGB CELL_DFLT_BG = new RGB(255, 255, 255);

	/**
	 * Base color of the focus cell and focus line backgrounds.
	 */
	RGB CELL_FOCUS_BG = new RGB(230, 233, 228);

	/**
	 * Background of selected cells.
	 */
	RGB CELL_SELECTED_BG = new RGB(153, 165, 146);

	/**
	 * Border color of the focus cell.
	 */
	RGB CELL_FOCUS_BORDER_COLOR = new RGB(115, 128, 0);

	/**
	 * Color of the grid lines between cells.
	 */
	RGB CELL_LINE_COLOR = new RGB(200, 200, 200);

	/**
	 * Expand knob of an expanded line.
	 */
	Image CELL_EXPANDED = ImageProvider.getImage("cell_expanded");

	/**
	 * Expand knob of an expanded line on a dark background.
	 */
	Image CELL_EXPANDED_LIGHT = ImageProvider.getImage("cell_expanded_light");

	/**
	 * Expand knob of a collapsed line.
	 */
	Image CELL_COLLAPSED = ImageProvider.getImage("cell_collapsed");

	/**
	 * Expand knob of a collapsed line on a dark background.
	 */
	Image CELL_COLLAPSED_LIGHT = ImageProvider.getImage("cell_collapsed_light");

	/*
	 * Table cell editor
	 */

	/**
	 * Background of the cell editor.
	 */
	RGB TABLE_CELLEDITOR_BG_COLOR = new RGB(255, 255, 255);

	/**
	 * Border color of the cell editor.
	 */
	RGB TABLE_CELLEDITOR_BORDER_COLOR = new RGB(115, 128, 0);

	/**
	 * Alpha values of the cell editor's shadow rings, from the inside out. It has as many entries
	 * as the default popup shadow, so the border width stays the same.
	 */
	int[] TABLE_CELLEDITOR_BORDER_SHADOW = new int[] {255, 80, 60, 40, 25, 15, 8, 4, 2};

	/*
	 * Tooltips
	 */

	/**
	 * Tooltip background color.
	 */
	RGB TOOLTIP_BACKGROUND = new RGB(255, 255, 225);

	/**
	 * Tooltip border color.
	 */
	RGB TOOLTIP_BORDER_COLOR = new RGB(105, 105, 105);

	/*
	 * Dialogs
	 */

	/**
	 * Size of dialog buttons.
	 */
	Dimension DIALOG_BUTTON_SIZE = new Dimension(100, 30);

	/**
	 * Minimal size of message dialogs. Only the width is used.
	 */
	Dimension DIALOG_DEFAULT_MIN_SIZE = new Dimension(300, 100);

	/*
	 * Color dialog
	 */

	/**
	 * Background gradient of the color dialog, top color.
	 */
	RGB COLORDIALOG_BG_START_COLOR = new RGB(252, 252, 252);

	/**
	 * Background gradient of the color dialog, bottom color.
	 */
	RGB COLORDIALOG_BG_END_COLOR = new RGB(229, 229, 229);

	/**
	 * Border color of the color dialog.
	 */
	RGB COLORDIALOG_BORDER_COLOR = new RGB(151, 151, 151);

	/**
	 * Background gradient of a palette area, top color.
	 */
	RGB COLORDIALOG_AREA_BG_START_COLOR = new RGB(255, 255, 255);

	/**
	 * Background gradient of a palette area, bottom color.
	 */
	RGB COLORDIALOG_AREA_BG_END_COLOR = new RGB(240, 240, 240);

	/**
	 * Border color of a palette area.
	 */
	RGB COLORDIALOG_AREA_BORDER_COLOR = new RGB(200, 200, 200);

	/**
	 * Border color of a color swatch.
	 */
	RGB COLORFIGURE_BORDER_COLOR = new RGB(105, 105, 105);

	/**
	 * Size of the hue bar. One pixel row per degree of hue.
	 */
	Dimension COLORBAR_SIZE = new Dimension(20, 360);

	/**
	 * Size of the saturation and brightness panel.
	 */
	Dimension BRIGHTNESS_IMAGE_SIZE = new Dimension(100, 100);

	/**
	 * Size of the swatch showing the selected color.
	 */
	Dimension SELETED_COLOR_SIZE = new Dimension(100, 30);

	/*
	 * Find dialog
	 */

	/**
	 * Background gradient of the find dialog, top color.
	 */
	RGB FINDDIALOG_BG_START_COLOR = new RGB(252, 252, 252);

	/**
	 * Background gradient of the find dialog, bottom color.
	 */
	RGB FINDDIALOG_BG_END_COLOR = new RGB(229, 229, 229);

	/**
	 * Border color of the find dialog.
	 */
	RGB FINDDIALOG_BORDER_COLOR = new RGB(151, 151, 151);

	/**
	 * Background of the box holding the search options.
	 */
	RGB FINDDIALOG_BOXCOLOR = new RGB(240, 240, 240);

	/**
	 * Color of the error message.
	 */
	RGB FINDDIALOG_ERROR_TEXT_COLOR = new RGB(204, 0, 0);

	/**
	 * Color of the translucent cover over an inactive find dialog.
	 */
	RGB FIND_INACTIVE_COVER_COLOR = new RGB(240, 240, 240);

	/*
	 * Icons and menus
	 */

	/**
	 * Size of an icon.
	 */
	Dimension ICON_SIZE = new Dimension(32, 32);

	/**
	 * Margins of an icon menu with more than one icon.
	 */
	Insets ICON_MENU_MARGINS = new Insets(4, 2, 4, 2);

	/**
	 * Margins of an icon section. The first section has no left margin.
	 */
	Insets ICON_SECTION_MARGINS = new Insets(2, 5, 2, 0);

	/*
	 * Explorer
	 */

	/**
	 * Background of the explorer and of its entries.
	 */
	RGB EXPLORER_ENTRY_BG = new RGB(240, 240, 240);

	/**
	 * Background of selected entries that are not the focus entry.
	 */
	RGB EXPLORER_ENTRY_2FOCUS_BG = new RGB(230, 233, 228);

	/**
	 * Background gradient of the focus entry, top color.
	 */
	RGB EXPLORER_ENTRY_FOCUS_BG1 = new RGB(153, 165, 146);

	/**
	 * Background gradient of the focus entry, bottom color.
	 */
	RGB EXPLORER_ENTRY_FOCUS_BG2 = new RGB(115, 128, 0);

	/**
	 * Text color of an entry.
	 */
	RGB EXPLORER_ENTRY_FG = new RGB(51, 51, 51);

	/**
	 * Text color of a personal entry.
	 */
	RGB EXPLORER_ENTRY_PERSONAL_FG = new RGB(89, 128, 0);

	/**
	 * Text color of the focus entry.
	 */
	RGB EXPLORER_ENTRY_FOCUS_FG = new RGB(252, 252, 252);

	/**
	 * Text color of a section.
	 */
	RGB EXPLORER_SECTION_TEXT_COLOR = new RGB(85, 85, 85);

	/*
	 * Workbench windows
	 */

	/**
	 * Title bar gradient, top color.
	 */
	RGB WORKBENCHWINDOW_TITLE_BG_START_COLOR = new RGB(243, 243, 243);

	/**
	 * Title bar gradient, bottom color.
	 */
	RGB WORKBENCHWINDOW_TITLE_BG_END_COLOR = new RGB(215, 215, 215);

	/**
	 * Upper line below the title bar.
	 */
	RGB WORKBENCHWINDOW_TITLE_LINE_COLOR1 = new RGB(160, 160, 160);

	/**
	 * Lower line below the title bar.
	 */
	RGB WORKBENCHWINDOW_TITLE_LINE_COLOR2 = new RGB(255, 255, 255);

	/**
	 * Title text color.
	 */
	RGB WORKBENCHWINDOW_TITLE_TEXT_COLOR = new RGB(51, 51, 51);

	/**
	 * Title font.
	 */
	Font WORKBENCHWINDOW_TITLE_FONT = FontManager.getDefaultBoldFont();

	/**
	 * Header gradient of the main window, top color.
	 */
	RGB MAINWINDOW_HEADER_BG_START_COLOR = new RGB(252, 252, 252);

	/**
	 * Header gradient of the main window, bottom color.
	 */
	RGB MAINWINDOW_HEADER_BG_END_COLOR = new RGB(229, 229, 229);

	/**
	 * Upper line at the bottom of the header.
	 */
	RGB MAINWINDOW_HEADER_LINE_COLOR1 = new RGB(160, 160, 160);

	/**
	 * Lower line at the bottom of the header.
	 */
	RGB MAINWINDOW_HEADER_LINE_COLOR2 = new RGB(255, 255, 255);

	/**
	 * Root pane gradient, top color.
	 */
	RGB ROOTPANE_BG_START_COLOR = new RGB(243, 243, 243);

	/**
	 * Root pane gradient, bottom color.
	 */
	RGB ROOTPANE_BG_END_COLOR = new RGB(229, 229, 229);

	/*
	 * Status line
	 */

	/**
	 * Status line gradient, top color.
	 */
	RGB STATLINE_BG_START_COLOR = new RGB(243, 243, 243);

	/**
	 * Status line gradient, bottom color.
	 */
	RGB STATLINE_BG_END_COLOR = new RGB(220, 220, 220);

	/**
	 * Status line border color.
	 */
	RGB STATLINE_BORDER_COLOR = new RGB(200, 200, 200);

	/**
	 * Statistics figure gradient, top color.
	 */
	RGB STATFIGURE_BG_START_COLOR = new RGB(252, 252, 252);

	/**
	 * Statistics figure gradient, bottom color.
	 */
	RGB STATFIGURE_BG_END_COLOR = new RGB(229, 229, 229);

	/**
	 * Statistics figure border color.
	 */
	RGB STATFIGURE_BORDER_COLOR = new RGB(160, 160, 160);

	/**
	 * Statistics figure text color.
	 */
	RGB STATFIGURE_TEXT_COLOR = new RGB(85, 85, 85);

	/**
	 * Zoom figure background color.
	 */
	RGB ZOOM_BG_START_COLOR = new RGB(243, 243, 243);

	/**
	 * Zoom figure border color.
	 */
	RGB ZOOM_BORDER_COLOR = new RGB(200, 200, 200);

	/**
	 * Zoom figure text color.
	 */
	RGB ZOOM_TEXT_COLOR = new RGB(85, 85, 85);

	/*
	 * Views
	 */

	/**
	 * Border color of the view in the active window when frames are split.
	 */
	RGB VIEW_FRAME_ACTIVE_BORDER_COLOR = new RGB(115, 128, 0);

	/**
	 * Border color of a view.
	 */
	RGB VIEW_FRAME_NORMAL_BORDER_COLOR = new RGB(151, 151, 151);

	/**
	 * Alpha values of the border rings of the view in the active window, from the outside in.
	 */
	int[] VIEW_FRAME_ACTIVE_BORDER_SHADOW = new int[] {255, 80, 30};

	/**
	 * Alpha values of the border rings of a view, from the outside in.
	 */
	int[] VIEW_FRAME_NORMAL_BORDER_SHADOW = new int[] {255, 40};

	/**
	 * Text color of the active tab.
	 */
	RGB VIEW_TAB_ACTIVE_TEXT_COLOR = new RGB(51, 51, 51);

	/**
	 * Text color of inactive tabs.
	 */
	RGB VIEW_TAB_INACTIVE_TEXT_COLOR = new RGB(105, 105, 105);

	/**
	 * Size of the icon listing all open views.
	 */
	Dimension VIEW_TABPANE_ALL_TAB_ICON_SIZE = new Dimension(16, 16);

}
