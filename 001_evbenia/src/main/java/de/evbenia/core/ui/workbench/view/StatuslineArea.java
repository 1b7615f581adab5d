/*
 * Container figure for status line items that draws a bordered gradient background and arranges
 * IStatuslineItem children into left, center and right groups by their alignment codes 1, 2 and 4.
 * setEntry replaces an item that has the same figure key at that item's child position, or appends
 * the new item. Layout sizes each item to its preferred size, places the groups side by side, and
 * splits the leftover width equally into two gaps, one before and one after the center group.
 */
package de.evbenia.core.ui.workbench.view;

import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.graphics.Point;
import de.evbenia.core.ui.IImageNames;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.figures.GradientFigure;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The figure that lays out the status line items left, centered or right aligned.
 */
public class StatuslineArea extends Figure implements IImageNames
{
  private GradientFigure background;


  public StatuslineArea()
  {
    createContent();
  }

  private void createContent()
  {
    add(background = new GradientFigure(STATLINE_BG_START_COLOR, STATLINE_BG_END_COLOR, true));
    background.setBorderColor(STATLINE_BORDER_COLOR);
  }

  public synchronized void setEntry(IStatuslineItem item)
  {
    if (item == null) return;

    String key = item.getFigureKey();
    // i tracks the child index; break skips its increment, so i is the removed item's index, or
    // the child count when no key matches and the item goes to the end.
    int i = 0;
    for (Iterator<Figure> it = children.iterator();  it.hasNext();  i++)
    {
      final Figure fig = it.next();
      if ( fig instanceof IStatuslineItem  &&
           (((IStatuslineItem)fig).getFigureKey().equals(key)) )
      {
        remove(fig);
        children.finished(it);
        break;
      }
    }
    add(i, (Figure)item);

    revalidateAndPaint();
  }

  public void closeEntry(Figure item)
  {
    // Figures that belong to another parent are left untouched.
    if (item.parent == this) remove(item);
  }

  public void clear()
  {
    for (Figure fig : children)
    {
      if (fig instanceof IStatuslineItem) remove(fig, true);
    }
    revalidate();
  }

  @Override
  protected void layout()
  {
    background.setSize(bounds.getSize());

    //determine sizes of aligned items
    final List<Figure> left   = new ArrayList<Figure>();
    final List<Figure> center = new ArrayList<Figure>();
    final List<Figure> right  = new ArrayList<Figure>();
    for (Iterator<Figure> it = children.iterator();  it.hasNext();)
    {
      Figure fig = it.next();
      if (fig instanceof IStatuslineItem)
      {
        // Items with any other alignment code are neither sized nor moved.
        switch (((IStatuslineItem)fig).getAlignment())
        {
          case 1 : left.add(fig);   children.finished(it); break;
          case 2 : center.add(fig); children.finished(it); break;
          case 4 : right.add(fig);  children.finished(it); break;
        }
      }
    }
    int leftWidth   = 0;
    int centerWidth = 0;
    int rightWidth  = 0;
    Dimension pSize;
    for (Figure item : left)
    {
      pSize = item.getPreferredSize();
      item.setSize(pSize);
      leftWidth += pSize.width;
    }
    for (Figure item : center)
    {
      pSize = item.getPreferredSize();
      item.setSize(pSize);
      centerWidth += pSize.width;
    }
    for (Figure item : right)
    {
      pSize = item.getPreferredSize();
      item.setSize(pSize);
      rightWidth += pSize.width;
    }

    //layout left, center and right aligned items
    int space = (bounds.width - leftWidth - centerWidth - rightWidth)/2;
    int x = 0;
    for (Figure item : left)
    {
      // Each item is centered vertically in the status line.
      item.setLocation(new Point(x, (bounds.height - item.bounds.height)/2));
      x += item.bounds.width;
    }
    x += space;
    for (Figure item : center)
    {
      item.setLocation(new Point(x, (bounds.height - item.bounds.height)/2));
      x += item.bounds.width;
    }
    x += space;
    for (Figure item : right)
    {
      item.setLocation(new Point(x, (bounds.height - item.bounds.height)/2));
      x += item.bounds.width;
    }
  }

  @Override
  public Dimension getPreferredSize(int wHint, int hHint)
  {
    int width  = 0;
    int height = 0;
    // Only items count, not the background: their widths add up and the height is that of the
    // tallest item, with no gaps.
    for (Figure item : children)
    {
      if (item instanceof IStatuslineItem)
      {
        Dimension iSize = item.getPreferredSize();
        width += iSize.width;
        height = Math.max(height, iSize.height);
      }
    }
    return new Dimension(width, height);
  }
}
