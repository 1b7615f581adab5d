package de.evbenia.core.ui.figures;

import de.evbenia.core.constants.RGB;
import de.evbenia.core.fonts.Font;
import de.evbenia.core.fonts.FontManager;
import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.logging.I18NMessages;
import de.evbenia.core.logging.I18NWrapper;
import de.evbenia.core.logging.II18nMsg;
import de.evbenia.core.ui.system.events.MouseEvent;
import de.evbenia.core.ui.system.ui.Graphics;
import de.evbenia.core.utils.StringUtil;

/**
 * Figure that shows a label
 * <p>
 *
 */
public class Label extends Figure {

    /**
     * RGB FG Color
     */
    public RGB fgColor;

    /**
     * The Font to use
     */
    public Font font;

    /**
     * I18N message
     */
    public II18nMsg msg;

    /**
     * Label text
     */
    private String text = "";

    /**
     * String match for the lines
     */
    private String[] lines;

    /**
     * String array for the truncated Text
     */
    protected String[] truncatedText;

    /**
     * Dimensions of the lines
     */
    private Dimension[] extensions;

    /**
     * Dimension of the whole text
     */
    private Dimension textExtents;

    /**
     * Local Font for Scales
     */
    private Font cachedFont;

    /**
     * global variable for scales
     */
    private double cachedScale;

    /**
     * line height
     */
    private int lHeight;

    /**
     * text alignment, centered by default
     */
    public int alignment = 2;

    /**
     * Creates new instance of Label
     */
    public Label() {
    }

    /**
     * Creates new instance of Label and sets the Text of msg as Text for the Label
     *
     * @param msg II18nMsg
     */
    public Label(II18nMsg msg) {
        this.msg = msg;
        refreshLabels();
    }

    /**
     * Get full text, in case the text is truncated (i.e. longer than the available area.
     *
     * @return II18nMsg of the Label
     */
    public II18nMsg getFullTextIfTruncated() {
        // Returns null when the text fits. Otherwise it returns the message if one is set, or else
        // the plain text wrapped as a message.
        return isTextTruncated() ? msg != null ? msg : new I18NWrapper(text) : null;
    }

    /**
     * Get the current text value set.
     *
     * @return new text Value
     */
    public String getText() {
        return text;
    }

    /**
     * Should the figure show a tooltip?
     */
    @Override
    protected boolean hasToolTip() {
        return true;
    }

    /**
     * Return tooltip value for the specified event.
     */
    @Override
    public II18nMsg getToolTip(MouseEvent me) {
        String txt = getText();
        // Empty text has no tooltip. At scale 0.8 or more, the tooltip appears only when the text
        // is truncated. Below 0.8, the full text is always offered.
        return !txt.isEmpty() ? getScale() >= 0.8 ? getFullTextIfTruncated() : new I18NWrapper(txt) : null;
    }

    /**
     * Set message for label, disabling the text value.
     *
     * @param msg I18N message
     */
    public void setMsg(II18nMsg msg) {
        this.msg = msg;
        if (msg != null) {
            refreshLabels();
        } else {
            // A null message clears the label text.
            setText("");
        }
    }

    /**
     * Set text-value, disabling the message value.
     *
     * @param txt String text-value
     */
    public void setText(String txt) {
        // Null is stored as empty, so text is never null.
        if (txt == null) {
            txt = "";
        }
        // Setting the same text again skips truncation and relayout.
        if (!text.equals(txt)) {
            text = txt;
            updateTruncatedText();
            revalidateAndPaint();
        }
    }

    /**
     * Is the text currently truncated?
     */
    public synchronized boolean isTextTruncated() {
        // Validation runs first so the client area is current before it is compared with
        // textExtents.
        validate();
        return !getClientArea().getSize().contains(textExtents);
    }

