package de.evbenia.core.ui.figures;

import de.evbenia.core.constants.RGB;
import de.evbenia.core.fonts.Font;
import de.evbenia.core.fonts.FontManager;
import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.graphics.Point;
import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.logging.II18nMsg;
import de.evbenia.core.ui.system.events.KeyEvent;
import de.evbenia.core.ui.system.events.KeyListener;
import de.evbenia.core.ui.system.events.MouseEvent;
import de.evbenia.core.ui.system.events.MouseListener;
import de.evbenia.core.ui.system.ui.Cursor;
import de.evbenia.core.ui.system.ui.Graphics;

/**
 * Class for HyperlinkFigures. Can be used in Hyperlinks as a kind of a label or button.
 * <p>
 *
 */
public class HyperlinkFigure extends Label {

    // Colors
    /**
     * Color before pressing
     */
    private static final RGB NORMAL_COLOR = new RGB(89, 128, 0);
    /**
     * Color after entering with Mouse before release
     */
    private static final RGB ENTERED_COLOR = new RGB(196, 92, 0);
    /**
     * Color if Pressed
     */
    private static final RGB PRESSED_COLOR = new RGB(160, 165, 1);

    // Fonts
    /**
     * Normal Font
     */
    private static Font NORMAL_FONT;
    /**
     * Bold Font
     */
    private static Font BOLD_FONT;

    /**
     * global RGB color
     */
    private RGB color = NORMAL_COLOR;

    /**
     * bool to initiate bold font in some functions
     */
    private boolean bold;

    /**
     * creates a Hyperlink figure with given Message
     *
     * @param msg II18nMsg
     */
    public HyperlinkFigure(II18nMsg msg) {
        super(msg);
        // The fonts are static and shared by all hyperlinks, so they are loaded on the first
        // construction only.
        prepareFonts();
        hookListeners();
        setCursor(Cursor.HAND);
        borderWidth = 10;
    }

    @Override
    public void setFgColor(RGB fgColor) {
        this.fgColor = fgColor;

        // While the link is hovered or pressed, the highlight color stays. The new color takes
        // effect on mouse exit, which reads fgColor.
        if (!bold) {
            color = fgColor;
        }
    }

    /**
     * method to load the Fonts
     */
    private void prepareFonts() {
        // Only NORMAL_FONT is tested, so both fonts must always be assigned together.
        if (NORMAL_FONT == null) {
            NORMAL_FONT = FontManager.getDefaultFont();
            BOLD_FONT = FontManager.getDefaultBoldFont();
        }
    }

    @Override
    protected void paintForeground(Graphics g) {
        g.pushState();
        try {
            // The text is measured with the same font that is set below, so the centering matches
            // what is drawn. Only the first truncated line is measured, and its width also sets
            // the underline length.
            Dimension extent = (bold ? BOLD_FONT : NORMAL_FONT).getTextExtent(truncatedText[0]);
            Rectangle bnds = bounds.getShrinked(getInsets());
            bnds.x += (bnds.width - extent.width) / 2;
            bnds.y += (bnds.height - extent.height) / 2;
            g.translate(bnds.x, bnds.y);
            g.setFont(bold ? BOLD_FONT : NORMAL_FONT);
            g.setForeground(color);
            drawText(g, 0);
            // The underline runs at extent.height - 1 in the translated coordinates and spans the
            // width of the first line.
            Point pt1 = new Point(0, extent.height - 1);
            Point pt2 = pt1.getTranslated(extent.width, 0);
            g.drawLine(pt1, pt2);
        } catch (Exception e) {
            // painting problems are ignored
        }

        // popState sits after the try, so the pushed state is restored even when painting threw.
        g.popState();
    }

    @Override
    public void handleMouseReleased(MouseEvent me) {
        // A release outside the bounds goes to exit handling instead of release handling, so
        // letting go off the link does not trigger it.
        if (bounds.contains(me.loc)) {
            super.handleMouseReleased(me);
        } else {
            super.handleMouseExited(me);
        }
    }

    /**
     * hooks the Listeners a MouseListener to set colors and fonts and a key Listener to get enter as press
     */
    protected void hookListeners() {
        addKeyListener(new KeyListener() {
            @Override
            public void keyPressed(KeyEvent ke) {
                if (isShowing()) {
                    // 10 = enter
                    if (ke.code == 10) {
                        // Enter goes through the same release path as a mouse click, and only
                        // while the figure is showing. The event has no location, so the check
                        // for a release inside the bounds is left out.
                        HyperlinkFigure.super.handleMouseReleased(new MouseEvent(null, null));
                    }
                }
            }
        });

        addMouseListener(new MouseListener() {
            @Override
            public void mouseEntered(MouseEvent me) {
                color = ENTERED_COLOR;
                bold = true;
                repaint();

            }

            @Override
            public void mouseExited(MouseEvent me) {
                // Exit restores the color from setFgColor, or NORMAL_COLOR if none was set.
                color = fgColor != null ? fgColor : NORMAL_COLOR;
                bold = false;
                repaint();
            }

            @Override
            public void mousePressed(MouseEvent me) {
                color = PRESSED_COLOR;
                bold = true;
                repaint();
                me.target = HyperlinkFigure.this;
                me.consume();
            }

            @Override
            public void mouseReleased(MouseEvent me) {
                requestFocus();
                color = ENTERED_COLOR;
                bold = true;
                repaint();
            }
        });
    }

}
