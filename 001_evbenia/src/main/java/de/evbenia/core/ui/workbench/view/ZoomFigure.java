/*
 * Builds a status-line zoom control from a percentage label, a zoom-out image, a horizontal
 * scrollbar and a zoom-in image, and keeps the label in step with the scrollbar. The scrollbar
 * value maps exponentially to a percentage, so equal slider steps multiply the scale, while the
 * two images step to the next lower or higher multiple of ten. Scale changes made here go through
 * the scrollbar value, whose change notification updates the label text, re-lays out the figure
 * and repaints the parent. The constructor creates the children before hooking listeners, because
 * the listeners use the scrollbar and the images.
 */
package de.evbenia.core.ui.workbench.view;

import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.graphics.Point;
import de.evbenia.core.logging.I18NWrapper;
import de.evbenia.core.notification.Listener;
import de.evbenia.core.notification.Notifier;
import de.evbenia.core.ui.IImageNames;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.figures.GradientFigure;
import de.evbenia.core.ui.figures.ImageFigure;
import de.evbenia.core.ui.figures.Label;
import de.evbenia.core.ui.system.events.MouseEvent;
import de.evbenia.core.ui.system.events.MouseListener;
import de.evbenia.core.ui.viewport.Scrollbar;

/**
 * This is the zoom figure appearing in the status line.
 *
 */
public class ZoomFigure extends Figure implements IStatuslineItem,IImageNames {

    public static final String FIGURE_KEY = "Zoom figure";

    private static final int LEFT_SPACE   = 5;
    private static final int SPACING      = 5;
    private static final int RIGHT_SPACE  = 5;

    private static final int SCROLLBAR_WIDTH  = 100;
    private static final int SCROLLBAR_HEIGHT = 15;

    private static final Dimension SIZE = new Dimension(SCROLLBAR_WIDTH, SCROLLBAR_HEIGHT);

    private GradientFigure  backgound;
    private Label           label;

    private ImageFigure left   = new ImageFigure("zoom_bar");
    private ImageFigure thumb  = new ImageFigure("zoom_thumb");
    private ImageFigure right  = new ImageFigure("zoom_bar");
    private ImageFigure deflt  = new ImageFigure("zoom_100");
    private ImageFigure zoomOut= new ImageFigure("zoom_out");
    private ImageFigure zoomIn = new ImageFigure("zoom_in");

    public Scrollbar zoom;

    public ZoomFigure() {
        createContent();
        hookListeners();
    }

    @Override
    public String getFigureKey() {
        return FIGURE_KEY;
    }

    @Override
    public int getAlignment() {
        return 4;
    }

    /**
     * Inverse of setScale(int): value 50 gives 100%, and each 30 units multiplies the scale by e,
     * so value 80 gives about 272% and value 20 about 37%.
     */
    public int getIntegerScale() {
        return (int) Math.round(100 * Math.exp(1.0 * (zoom.value-50)/30));
    }

    /**
     * Converts a percentage to a scrollbar value, e.g. 200 gives 30*ln 2 + 50, about 70.8; the
     * scale must be positive for the logarithm to be finite.
     */
    public void setScale(int scale) {
        setScale(Math.log(scale / 100.0)*30 + 50);
    }

    private void setScale(double scale) {
        zoom.setValue(scale);

        // The figure may not yet be added to a parent, so the repaint is skipped then.
        if (parent != null) {
            parent.repaint();
        }

    }

    @SuppressWarnings("serial")
    private void createContent() {

        add(backgound = new GradientFigure(ZOOM_BG_START_COLOR, ZOOM_BG_START_COLOR, true));
        backgound.setBorderColor(ZOOM_BORDER_COLOR);

        add(label = new Label(new I18NWrapper("100%")));
        label.fgColor = ZOOM_TEXT_COLOR;

        add(zoomOut);
        add(zoom = new Scrollbar(true));
        zoom.setImages(left, thumb, right);
        zoom.setDefaultImage(deflt);

        add(zoomIn);

    }

    @Override
    protected void layout() {

        final Dimension size = bounds.getSize();

        backgound.setSize(size);

        // Children are placed left to right after the left margin, each centred vertically within
        // the figure's height.
        final Dimension nSize = label.getPreferredSize();
        final Point     nLoc  = new Point(LEFT_SPACE, (size.height - nSize.height)/2);

        label.setBounds(nLoc, nSize);

        nLoc.x += nSize.width + SPACING;
        nLoc.y = (size.height - zoomOut.bounds.height)/2;

        zoomOut.setLocation(nLoc);

        nLoc.x += zoomOut.bounds.width + SPACING;
        nLoc.y = (size.height - SCROLLBAR_HEIGHT)/2;

        zoom.setBounds(nLoc, SIZE);

        nLoc.x += SIZE.width + SPACING;
        nLoc.y  = (size.height - zoomIn.bounds.height)/2;

        zoomIn.setLocation(nLoc);

    }

    @Override
    public Dimension getPreferredSize(int wHint, int hHint) {

        // Works on a copy so the dimension returned by the label is left unchanged by the
        // additions below.
        final Dimension nSize = label.getPreferredSize().getCopy();

        // Sums margins, spacings and child widths in the same order layout() places them; the
        // height is that of the tallest child.
        nSize.width  += LEFT_SPACE + SPACING + zoomOut.bounds.width + SPACING + SCROLLBAR_WIDTH + SPACING + zoomIn.bounds.width + RIGHT_SPACE;
        nSize.height  = Math.max(nSize.height, SCROLLBAR_HEIGHT);
        nSize.height  = Math.max(nSize.height, zoomIn.bounds.height);
        nSize.height  = Math.max(nSize.height, zoomOut.bounds.height);

        return nSize;

    }

    @SuppressWarnings("serial")
    private void hookListeners() {

        // Each scrollbar value change, whether from dragging or from setScale, refreshes the
        // percentage text and revalidates, since the label width can change with the number of
        // digits.
        Notifier.addListener(new Listener(this, zoom.VALUE_CHANGED, Listener.SAME_THREAD, 0L) {
            @Override
            public void handleEvent(Notifier.Notification notification) {

                label.setText(getIntegerScale()+"%");
                revalidate();

                if (parent != null) {
                    parent.repaint();
                }

            }
        });

        zoomOut.addMouseListener(new MouseListener() {
            @Override
            public void mousePressed(MouseEvent me) {

                me.consume();

                // Truncates to tens, e.g. 137% gives 13 and so 130%; an exact multiple such as
                // 130% is decremented to 12, giving 120%.
                int decScale = (int)((double)getIntegerScale() / 10);

                if (decScale*10 == getIntegerScale()) {
                    decScale--;
                }

                setScale(10*decScale);

            }
        });

        zoomIn.addMouseListener(new MouseListener() {
            @Override
            public void mousePressed(MouseEvent me) {

                me.consume();
                // Truncating and then incrementing always reaches the next higher multiple of ten:
                // 137% and 130% both give 140%.
                int decScale = (int)((double)getIntegerScale() / 10);
                decScale++;
                setScale(10*decScale);

            }
        });

    }

}
