/*
 * Status line item showing a centered label on a bordered gradient background. Its preferred size
 * follows the label plus fixed margins, and setText triggers a relayout and a parent repaint. It
 * is left aligned and keyed by FIGURE_KEY unless a subclass overrides getFigureKey.
 */
package de.evbenia.core.ui.workbench.view;

import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.graphics.Point;
import de.evbenia.core.ui.IImageNames;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.figures.GradientFigure;
import de.evbenia.core.ui.figures.Label;

/**
 * This figure displays a text label on a gradient background in the status line.
 */
public class StatisticsFigure extends Figure implements IStatuslineItem, IImageNames
{
  public static final String FIGURE_KEY = "Statistics figure";

  private static final int WIDTH_MARGIN  = 10;
  private static final int HEIGHT_MARGIN = 5;

  private GradientFigure backgound;
  protected Label label;


  public StatisticsFigure()
  {
    createContent();
  }

  public String getFigureKey()
  {
    return FIGURE_KEY;
  }

  public int getAlignment()
  {
    // left aligned in the status line
    return 1;
  }

  private void createContent()
  {
    add(backgound = new GradientFigure(STATFIGURE_BG_START_COLOR, STATFIGURE_BG_END_COLOR, true));
    backgound.setBorderColor(STATFIGURE_BORDER_COLOR);

    add(label = new Label());
    label.fgColor = STATFIGURE_TEXT_COLOR;
  }

  public void setText(String text)
  {
    label.setText(text);
    revalidate();
    // The parent repaint is skipped while the figure is not attached to a parent.
    if (parent != null)
    {
      parent.repaint();
    }
  }

  @Override
  protected void layout()
  {
    final Dimension size = bounds.getSize();
    backgound.setSize(size);
    final Dimension nSize = label.getPreferredSize();
    // Centers the label: a 100x20 figure with a 60x10 label places it at (20, 5).
    final Point nLoc = new Point(
        (size.width - nSize.width)/2, (size.height - nSize.height)/2);
    label.setBounds(nLoc, nSize);
  }

  @Override
  public Dimension getPreferredSize(int wHint, int hHint)
  {
    // Because the size comes from the label alone, a longer text widens the figure on the next
    // layout.
    return label.getPreferredSize().getExpanded(WIDTH_MARGIN, HEIGHT_MARGIN);
  }
}
