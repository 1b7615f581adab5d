package de.evbenia.core.ui.figures;

import de.evbenia.core.constants.RGB;

/**
 *  Constants for the Figures
 * <p>
 *
 */
public interface IGeneralFigureConstants {
    /**
     * RGB for a colour for the border of an object
     */
    public final static RGB TOP_OUTER_COLOR = new RGB(105, 105, 105);
    /**
     * RGB for a colour for the border of an object
     */
    public final static RGB TOP_INNER_COLOR = new RGB(160, 160, 160);
    /**
     * RGB for a colour for the border of an object
     */
    public final static RGB BOTTOM_INNER_COLOR = new RGB(240, 240, 240);
    /**
     * RGB for a colour for the border of an object
     */
    public final static RGB BOTTOM_OUTER_COLOR = new RGB(255, 255, 255);

    /**
     * RGB for a colour of text to use in a label
     */
    public final static RGB TEXT_BG_COLOR = new RGB(255, 255, 255);
    /**
     * RGB for a colour of text to use in a label
     */
    public final static RGB TEXT_FG_COLOR = new RGB(0, 0, 0);

}
