package de.evbenia.core.ui.treetable.control;

import de.evbenia.core.logging.I18NMessages;
import de.evbenia.core.logging.I18NWrapper;
import de.evbenia.core.logging.II18nMsg;

import java.util.ArrayList;
import java.util.List;

/** A column represents a vertical part of the table and extends over all lines. It is described through its title and may carry
 * a data element, a set of labels and a set of values.
 */
public class TreeColumn {

   public static final int MIN_WIDTH = 2;

   /** Data element which is bound to the column. May be null. */
   private TreeColumnElement data;

   /** Flag indicating that the column is fixed. */
   public boolean fix;

   /** This flag indicates if the column is meant to display an expand state. */
   public boolean showExpandState;

   /** Flag indicating that the column should use its optimal width. */
   public boolean optimalWidth;

   /** Value being used for the column width. A negative width marks the column as adapting its width to the rest of the table. */
   private int width;

   /** Additional width added to the width of the column when calculating the width of its cells. Reset by {@link #setWidth(int)}. */
   public int additionalWidth;

   /** Holds the preferred width of the column. */
   public int preferredWidth;

   /** Holds the minimum width of the column. */
   public int minWidth;

   /** The alignment of the column. */
   public int alignment = 2;

   /** Message to be displayed as header for the particular column. */
   public II18nMsg msg;

   /** Assigned labels of the column. */
   public List<II18nMsg> labels = new ArrayList<II18nMsg>();

   /** Assigned values of the column. */
   public List<Object> values;

   /** Constructor being used for columns without a title. */
   public TreeColumn(int width) {
      // A negative width makes this an adapting column as well.
      this.width = width;
   }

   /** Constructor being used for columns with a title. A negative width declares the column as adapting column. */
   public TreeColumn(II18nMsg msg, int width) {
      this.msg = msg;
      this.width = width;
   }

   /** Returns the title of the column as String.
    * @return the title. */
   public String getTitle() {
      return I18NMessages.getMessage(msg);
   }

   /** Returns the width of the column for the representation of the cells. A negative width counts as 0 and the value of ''{@link #additionalWidth}'' is added.  */
   public int getCellWidth() {
      // Examples: width -1 with additionalWidth 30 gives 30, and width 100 with additionalWidth 5
      // gives 105.
      return (width >= 0 ? width : 0) + additionalWidth;
   }

   /** Returns the width of the column without the additional width. A negative width counts as 0. */
   public int getFixWidth() {
      return width >= 0 ? width : 0;
   }

   /** Sets the width of the column and resets the ''{@link #additionalWidth}'' field.  */
   public void setWidth(int w) {
      width = w;
      // An explicitly set width is final, so space added earlier must not be counted on top of it.
      additionalWidth = 0;
   }

   /** Changes the width of the column by the parameter. For an adapting column the additional width plus the change becomes the new width. */
   public void changeWidth(int changeValue) {
      // Example: width -1, additionalWidth 40 and change 10 give width 50 and additionalWidth 0,
      // so the column stops adapting. For a fixed column additionalWidth is left untouched, and a
      // change that takes the width below 0 turns the column into an adapting column.
      if (width < 0) {
         setWidth(additionalWidth + changeValue);
      } else {
         width += changeValue;
      }
   }

   /** Indicates if this column adapts its width to the available remaining space, i.e. if its width is negative.
    * @return True if the column is an adapting column. */
   public boolean isAdaptingColumn() {
      if (width < 0) {
         return true;
      }
      return false;
   }

   /** Marks the column as adapting column by setting its width to -1. */
   public void makeAdaptableColumn() {
      width = -1;
   }

   /** Replaces the labels of the column.
    * @param inputLabels List to be added as label set. */
   public void setLabels(List<II18nMsg> inputLabels) {
      labels.clear();
      // The entries are copied, so later changes to the given list do not reach the column.
      labels.addAll(inputLabels);
   }

   /** Replaces the labels of the column by wrappers around the string representations of the given objects.
    * @param inputLabels Objects to be used as labels. */
   public void setLabels(Object[] inputLabels) {
      labels.clear();
      for (Object txt : inputLabels) {
         // Each entry must be non-null because toString is called on it.
         labels.add(new I18NWrapper(txt.toString()));
      }
   }

   /** Returns the data bound to the column. */
   public Object getData() {
      // Null both before any setData call and after setData(null), since a null value is wrapped
      // as well.
      return data != null ? data.getData() : null;
   }

   /** Sets the data which should be bound to the column. */
   public void setData(Object data) {
      this.data = new TreeColumnElement(data);
   }

   /** Returns a textual representation of the column. */
   @Override
   public String toString() {
      // The title is only looked up when a message is set.
      return super.toString() + ": " + (msg != null ? getTitle() : "no title");
   }

}