    /**
     * Refreshes label data, currently our localized text.
     */
    @Override
    public void refreshLabels() {
        if (msg != null) {
            String txt = I18NMessages.getMessage(msg);
            if (!txt.equals(getText())) {
                setText(txt);
            }
        }
    }

    /**
     * This method sets the style for the Figure to use. Uses Font class
     *
     * @param style int style
     */
    public void setStyle(int style) {
        Font f = getFont();
        if (f.getStyle() != style) {
            setFont(f.deriveFont(style));
        }
    }

    /**
     * Set height of label.
     *
     * @param height anyway int height
     */
    public void setHeight(int height) {
        // Zero means the default font's character height.
        if (height == 0) {
            height = FontManager.getDefaultFont().getCharHeight();
        }

        Font f = getFont();
        if (f.getCharHeight() != height) {
            setFont(f.getScaledFont(height));
        }
    }

    /**
     * Get font to use.
     *
     * @return Font Font used
     */
    public Font getFont() {
        return font != null ? font : FontManager.getDefaultFont();
    }

    /**
     * Get scaled font in relation to our bounds.
     *
     * @return cached Font for the Text
     */
    private Font getScaledFont() {
        double newScale = getScale();
        if (cachedScale != newScale) {
            cachedFont = getFont().getScaledFont(newScale);
            cachedScale = newScale;
        }
        return cachedFont;
    }

    /**
     * Set font to use.
     *
     * @param f Font
     */
    public void setFont(Font f) {
        // A font equal to the current one changes nothing.
        if (font == null || !font.equals(f)) {
            font = f;
            // Resetting to 0 makes getScaledFont derive a new scaled font from the new font on its
            // next call.
            cachedScale = 0;
            updateTruncatedText();
            revalidateAndPaint();
        }
    }

    /**
     * Sets the FG Color of the Label
     *
     * @param fgColor1 RGB later for Color of Text
     */
    public void setFgColor(RGB fgColor1) {
        fgColor = fgColor1;
    }

    @Override
    public void setBounds(int x, int y, int width, int height) {
        int oldWidth = bounds.width;
        super.setBounds(x, y, width, height);
        // Truncation depends only on width, so only a width change recomputes it.
        if (oldWidth != width) {
            updateTruncatedText();
        }
    }

    /**
     * Recompute truncated text lines according to current bounds.
     */
    private synchronized void updateTruncatedText() {
        // This pass uses the unscaled font and overwrites lines, extensions and textExtents.
        calculateTextExtend(false);
        String[] truncated = new String[lines.length];
        System.arraycopy(lines, 0, truncated, 0, lines.length);
        // Pixels by which the widest line overflows the area inside the insets, less one spare
        // pixel. For example, text 120 wide, insets 10 and bounds 100 give 120 + 10 - 100 - 1 =
        // 29.
        int missing = textExtents.width + getInsets().getWidth() - bounds.width - 1;
        if (missing > 0) {
            Font f = getFont();
            // Lines wider than this limit are cut. The limit never drops below the width of the
            // dots, so at least the dots fit.
            int effectiveWidth = textExtents.width - missing;
            int dotsWidth = f.getDotsWidth();
            if (effectiveWidth < dotsWidth) {
                effectiveWidth = dotsWidth;
            }

            for (int i = 0; i < truncated.length; i++) {
                if (extensions[i].width > effectiveWidth) {
                    // Room for the dots is reserved before the cut position is found.
                    int len = f.getCharPosition(truncated[i], effectiveWidth - dotsWidth, true);

                    try {
                        truncated[i] = truncated[i].substring(0, len) + Font.TRUNCATION_STRING;
                    } catch (NullPointerException | StringIndexOutOfBoundsException e) {
                    }
                }
            }
        }
        // The array is published only after it is complete, so drawText never iterates a partly
        // filled one.
        truncatedText = truncated;
    }

