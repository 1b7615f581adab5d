package de.evbenia.core.ui.treetable.control;

/** Basic element which is bound to a column. This class is a simple wrapper around the data of the column. */
public class TreeColumnElement {

   /** Data element which is bound to the column. */
   private final Object data;

   @SuppressWarnings("javadoc")
   public TreeColumnElement(Object data) {
      super();
      // The value is fixed at construction. Null is accepted and returned unchanged by getData.
      this.data = data;
   }

   /** Returns the data bound to the element. */
   public Object getData() {
      return data;
   }

}
