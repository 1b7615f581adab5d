package de.evbenia.core.ui.treetable.view.templates;

import de.evbenia.core.constants.RGB;
import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.graphics.Insets;
import de.evbenia.core.graphics.Point;
import de.evbenia.core.jobs.ExecutionEngine;
import de.evbenia.core.jobs.Task;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.figures.Label;
import de.evbenia.core.ui.system.events.MouseEvent;
import de.evbenia.core.ui.system.events.MouseListener;
import de.evbenia.core.ui.treetable.view.TreeTable;

/**
 * Cell template for list cells showing a single line of text. Line breaks are replaced by spaces and tabs
 * by four spaces. The location of the text is aligned depending on the values given by the cell.<br/>
 * Selection happens either on single or on double click, depending on the constructor flag.
 *
 * @param <E>
 *              The type of the line data.
 *
 */
public class DefaultListCellTemplate<E> extends BaseCellTemplateFigure {

  /**
   * The margins around the text.
   */
  public static final Insets MARGINS = new Insets(1, 5, 2, 10);

  public static final int SEPARATOR_THICKNESS = 1;
  public static final RGB SEPARATOR_COLOR = new RGB(200, 200, 200);

  /**
   * Background colors.
   */
  public static final RGB DFLT_BG = new RGB(255, 255, 255);
  public static final RGB ENTERED_BG = new RGB(230, 233, 228);
  public static final RGB MARKED_BG = new RGB(153, 165, 146);
  public static final RGB PRESSED_BG = new RGB(115, 128, 0);


  /**
   * Text colors.
   */
  public static final RGB DFLT_FG = new RGB(51, 51, 51);
  public static final RGB MARKED_FG = new RGB(252, 252, 252);
  public static final RGB PRESSED_FG = new RGB(240, 240, 240);
  public static final RGB DISABLED_FG = new RGB(150, 150, 150);


  /**
   * The only element of this template is the text.
   */
  public final Label text;


  /**
   * Determines if the selection is done by a double click. If not, a single click selects; otherwise
   * a single click only sets the focus cell.
   */
  private boolean selectByDoubleClick;


  /**
   * The margins around the text.
   */
  public Insets margins = MARGINS;



  /**
   * The preferred size of the text, valid together with the current text.
   */
  protected Dimension psize;

  /**
   * The modifier key states of the last mouse release.
   */
  public boolean shift;
  public boolean ctrl;
  public boolean alt;



  /**
   * Creates the template. By the <code>selectByDoubleClick</code> parameter it is decided if this cell
   * selects on single clicks or double clicks. See also {@link #selectByDoubleClick}.
   *
   * @param table
   *                The table the cell does belong to.
   * @param selectByDoubleClick
   *                The cell's behavior flag.
   */
  public DefaultListCellTemplate(TreeTable table, boolean selectByDoubleClick) {
    super(table);
    this.selectByDoubleClick = selectByDoubleClick;
    add(text = new Label());
    hookListeners();
    opaque = true;
  }




  /**
   * Lays out the {@link #text} at its aligned location and sets the colors.
   */
  @Override
  protected void layout() {
    // Without a cell the label keeps the text, bounds and colors of the last cell.
    if(cell == null)
      return;

    setCellText();
    Dimension textSize = text.getPreferredSize(bounds.width - margins.getWidth(), -1);
    text.setBounds(getAlignedTextLocation(textSize), textSize);

    layoutColors();
  }

  /**
   * Sets the text of the cell into the label and updates {@link #psize}, if the text has changed
   * or no size is known yet. Line breaks are replaced by spaces and tabs by four spaces.
   *
   * @return
   *                <code>true</code> if the text was unchanged.
   */
  private boolean setCellText() {
    String text2 = cell == null ? "" : cell.getText();
    // The label holds the text after replacement, so a text containing line breaks or tabs never
    // compares equal and is measured again on each call.
    boolean same = text.getText().equals(text2);
    if(!same || psize == null){
      // Any text containing "\r", "\n" or "\t" enters this branch.
      if(text2.contains("\n") || text2.contains("\r") || text2.contains("\t")){
        text2 = text2.replaceAll("\r\n|\r|\n", " ");
        text2 = text2.replaceAll("\t", "    ");
      }
      text.setText(text2);
      psize = text.getPreferredSize();
    }
    return same;
  }


