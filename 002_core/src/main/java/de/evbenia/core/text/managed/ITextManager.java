package de.evbenia.core.text.managed;

import de.evbenia.core.activities.ActivityContext;
import de.evbenia.core.constants.RGB;

import java.util.List;
import java.util.Map;

/**
 * The TextManager manages elementary states of a source text. Partitions are used to identify
 * these states. For example, a TextManager could map a command line instruction which has to possible
 * following states:
 *
 * keywords, arguments, strings, values, comments, whitspaces.
 *
 * <p>
 *
 * Elementary Actions that have to be implemented are:
 *
 * <p>
 *
 * replacement, removal, insertion, concatination, delete range in group, delete group etc.
 *
 */
public interface ITextManager
{

    // ===========================================================================================
    //                                  TextManager Interface
    // ===========================================================================================

	/**
	 * Returns the root list of partitions for this manager.
	 *
	 * @return list of partitions
	 */
	public List<? extends IPartition> getPartitions();

	/**
	 * Returns a mapping from type names of different elements to possible colors elements
	 * with that type are to be shown in the UI.
	 *
	 * Suggestions:
	 *
	 * <ul>
	 *   <li>keywords: keyword
	 *   <li>(pack.)classnames: type
	 *   <li>methodnames: methods
	 *   <li>constants: constants
	 *   <li>comments: comment
	 * </ul>
	 *
	 */
	public Map<String, RGB> getPartitionColorMap();

	/**
	 * Returns true if a refresh of the given partition has to be initiated, according to the
	 * passed in string <code>text</code>.
	 *
	 * @param activePartition - partition to be checked
	 * @param newText         - altered text for validation
	 * @return true, if this command has to be refreshed
	 */
	public boolean needRefresh(IPartition activePartition, String newText);

	/**
	 * Sets the new source text to be managed by this manager.
	 *
	 * @param newText - new source text
	 */
	public void setText(String newText);

	/**
	 * Inserts the text <code>insertion</code> at <code>start</code> into
	 * the <code>text</code>, returning the concatenation of all three text. If <code>start</code> is negative,
	 * the offset has to be calculated.
	 *
	 * @param text      - source text
	 * @param start     - insertion point
	 * @param insertion - text to be inserted
	 * @return concatenated text
	 */
	public String insert(String text, int start, String insertion);

	/**
	 * Calculates and returns a new source text for <code>text</code> according to 'work-in-progress'
	 * changes, e.g. special assignment behavior for attribute strings, like returning a full attribute
	 * line, an array with minimum length etc.
	 *
	 * @param text - new source text
	 * @return adjusted text of parameter text or null, if not adjusted
	 */
	public String adjust(String text);

	/**
	 * Applies a source text <code>newText</code> to the managed source text, and performs any adjustments
	 * on the text.
	 *
	 * @param newText - set this text
	 */
	public void applyText(String newText);

	/**
	 * Tries to apply the current text.
	 *
	 * @return true if successful, false otherwise
	 */
	public boolean applyEdit();

	/**
	 * Cancel modifications
	 */
	public void cancel();

	/**
	 * Returns the proposal manager for this text manager. The returned object may be null.
	 *
	 * @return proposal manager for this text manager
	 */
	public IProposalManager getProposalManager();

	/**
	 * Handle elements droped in editor, just insert text.
	 *
	 * @param ctx
	 * @param activePartition
	 * @param mode
	 * @param removeBrackets
	 * @param omitCommands
	 * @param onFirstAccess
	 */
	public void handleDropedElements(ActivityContext ctx,
			IPartition activePartition,
			int mode,
			boolean removeBrackets,
			boolean omitCommands,
			int onFirstAccess);

	/**
	 * Returns the edited text.
	 *
	 * @return source text
	 */
	public String getText();

	/**
	 * Initializes the TextManager with the given source text.
	 *
	 * @param text
	 */
	public void setInitialText(String text);

	/**
	 * Stores the current text state.
	 *
	 */
	void rememberCurrentText();

	/**
	 * Registers a listener for changes of this manager. IChangeListener belongs to this package.
	 */
	void addListener(IChangeListener listener);

}
