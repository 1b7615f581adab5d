package de.evbenia.core.ui.text;

/**
 * Listener for an active edit operation. Allows the edited value to be applied or the editing to be cancelled.
 */
public interface EditListener {

  /**
   * Applies the value of the active editor.
   * @return True, if the value was applied.
   */
  boolean applyEditorValue();

  /**
   * Cancels the editing of a cell value.
   */
  void cancelEditing();

  /**
   * Does nothing.
   */
  public static class Stub implements EditListener {

    /**
     * Applies the value of the active editor.
     * 
     * @return Always true.
     */
    @Override
    public boolean applyEditorValue() {
      // Always reports success, so a caller that proceeds only on true is never held up by this
      // stub, which has no editor value to apply.
      return true;
    }

    
    /**
     * Cancels the editing of a cell value.
     */
    @Override
    public void cancelEditing() {
    }
    
  }
}
