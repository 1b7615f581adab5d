package de.evbenia.core.ui.treetable.view.templates;

import de.evbenia.core.constants.RGB;
import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.graphics.Point;
import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.jobs.ExecutionEngine;
import de.evbenia.core.jobs.Task;
import de.evbenia.core.ui.IImageNames;
import de.evbenia.core.ui.colors.control.ColorProvider;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.figures.Label;
import de.evbenia.core.ui.system.events.MouseEvent;
import de.evbenia.core.ui.system.events.MouseListener;
import de.evbenia.core.ui.system.ui.Graphics;
import de.evbenia.core.ui.treetable.control.TreeColumn;
import de.evbenia.core.ui.treetable.view.TreeTable;

/**
 * Default cell template showing the text of a cell, with an expand knob for lines having children in
 * columns that show the expand state. The location of the text is aligned depending on the values given
 * by the cell. Unless dynamic height is set, line breaks are replaced by spaces.
 *
 */
public class DefaultTextCellTemplate extends BaseCellTemplateFigure implements IImageNames{

  /**
   * The label showing the cell text.
   */
  protected Label text;


  /**
   * The knob to expand or collapse the line; indented by the level of the line.
   */
  public ExpandFigure expand;


  /**
   * Whether the column has an odd index in the table's columns; such columns get a slightly darker
   * background.
   */
  private boolean even;


  /**
   * If <code>false</code>, the selection is not shown. Reset to <code>true</code> after each paint.
   */
  public boolean shallShowSelection = true;


  /**
   * Set on layout when the selection manager reports another selected cell; used in
   * {@link #paintForeground(Graphics)} and {@link #getBgColor()}.
   */
  private boolean isOtherSelected;


  /**
   * Whether the column has dynamic height, so that line breaks are kept.
   */
  private boolean multiline;


  /**
   * The preferred size of the current text. Only valid if not <code>null</code>.
   */
  protected Dimension psize;



  /**
   * Creates the template for the given table.
   *
   * @param table
   *                The table this cell does belong to.
   */
  public DefaultTextCellTemplate(TreeTable table) {
    super(table);
    createContent();
  }

  /**
   * Creates the text label and the expand figure.
   */
  protected void createContent(){
    opaque = true;
    add(text = new Label());
    add(expand = new ExpandFigure());
  }


  /**
   * Sets whether the column has dynamic height. On a change the text size is reset and the template
   * invalidated.
   *
   * @param multiline
   *            The dynamic height flag.
   */
  @Override
  public void setDynamicHeight(boolean multiline) {
    if(this.multiline != multiline){
      this.multiline = multiline;
      psize = null;
      invalidate();
    }
  }





  /**
   * Determines the colors, places the expand figure indented by the line level and lays out the text.
   */
  @Override
  protected void layout() {
    // Any NullPointerException, for example from a missing cell, column, line or selection
    // manager, is printed. It ends the layout wherever it occurred, and the steps done so far stay
    // in place.
    try {
      TreeColumn column = cell.getColumn();

      // An odd column index sets even, which darkens the background in getEvenColor(). A column
      // missing from the list gives index -1 and stays light.
      even = table.mgr.columns.indexOf(column) % 2 > 0;

      // Text start: x 3, plus 14 per level and 20 for the knob when the expand state is shown,
      // then 4 right and 4 down. At level 2 the knob sits at x 31 and the text at x 55, y 4;
      // without expand state the text starts at x 7, y 4.
      Point loc = new Point(3, 0);

      isOtherSelected = table.selectionManager.isOtherSelected(cell);

      bgColor = getBgColor();
      // With a null background the dark text color is used.
      boolean light = bgColor != null && ColorProvider.needLightForeground(bgColor);

      if(text != null)
        text.setFgColor(cell.fgColor != null ? cell.fgColor : light ? CELL_LIGHT_TEXT_COLOR : CELL_DARK_TEXT_COLOR);
      if(expand != null){
        if(column.showExpandState){
          int level = cell.line.getLevel();
          loc.translate(level * 14, 0);
          // Lines without children are still indented by their level; only the knob is hidden.
          if(cell.line.hasChildren()){
            expand.setVisible(true);
            expand.light = light;
            expand.setLocation(loc);
          }
          else
            expand.setVisible(false);
        }
        else{
          expand.setVisible(false);
        }
      }

      loc.translate(4, 4);

      layoutText(column, loc);

    } catch (NullPointerException e) {
      e.printStackTrace();
    }
  }

