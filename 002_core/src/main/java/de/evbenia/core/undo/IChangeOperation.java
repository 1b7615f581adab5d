package de.evbenia.core.undo;

/**
 * A change that can be undone and redone.
 */
public interface IChangeOperation {
	/**
	 * Reverts the change.
	 */
	public void undo();

	/**
	 * Applies the change again.
	 */
	public void redo();
}
