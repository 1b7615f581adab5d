package de.evbenia.core.ui.treetable.control;

import de.evbenia.core.actions.Action;
import de.evbenia.core.constants.RGB;
import de.evbenia.core.logging.I18NMessages;
import de.evbenia.core.logging.II18nMsg;
import de.evbenia.core.ui.treetable.view.ICellTemplate;

/** A cell stores the content of a particular line for a particular column. Each cell of a line is linked to an individual column.
 * Empty cells can be represented by setting the text of the cell to an empty string. */
public class TreeCell {

   /**
    * Position constants; none of the methods shown here reads them.
    */
   public static final int ABOVE = 1;
   public static final int BELOW = 2;
   public static final int LEFT = 3;
   public static final int RIGHT = 4;

   /** Line in which the cell is contained. */
   public TreeLine line;

   /** Textual representation of the cell. Default is an empty string. */
   private String text = "";

   /** Can be used instead of a String to represent a language independent text. */
   private II18nMsg msg;

   /** Flag indicating if the text may be rendered within multiple lines. */
   public boolean multiline;

   /** Data bound to the cell. */
   public ICellElement data;

   /** Describes the item in more detail through a suitable type object. This value is optional and may be null. */
   public Object type;

   /** Horizontal alignment of the respective cell within its column. */
   private int hAlignment = 1;

   /** Vertical alignment of the respective cell within its line. */
   private int vAlignment = 8;

   /** Background color of the cell. May be null if no particular background color should be painted. */
   public RGB bgColor;

   /** Flag signalling that the cell is formatted individually. */
   public boolean isIndividual;

   /** Flag signalling that the color of the cell is created through a function. */
   public boolean usedColorFunction;

   /** Flag signalling that the text color of the cell is created through a function. */
   public boolean usedTextColorFunction;

   /** Foreground color of the cell. */
   public RGB fgColor;

   /** Action bound to the cell. */
   public Action action;

   /** Dedicated template which is exclusively used by this cell. If the value is null no dedicated template exists. */
   public transient ICellTemplate template;

   /** Returns the column the cell is located in. */
   public TreeColumn getColumn() {
      // Fails with a NullPointerException while the cell belongs to no line, and yields null if
      // the line no longer maps a column to this cell.
      return line.getColumn(this);
   }

   /** Returns the text of the cell. If a language independent message is set, its translation is returned. The default text is an empty String. */
   public String getText() {
      // The message wins over the plain text. The plain text stays stored, so setMsg(null) makes
      // it visible again.
      if (msg != null) {
         return I18NMessages.getMessage(msg);
      }
      return text;
   }

   /** Sets the text of the cell. Note that a null value is replaced by an empty String.
    * Using this method, also an existing internationalized text will be removed if any was set. */
   public void setText(String text) {
      // Keeps the plain text non-null, so getText never returns null while no message is set.
      if (text == null) {
         text = "";
      }
      // The message must be cleared, otherwise it would keep shadowing the new plain text.
      this.msg = null;
      this.text = text;
   }

   /** Sets the action bound to the cell. */
   public void setAction(Action action) {
      this.action = action;
   }

   /** Sets a language independent text which takes precedence over the plain text. */
   public void setMsg(II18nMsg msg) {
      this.msg = msg;
   }

   /** Returns the horizontal alignment of the text within the cell. */
   public int getHAlignment() {
      return hAlignment;
   }

   /** Sets the horizontal alignment of the cell. Values without any horizontal alignment bit are ignored. */
   public void setHAlignment(int alignment) {
      // Mask 7 covers the three horizontal bits 1, 2 and 4. The whole value is stored, so 9 is
      // kept as 9, while 8 alone is ignored.
      if ((alignment & 7) != 0) {
         hAlignment = alignment;
      }
   }

   /** Returns the vertical alignment of the text within the cell. */
   public int getVAlignment() {
      return vAlignment;
   }

   /** Sets the vertical alignment of the cell. Values without any vertical alignment bit are ignored. */
   public void setVAlignment(int alignment) {
      // Mask 0x38 covers the vertical bits 8, 16 and 32, and the default 8 is one of them. A value
      // of 1 is ignored, while 17 is stored as 17.
      if ((alignment & 0x38) != 0) {
         vAlignment = alignment;
      }
   }

   /** Forwards the gain of the focus to the template of the cell, if any. */
   public void focusGained() {
      // Only cells with a dedicated template react to focus changes.
      if (template != null) {
         template.focusGained();
      }
   }

   /** Forwards the loss of the focus to the template of the cell, if any. */
   public void focusLost() {
      if (template != null) {
         template.focusLost();
      }
   }

   /** Returns a textual representation of the cell. */
   @Override
   public String toString() {
      return "Cell: " + getText();
   }

}