  /**
   * Sets the text, aligns its location and sets its bounds, limited to the cell width of the column.
   *
   * @param column
   *                   The column of the cell.
   * @param loc
   *                   The start location of the text.
   */
  protected void layoutText(TreeColumn column, Point loc) {
    setCellText();
    alignTextLocation(loc, column.showExpandState);

    // A cell narrower than the text start gets a zero-wide label.
    int width = column.getCellWidth() - loc.x - getRightMargin();
    Dimension lSize = text.getPreferredSize(width, -1);
    if(width < 0) lSize.width = 0;
    text.setBounds(loc, lSize);
  }


  /**
   * Sets the text of the cell into the label and updates {@link #psize}, if the text has changed
   * or no size is known yet. Unless {@link #multiline}, line breaks are replaced by spaces and
   * tabs by four spaces.
   */
  protected void setCellText() {
    String text2 = cell == null ? "" : cell.getText();
    // The label holds the replaced text, so outside multiline mode a text with line breaks or tabs
    // never compares equal and is measured on every call.
    if(!text.getText().equals(text2) || psize == null){
      if(!multiline && (text2.contains("\n") || text2.contains("\r") ||text2.contains("\t"))){
        text2 = text2.replaceAll("\r\n|\r|\n", " ");
        text2 = text2.replaceAll("\t", "    ");
      }
      text.setText(text2);
      psize = text.getPreferredSize();
    }
  }


  /**
   * Moves the given location according to the cell's alignments. The free space is added fully or half,
   * depending on the alignment, and never is negative.
   *
   * @param loc
   *            The start location, modified in place.
   * @param showExpandState
   *            Whether the text has to show up after the expand knob.
   */
  protected void alignTextLocation(Point loc, boolean showExpandState) {
    // The 20 pixels for the knob and the 14 per level also appear in layout(), getRequiredWidth()
    // and getTooltipOffset(); they have to change together.
    if(showExpandState)
      loc.translate(20, 0);
    //horizontal: 0 falls back to 1 (left), 2 centers, other values align right
    int freeSpace = bounds.width - loc.x - psize.width - getRightMargin(); //free space left - horizontal
    // Example: width 150, loc.x 55, text width 60 and right margin 5 leave 30; centered, the text
    // moves 15, right-aligned 30. A text too wide stays at loc.x.
    if(freeSpace < 0) freeSpace = 0;
    int alignment = cell.getHAlignment();
    if(alignment == 0)
      alignment = 1;
    if(alignment == 2)
      freeSpace /= 2;
    if(alignment != 1) //is either center or right now
      loc.translate(freeSpace, 0);
    //vertical: 0 falls back to 8 (top), 16 centers, other values align bottom
    freeSpace = bounds.height - loc.y - getRequiredHeight() + 4;
    if(freeSpace < 0) freeSpace = 0;
    alignment = cell.getVAlignment();
    if(alignment == 0)
      alignment = 8;
    if(alignment == 16)
      freeSpace /= 2;
    if(alignment != 8)
      loc.translate(0, freeSpace);
  }

  /**
   * @return The margin at the right side of the text.
   */
  protected int getRightMargin() {
    return 8 - 3;
  }




  /**
   * For explanation see {@link ICellTemplate#getRequiredWidth()}.
   */
  @Override
  public int getRequiredWidth() {
    if(cell == null)
      return 0;

    // 7 is the start x 3 plus the shift of 4 in layout(). With expand state at level 1 this gives
    // 7 + 5 + 20 + 14 = 46, plus the text width.
    int width = 7 + getRightMargin();
    TreeColumn column = cell.getColumn();
    if(column != null && column.showExpandState) width += 20 + cell.line.getLevel() * 14;
    setCellText();

    return width + psize.width;
  }


  /**
   * For explanation see {@link ICellTemplate#getRequiredHeight()}.
   */
  @Override
  public int getRequiredHeight() {
    setCellText();
    return psize.height + 4 + 5;
  }