    /**
     * calculates the extend of the Text
     *
     * @param applyScale boolean apply Scale or not
     */
    private void calculateTextExtend(boolean applyScale) {
        Font f = applyScale ? getScaledFont() : getFont();
        textExtents = new Dimension();
        String crlf = text.contains(StringUtil.CRLF) ? StringUtil.CRLF : text.contains("\r") ? "\r" : "\n"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        lines = text.split("\r\n|\r|\n"); //$NON-NLS-1$
        // Text that is just one line break splits into an empty array, so it is turned into one
        // empty line.
        if (crlf.equals(text)) {
            lines = new String[]{""}; //$NON-NLS-1$
        }

        int lwidth = 0;
        String longest = "";

        extensions = new Dimension[lines.length];
        for (int i = 0; i < lines.length; i++) {
            String string = lines[i];
            Dimension ext = f.getTextExtent(string);

            if (!applyScale) {
                // lHeight keeps the unscaled height of the last line, and drawText uses it as the
                // line step.
                lHeight = ext.height;
            }
            textExtents.width = Math.max(textExtents.width, ext.width);

            if (textExtents.width > lwidth) {
                longest = string;
                lwidth = textExtents.width;
            }

            textExtents.height += ext.height;
            extensions[i] = ext;
        }

        // the unscaled extent must at least cover the longest line in the unscaled font
        if (applyScale && cachedScale != 1) {
            int maxW = getFont().getTextWidth(longest);
            int maxH = getFont().getLineHeight();

            // Scaled extents are converted back to unscaled units. At scale 0.5, a 60-wide extent
            // becomes 120. It is then raised to at least the unscaled width of the longest line
            // and one line height.
            textExtents.scale(1 / getScale());
            textExtents.setSize(Math.max(textExtents.width, maxW), Math.max(textExtents.height, maxH));
        }
    }

    /**
     * Get preferred size of label.
     *
     * @return Dimentsion
     */
    @Override
    public synchronized Dimension getPreferredSize(int wHint, int hHint) {
        // This overwrites the state left by updateTruncatedText, so painting and isTextTruncated
        // see whichever pass ran last.
        calculateTextExtend(true);
        Dimension result = textExtents.getExpanded(getInsets());

        // only if there is a width hint will we compute a downsized
        // width for multiline truncated text
        if (wHint >= 0 && wHint < result.width) {
            result.width = Math.max(getMinimumSize().width, Math.min(result.width, wHint));
        }

        return result;
    }

    /**
     * Get the minimum size of the label.
     *
     * @return the minimum size of the label
     */
    private Dimension getMinimumSize() {
        // The minimum is the width of the truncation string in the scaled font, but never larger
        // than the text itself.
        return getScaledFont().getTextExtent(Font.TRUNCATION_STRING).getIntersected(textExtents);
    }

    @Override
    protected void paintForeground(Graphics g) {
        g.pushState();

        Rectangle bnds = bounds.getShrinked(getInsets());
        g.translate(bnds.x, bnds.y);
        g.setFont(getFont());
        g.setForeground(fgColor != null ? fgColor : IGeneralFigureConstants.TEXT_FG_COLOR);
        int x = 0;
        // Alignment 2 centers the text, 4 aligns it right, and any other value aligns it left.
        if (alignment == 2) {
            // centered
            x = (bnds.width - textExtents.width) / 2;
        } else if (alignment == 4) {
            // right aligned
            x = bnds.width - textExtents.width;
        }
        // Text wider than the area starts at 0 instead of a negative offset.
        x = Math.max(x, 0);
        drawText(g, x);
        g.popState();
    }

    /**
     * Override for multi-line text extended drawing.
     *
     * @param g Graphics being informed about the Text to draw
     * @param x int x Position of the Text
     */
    protected void drawText(Graphics g, int x) {
        int y = 0;
        for (String string : truncatedText) {
            g.drawText(string, x, y);
            y += lHeight;
        }
    }

    /**
     * toString
     *
     * @return description of the label with its text
     */
    @Override
    public String toString() {
        return "Label: '" + text + "'";
    }
}
