/*
 * Root figure of a workbench window that holds a full-size gradient background, a tooltip popup
 * created on first request, and any popups added as its children. Hit testing prefers child
 * figures and falls back to the pane itself, and closePopups walks the children to close visible
 * popups.
 */
package de.evbenia.core.ui.workbench.view;

import de.evbenia.core.graphics.Point;
import de.evbenia.core.ui.IImageNames;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.figures.GradientFigure;
import de.evbenia.core.ui.figures.popups.PopupFigure;
import de.evbenia.core.ui.figures.popups.TooltipPopupFigure;
import de.evbenia.core.ui.system.EventDispatcher;

import java.util.Collection;

/**
 * The root pane contains the entire GUI components and manages
 * the popups of the workbench.
 */
public class RootPane extends Figure implements IImageNames
{
  public final WorkbenchWindow window;
  public GradientFigure background = new GradientFigure(
      ROOTPANE_BG_START_COLOR, ROOTPANE_BG_END_COLOR, true);

  private TooltipPopupFigure tooltipFigure = null;


  public RootPane(WorkbenchWindow window)
  {
    this.window = window;
    createContent();
  }

  private void createContent()
  {
    add(background);
  }

  @Override
  protected void layout()
  {
    background.setSize(bounds.getSize());
  }

  @Override
  public RootPane getRootPane()
  {
    return this;
  }

  public  TooltipPopupFigure getOrCreateToolTipFigure()
  {
    // The tooltip is created and added as a child once, on first request; getToolTipFigure returns
    // null until then.
    if (tooltipFigure == null)
    {
      tooltipFigure = new TooltipPopupFigure();
      add( tooltipFigure);
    }
    return tooltipFigure;
  }

  @Override
  public TooltipPopupFigure getToolTipFigure()
  {
    return tooltipFigure != null? tooltipFigure: null;
  }

  @Override
  public Figure getRespondingFigure(Point loc, int eventType, Collection<Figure> ignoredFigures)
  {
    if ( !bounds.contains(loc)) return null;

    Figure fig = getRespondingChildFigure(loc, eventType, ignoredFigures);
    // When no child responds, the pane answers only for NO_MOUSEEVENT queries or when it has any
    // mouse listener; otherwise the result is null.
    return fig != null ? fig : (eventType == EventDispatcher.NO_MOUSEEVENT
        || !mouseListeners.isEmpty() ? this : null);
  }


  /**
   * Closes all visible popups that should close for the specified location,
   * or all visible popups if the location is null.
   */
  public void closePopups(Point loc)
  {
    for (Figure child : children)
    {
      if (child instanceof PopupFigure)
      {
        PopupFigure popup = (PopupFigure)child;
        // Hidden popups and popups with empty bounds are skipped; a null location closes every
        // remaining popup without asking shouldClose.
        if (popup.visible  &&  !popup.bounds.isEmpty()
            &&  (loc == null  ||  popup.shouldClose(loc)))
        {
          popup.close();
        }
      }
    }
  }
}