  @Override
  protected Dimension getTooltipOffset() {
    // The tooltip is shifted by the same indent as the text, so level 2 gives 48. This needs a
    // cell with a column.
    if (cell.getColumn().showExpandState) {
      int level = cell.line.getLevel();
      return new Dimension(level * 14 + 20, 0 );
    }
    return super.getTooltipOffset();
  }


  /**
   * Draws a border around the focus cell; otherwise draws the bottom line and, if another cell is
   * selected, the right line. Afterwards {@link #shallShowSelection} is reset to <code>true</code>.
   */
  @Override
  protected void paintForeground(Graphics g) {
    g.pushState();
    try {
      if(table.selectionManager.isFocusCell(cell) && shallShowSelection){
        g.setForeground(CELL_FOCUS_BORDER_COLOR);
        Rectangle bnds = bounds.getCopy();
        // One pixel less, so the right and bottom edges of the outline fall inside the bounds.
        bnds.width--;
        bnds.height--;
        g.drawRectangle(bnds);
      }
      else{
        g.setForeground(CELL_LINE_COLOR);
        g.drawLine(bounds.x, bounds.bottom() - 1, bounds.right() - 1, bounds.bottom() - 1);
        if(isOtherSelected && shallShowSelection)
          g.drawLine(bounds.right() - 1, bounds.y, bounds.right() - 1, bounds.bottom() - 1);
      }
      shallShowSelection = true;
    } catch (NullPointerException e) {
      //painting is skipped if parts of the cell are not available
    }
    // This is outside the try, so the state is popped even after a swallowed NullPointerException.
    g.popState();
  }



  /**
   * Only the expand figure is a mouse release target, if it is showing and contains the point.
   */
  @Override
  public Figure findMouseReleaseTarget(Point pt) {
    // pt is changed in place to this figure's coordinates.
    translateFromParent(pt);
    if(expand != null && expand.isShowing() && expand.bounds.contains(pt))
        return expand;
    return null;
  }


  /**
   * See {@link Figure#findMouseDoubleClickTarget(Point)}.
   * We return <code>null</code> here.
   */
  @Override
  public Figure findMouseDoubleClickTarget(Point pt) {
    return null;
  }




  /**
   * Determines the background color of the cell from its own color, the selection state and the
   * column parity.
   *
   * @return
   *          The color to be used as background of the current cell.
   */
  protected RGB getBgColor() {

    if(cell == null)
      return null;

    if(table.selectionManager == null){
      return getEvenColor(cell.bgColor, even);
    }

    // With the selection hidden, the cell's own color is used as is, without parity shading; it
    // may be null.
    if(!shallShowSelection){
      return cell.bgColor;
    }

    // Order matters: the focus cell comes before another selected cell, which comes before the
    // focus line.
    if(table.selectionManager.isFocusCell(cell)){
      return getFocusCellColor(cell.bgColor);
    }

    if(isOtherSelected){
      return CELL_SELECTED_BG;
    }

    if(table.selectionManager.isFocusLine(cell)){
      return getEvenColor(getFocusLineColor(cell.bgColor), even);
    }

    return getEvenColor(cell.bgColor, even);
  }


  /**
   * Returns the background color for the focus cell, derived from the given color with full
   * brightness and a saturation of at most 0.5, and stores it in the {@link ColorProvider}.
   * If <code>null</code> is given, {@link #CELL_FOCUS_BG} is used as base.
   *
   * @param color
   *                The base color, may be <code>null</code>.
   * @return The derived focus cell color.
   */
  public static RGB getFocusCellColor(RGB color) {
    // Unlike the other two helpers, this one computes and stores the color on every call. Example:
    // saturation 0.8 becomes 0.5 at full brightness; 0.3 stays.
    if(color == null) color = CELL_FOCUS_BG;
    String name = color.toString();
    RGB aColor = ColorProvider.get(name + "FocusCell");
    float[] hsb = color.getHSB();
    float asat = hsb[1] < 0.5f ? hsb[1] : 0.5f;
    RGB activeRGB = new RGB(hsb[0], asat, 1.0f);
    ColorProvider.set(name + "FocusCell", activeRGB);
    aColor = ColorProvider.get(name + "FocusCell");
    return aColor;
  }

