package de.evbenia.core.ui.treetable.view;

/**
 * Callback with no arguments; a listener has to look up the edited cell itself.
 */
public interface IEditListener {

	/**
	 * An editor has finished editing.
	 */
	void editFinished();
}