  /**
   * Uses the pressed colors for the focus line and the default colors otherwise.
   */
  protected void layoutColors() {
    // The table and its selection manager must be set when a cell is laid out.
    boolean isFocusLine = table.selectionManager.isFocusLine(cell);
    bgColor = isFocusLine ? PRESSED_BG : DFLT_BG;
    text.fgColor = isFocusLine ? PRESSED_FG : DFLT_FG;
  }


  /**
   * Determines the location of the text based on the cell's alignments. The base is the left/top margin;
   * the free space is added fully or half, depending on the alignment.
   *
   * @param lSize
   *            The size to align within.
   * @return The text location.
   */
  private Point getAlignedTextLocation(Dimension lSize) {
    // Example: bounds.width 200 and lSize.width 80 leave 120 pixels; centered, the text moves 60
    // right of the left margin, right-aligned 120. Free space is not clamped, so a larger lSize
    // moves the text left of the margin.
    Point loc = new Point(margins.left, margins.top);
    int freeSpace = bounds.width - lSize.width; //free space left - horizontal
    //horizontal: 0 falls back to 1 (left), 2 centers, other values align right
    int alignment = cell.getHAlignment();
    if(alignment == 0)
      alignment = 1;
    if(alignment == 2)
      freeSpace /= 2;
    if(alignment != 1) //is either center or right now
      loc.translate(freeSpace, 0);
    //vertical: 0 falls back to 8 (top), 16 centers, other values align bottom
    freeSpace = bounds.height - loc.y - lSize.height - margins.top;
    alignment = cell.getVAlignment();
    if(alignment == 0)
      alignment = 8;
    if(alignment == 16)
      freeSpace /= 2;
    if(alignment != 8)
      loc.translate(0, freeSpace);
    return loc;
  }


  /**
   * For explanation see {@link ICellTemplate#getRequiredWidth()}.
   */
  @Override
  public int getRequiredWidth() {
    if(cell == null)
      return 0;

    setCellText();

    return
        psize.width + margins.getWidth();
  }


  /**
   * For explanation see {@link ICellTemplate#getRequiredHeight()}.
   */
  @Override
  public int getRequiredHeight() {

    // Unlike getRequiredWidth() there is no cell check. Without a cell the label text is empty,
    // and the result is the empty label's height plus the margins.
    setCellText();

    return
        psize.height + margins.getHeight();
  }


  /**
   * The whole template is the mouse release target.
   */
  @Override
  public Figure findMouseReleaseTarget(Point pt) {
    // Every release inside the cell reaches the listener from hookListeners().
    return this;
  }

  /**
   * The template is the double click target only if it selects by double click.
   */
  @Override
  public Figure findMouseDoubleClickTarget(Point pt) {
    // In single-click mode double clicks are not taken here.
    return selectByDoubleClick ? this : null;
  }


  /**
   * Hooks the mouse listener that stores the modifier states and selects the element or sets the
   * focus cell.
   */
  protected void hookListeners() {
    addMouseListener(new MouseListener() {

      @Override
      public void mouseReleased(MouseEvent me) {
        // The modifiers are stored before the task is queued, so code running in it, such as
        // applySelection() overrides, can read the modifiers of this release.
        shift = me.shift;
        ctrl = me.ctrl;
        alt = me.alt;

        // The task reads cell when it runs, not when the click happened.
        ExecutionEngine.execute(new Task() {
          @Override
          public void execute() {
            // Single-click mode selects at once. Double-click mode only moves the focus cell and
            // leaves selection to the double click.
            if(!selectByDoubleClick)
              elementSelected();
            else{
              table.selectionManager.setFocusCell(cell);
              table.repaint();
            }
          }
        });
      }

      @Override
      public boolean mouseDoubleClicked(MouseEvent me) {
        ExecutionEngine.execute(new Task() {
          @Override
          public void execute() {
            elementSelected();
          }
        });
        return true;
      }

    });
  }


  /**
   * Returns the data element of the cell's line, cast to the according type.
   *
   * @return The according line data.
   */
  @SuppressWarnings("unchecked")
  public E getElement(){
    // The cast is unchecked, so a mismatching E fails at the caller. The cell, its line and the
    // line data must not be null.
    return (E)cell.line.data.getData();
  }


  /**
   * Calls {@link #applySelection} and, if it succeeds, sets the cell focus on this cell
   * and triggers a repaint to show the new state.
   */
  @Override
  public void elementSelected() {
    if(applySelection()){
      table.selectionManager.setFocusCell(cell);
      table.repaint();
    }
  }

  /**
   * Can be overridden to apply the selection; returns whether the focus shall be set.
   */
  protected boolean applySelection(){
     return true;
  }

}