  /**
   * Returns the background color for the focus line, derived from the given color by reducing
   * the brightness by 0.157 (or using 0.7 if it is too low), cached in the {@link ColorProvider}.
   * If <code>null</code> is given, {@link #CELL_FOCUS_BG} is used as base.
   *
   * @param color
   *                The base color, may be <code>null</code>.
   * @return The derived focus line color.
   */
  public static RGB getFocusLineColor(RGB color) {
    if(color == null) color = CELL_FOCUS_BG;
    String name = color.toString();
    RGB aColor = ColorProvider.get(name + "FocusLine");
    if(aColor == null){
      float[] hsb = color.getHSB();
      // Example: brightness 0.9 becomes 0.743. Colors at or below 0.157 become 0.7, that is
      // brighter.
      float abrght = hsb[2] > 0.157f ? hsb[2] - 0.157f : 0.7f;
      RGB activeRGB = new RGB(hsb[0], hsb[1], abrght);
      ColorProvider.set(name + "FocusLine", activeRGB);
      aColor = ColorProvider.get(name + "FocusLine");
    }
    return aColor;
  }


  /**
   * Returns the given color for odd columns; for even ones the brightness is reduced by 0.03
   * (or set to 0.02 if it is too low), cached in the {@link ColorProvider}.
   *
   * @param color
   *                The base color, may be <code>null</code>. In that case
   *                {@link #CELL_DFLT_BG} is used.
   * @param even
   *                Whether the darker variant is wanted.
   * @return
   *                The color to be used.
   */
  public static RGB getEvenColor(RGB color, boolean even) {
    if(color == null) color = CELL_DFLT_BG;
    if(!even)
      return color;
    // The cache key is the bare color name, unlike the "FocusCell" and "FocusLine" keys.
    // Brightness 1.0 becomes 0.97; at or below 0.03 it becomes 0.02.
    String name = color.toString();
    RGB aColor = ColorProvider.get(name);
    if(aColor == null){
      float[] hsb = color.getHSB();
      float abrght = hsb[2] > 0.03f ? hsb[2] - 0.03f : 0.02f;
      RGB activeRGB = new RGB(hsb[0], hsb[1], abrght);
      ColorProvider.set(name, activeRGB);
      aColor = ColorProvider.get(name);
    }
    return aColor;
  }



  /**
   * The knob used to expand or collapse the line, drawn as an image.
   *
   */
  public class ExpandFigure extends Figure{

    /**
     * <code>true</code> if the image for a light foreground on dark background is to be used.
     */
    public boolean light;


    /**
     * The constructor adds the mouse listener.
     */
    public ExpandFigure() {
      hookListeners();
    }


    /**
     * If visible, the figure gets the size of the expand image.
     */
    @Override
    protected void layout() {
      if(visible){
        // Only the size is set here; the location comes from the outer layout().
        setSize(CELL_EXPANDED.getSize());
      }
    }

    /**
     * Draws the expanded or collapsed image according to the line's state.
     */
    @Override
    public void paint(Graphics g) {
      // This reads the outer template's cell, whose line must not be null while painting.
      if(cell.line.isExpanded()){
        if(light)
          g.drawImage(CELL_EXPANDED_LIGHT, bounds.getLocation());
        else
          g.drawImage(CELL_EXPANDED, bounds.getLocation());
      }
      else{
        if(light)
          g.drawImage(CELL_COLLAPSED_LIGHT, bounds.getLocation());
        else
          g.drawImage(CELL_COLLAPSED, bounds.getLocation());
      }
    }



    /**
     * On mouse release the expand state of the cell's line is toggled.
     */
    private void hookListeners() {
      addMouseListener(new MouseListener() {

        @Override
        public void mouseReleased(MouseEvent me) {
          // The task reads cell.line again when it runs, so it toggles the line bound at that
          // time.
          if(table != null && cell.line != null){
            ExecutionEngine.execute(new Task() {
              @Override
              public void execute() {
                table.mgr.toggleExpandState(cell.line);
              }
            });
          }
        }
      });
    }
  }


}
