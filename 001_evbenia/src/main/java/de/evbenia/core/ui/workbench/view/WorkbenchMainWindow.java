/*
 * Abstract main window that adds a header background, menu bar, icon bar, a subclass-made main
 * figure, the status line and an explorer pane to the root pane, in that order. Layout stacks the
 * menu and icon bars at full width from the top, sizes the header background behind them, gives
 * the main area the explorer-adjusted rectangle minus the status line height, and puts the status
 * line in the strip this frees. Controllers for the two bars are injected through their setters.
 */
package de.evbenia.core.ui.workbench.view;

import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.graphics.Point;
import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.figures.GradientFigure;
import de.evbenia.core.ui.menu.control.IIconBarController;
import de.evbenia.core.ui.menu.control.IMenuBarController;
import de.evbenia.core.ui.menu.view.IconBar;
import de.evbenia.core.ui.menu.view.MenuBar;
import de.evbenia.core.ui.system.ui.Graphics;
import de.evbenia.core.ui.workbench.explorer.ExplorerPane;

/**
 * This class represents the main window
 */
public abstract class WorkbenchMainWindow extends WorkbenchWindow
{
  protected GradientFigure headerBackground;

  private final MenuBar       menuBar       = new MenuBar();
  private final IconBar       iconBar       = new IconBar();
  private final StatuslineArea statuslineArea = new StatuslineArea();

  private Figure mainArea;


  public WorkbenchMainWindow(int style)
  {
    super(style);
  }

  public StatuslineArea getStatuslineArea()
  {
    return statuslineArea;
  }

  @Override
  protected void addContent()
  {
    headerBackground = getHeaderBackground();
    root.add(headerBackground);
    root.add(menuBar);
    root.add(iconBar);
    root.add(mainArea = createMainFigure());
    root.add(statuslineArea);
    root.add(explorerPane = new ExplorerPane());
    explorerPane.setExplorerWidth(explorerWidth);
  }

  public Figure getMainArea()
  {
    return mainArea;
  }

  protected abstract Figure createMainFigure();

  public void setMenuBarController(IMenuBarController controller)
  {
    menuBar.controller = controller;
  }

  public void setIconBarController(IIconBarController controller)
  {
    iconBar.controller = controller;
  }

  @Override
  protected void layout()
  {
    // explorerPane is created in addContent, so layout does nothing until the content exists.
    if (explorerPane == null) return;
    super.layout();

    Dimension size = root.bounds.getSize();
    Dimension mSize = menuBar.getPreferredSize();

    //set menu bar location and size (with width matching the root bounds)
    mSize.width = size.width;
    // The menu bar keeps its preferred height at the origin but is stretched to the root width.
    menuBar.setBounds(new Point(), mSize);

    //set icon bar location and size
    mSize = iconBar.getPreferredSize();
    mSize.width = size.width;
    iconBar.setBounds(menuBar.bounds.getBottomLeft(), mSize);

    //set header background
    final int y = iconBar.bounds.bottom();
    // The header height equals the combined height of both bars; for example, 24 plus 32 gives 56.
    headerBackground.setSize(size.width, y);
    mainAreaHeightOffset = y;

    final Rectangle vBnds = layoutExplorerPane();

    //set the main area bounds above the status line
    int sHeight = statuslineArea.getPreferredSize().height;
    // A 600-pixel rectangle with a 20-pixel status line leaves 580 for the main area; the status
    // line is then anchored sHeight above the explorer pane's bottom-right corner, and its width
    // drops by the explorer width unless isSqueezeForExplorer holds.
    vBnds.height -= sHeight;
    mainArea.setBounds(vBnds);

    //set status line bounds right below the main area
    statuslineArea.setBounds(
        explorerPane.bounds.getBottomRight().translate(0, -sHeight),
        new Dimension(
            vBnds.width - (!isSqueezeForExplorer() ? explorerPane.bounds.width : 0),
            sHeight));
  }


  private GradientFigure getHeaderBackground()
  {
    GradientFigure bg = new GradientFigure(
        MAINWINDOW_HEADER_BG_START_COLOR, MAINWINDOW_HEADER_BG_END_COLOR, true)
    {
      @Override
      protected void paintForeground(Graphics g)
      {
        // Two one-pixel lines in different colors fill the bottom two rows, and they are skipped
        // when the header is 2 pixels high or less.
        if (bounds.height > 2)
        {
          Point p1 = new Point(0, bounds.height - 2);
          Point p2 = p1.getTranslated(bounds.width - 1, 0);
          g.setLineWidth(1);
          g.setForeground(MAINWINDOW_HEADER_LINE_COLOR1);
          g.drawLine(p1, p2);
          p1.translate(0, 1);
          p2.translate(0, 1);
          g.setForeground(MAINWINDOW_HEADER_LINE_COLOR2);
          g.drawLine(p1, p2);
        }
      }
    };
    return bg;
  }

  @Override
  public void refresh()
  {
    menuBar.refresh();
    iconBar.refresh();
    super.refresh();
  }

}
