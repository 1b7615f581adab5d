package de.evbenia.core.ui.treetable.view;

import de.evbenia.core.constants.RGB;
import de.evbenia.core.fonts.Font;
import de.evbenia.core.fonts.FontManager;

/**
 * Shared headline and table values. Interface fields are implicitly public static final. HL_HEIGHT
 * is the fixed preferred height of the headline area, and HL_TEXT_FONT is fetched once, when this
 * interface is initialised.
 */
public interface IGeneralTableConstants {

	/**
	 * Headline font color.
	 */
	RGB HL_TEXT_COLOR = new RGB(85,85,85);

	/**
	 * Headline font style for text.
	 */
	Font HL_TEXT_FONT = FontManager.getDefaultBoldFont();
	
	/**
	 * Headline font color when inactive.
	 */
	RGB HL_TEXT_LIGHT_COLOR = new RGB(229, 229, 229);
	
	/**
	 * The overall headline height.
	 */
	int HL_HEIGHT = 23;
	
	/**
	 * The left/right margin for text in columns.
	 */
	int HL_TEXT_MARGIN = 5;
	
	/**
	 * The headline border color.
	 */
	RGB HL_BORDER_COLOR = new RGB(243, 243, 243);
	
	/**
	 * The width of the area around the right border of the headline, which
	 * will be expanded with the resize cursor.
	 */
	int HL_RESIZE_SENSITIVE_WIDTH = 7;
	
	/**
	 * Margin between the label of fixed columns to the right border.
	 */
	int FIXCOLUMN_RIGHT_MARGIN = 5;
	
	/**
	 * Margin between the label of fixed columns to the top border.
	 */
	int FIXCOLUMN_TOP_MARGIN = 2;
	
	/**
	 * The color of the insert line indicator.
	 */
	RGB INSERT_LINE_COLOR = new RGB(0, 0, 0);

}
