package de.evbenia.core.ui.viewport;

import de.evbenia.core.graphics.Point;
import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.graphics.Translatable;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.system.ui.Graphics;

/**
 * A ScaledFigure an be controlled in two ways: 1) it sits within a ScaledViewport and the viewport does manage
 * scrolling and yes do mouse pointer translation or is 2) a control for other scaleable contents
 */
public class ScaledFigure extends Figure {
    /**
     * tempScale is set at once and returned by getScale. scale follows only in layout.
     */
    private double tempScale = 1.0, scale = 1.0;
    boolean controlled;

    @Override
    public double getScale() {
        return tempScale;
    }

    /**
     * Puts the given scale into effect.
     *
     * @param scale scale
     */
    public void setScale(final double scale) {
        tempScale = scale;
        revalidate();
        repaint();
    }

    @Override
    protected void layout() {
        // Listeners are notified only on a real change, once per layout.
        if (scale != tempScale) {
            scale = tempScale;
            fireFigureMoved(); // notify listeners about the changed scale
        }
        super.layout();
    }

    @Override
    public void translateToParent(final Translatable t) {
        final double currentScale = getScale();
        // At scale 1 no scaling is applied in either direction.
        if (currentScale == 1) {
            super.translateToParent(t);
        } else {
            // Inside a ScaledViewPort: translate, then scale. translateFromParent applies the
            // inverse in reverse order.
            if (controlled) { // content of a ScaledViewPort: scale after translating
                super.translateToParent(t);
                t.performScale(currentScale);
            } else { // scale relative to the own location, then translate
                t.performScale(currentScale);
                super.translateToParent(t);
            }
        }
    }

    @Override
    public void translateFromParent(final Translatable t) {
        final double currentScale = getScale();
        if (currentScale == 1) {
            super.translateFromParent(t);
        } else {
            if (controlled) {
                t.performScale(1 / currentScale);
                super.translateFromParent(t);
            } else {
                super.translateFromParent(t);
                t.performScale(1 / currentScale);
            }
        }
    }

    @Override
    protected Point adjustRespondingFigureLocation(final Point loc) {
        final double currentScale = getScale();
        if (currentScale != 1) {
            if (controlled) {
                return loc.getScaled(1 / currentScale);
            } else { // unscale relative to the own location
                // Scales around the own location, e.g. bounds.x 100, scale 2, x 300 give (300 -
                // 100) / 2 + 100 = 200.
                Point pt = loc.getTranslated(-bounds.x, -bounds.y);
                pt.scale(1 / currentScale);
                pt.translate(bounds.x, bounds.y);
                return pt;
            }
        }
        return loc;
    }

    @Override
    public Rectangle getBoundsAsSeenByParent() {
        final double currentScale = getScale();
        Rectangle bnds = getExtendedBounds();
        // Size is scaled and truncated; the location stays unscaled.
        bnds.width = (int) (bnds.width * currentScale);
        bnds.height = (int) (bnds.height * currentScale);
        return bnds;
    }

    @Override
    public void paint(Graphics g) {
        final double currentScale = getScale();
        if (currentScale == 1) {
            super.paint(g);
        } else {
            g.pushState(); // for scale and translation
            if (!controlled) {
                // Keeps the location fixed under scaling, e.g. x 100 at scale 2: translate by
                // -100, and 100 * 2 - 100 = 100.
                Point scaledLoc = bounds.getLocation().scale(currentScale);
                g.translate(bounds.x - scaledLoc.x, bounds.y - scaledLoc.y);
            }
            g.scale(currentScale);
            // The inner state isolates changes made by super.paint. Each push is matched by one
            // pop.
            g.pushState();
            super.paint(g);
            g.popState();
            g.popState();
        }
    }
}
