package de.evbenia.core.ui.viewport;

import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.graphics.Point;
import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.ui.figures.Figure;

/**
 * A view port whose content is a ScaledFigure; its sizes are computed using the scale of the content.
 */
public class ScaleableViewPort extends ViewPort {

  /**
   * Default constructor.
   */
  public ScaleableViewPort() {
    super();
  }

  /**
   * Constructor that can use a scroll bars
   *
   * @param showHorizontalBar if yes show a horizontal bar
   * @param showVeticalBar    if yes show a vertical bar
   */
  public ScaleableViewPort(boolean showHorizontalBar, boolean showVeticalBar) {
    super(showHorizontalBar, showVeticalBar);
  }

  @Override
  public void add(final int index, final Figure child) {
    // Marking the child controlled switches its coordinate translation to scale-after-translate.
    // Any other child type is rejected with an InternalError.
    if (child instanceof ScaledFigure) {
      super.add(index, child);
      ((ScaledFigure) child).controlled = true;
      if (child instanceof TouchSlideFigure) {
        ((TouchSlideFigure) child).hookResizeListeners();
      }
    } else {
      throw new de.evbenia.core.utils.InternalError("Only ScaledFigures can be the content of a ScaledViewPort; but is "
          + child.getClass());
    }
  }

  /**
   * Sets the scale.
   *
   * @param scale the new scale of the content
   */
  public void setScale(final double scale) {
    ((ScaledFigure) content).setScale(scale);
  }

  @Override
  public Dimension getPreferredSize(final int w, final int h) {
    // Content preferred size times scale, capped by w and h. A negative w or h means no limit.
    Dimension size = content.getPreferredSize().scale(content.getScale());
    size.intersect(new Dimension(w >= 0 ? w : Integer.MAX_VALUE, h >= 0 ? h : Integer.MAX_VALUE));
    return size;
  }

  @Override
  public Dimension getScaledViewPortSize() {
    Dimension viewPortSize = bounds.getSize();
    if (content == null) {
      return viewPortSize;
    }
    Dimension contentSize = content.bounds.getSize();
    double scale = content.getScale();
    // Viewport size in content units, e.g. 400x300 at scale 2 gives 200x150. If the content fits,
    // no scroll bar space is taken.
    Dimension scaledSize = viewPortSize.getScaled(1 / scale);
    if (scaledSize.contains(contentSize)) {
      return scaledSize;
    }
    // A vertical bar, needed for overflowing height, takes width; a horizontal bar takes height.
    // Both are subtracted before unscaling.
    return viewPortSize.shrink(//
        vert != null && scaledSize.getHeight() < contentSize.getHeight() ? vert.thickness : 0,
        hori != null && scaledSize.getWidth() < contentSize.getWidth() ? hori.thickness : 0)//
        .scale(1 / scale);
  }

  @Override
  protected Rectangle getBoundsToPaint(Figure contentFigure) {
    // This uses the ViewPort version, not the override above.
    return new Rectangle(new Point(), super.getScaledViewPortSize());
  }
}
