package de.evbenia.core.text.managed;

import de.evbenia.core.activities.MenuElement;
import de.evbenia.core.constants.RGB;
import de.evbenia.core.notification.EventType;

import java.util.List;
import java.util.Map;

/**
 * The ProposalManager is responsible for content proposals.
 *
 */
public interface IProposalManager
{

	/**
	 * Notification type whenever a proposal was clicked.
	 */
	public static final EventType PROPOSAL_SELECTED = new EventType();

    // ===========================================================================================
    //                                 ProposalManager Interface
    // ===========================================================================================

	/**
	 * Returns whether the ProposalManager has to calculate possible records in the current
	 * text for the given <code>offset</code>.
	 *
	 * @param activePartition - cursor position
	 * @param offset          - relative offset within this partition
	 * @return if calculation should take place
	 */
	public boolean needCalculation(IPartition activePartition, int offset);

	/**
	 * Calculates possible records in the current text for the given <code>offset</code>.
	 *
	 * @param activePartition - cursor position
	 * @param offset          - relative offset within this partition
	 */
	public void calculateProposals(IPartition activePartition, int offset);

	/**
	 * Returns a list of menu elements which are used for creating the popup menu.
	 * The filter is applied to all possible entries. Returning an empty list means
	 * no menu is to be shown.
	 *
	 * @param prefix currently given text starting at the last '.', key stroke fields etc.
	 * @return list of proposals
	 */
	public List<MenuElement> getFilteredProposals(String prefix);

	/**
	 *
	 * Actually perform proposal action or parts of it. Depending on the returned
	 * object returned by {@link #getSelectedElement()}, the proposal
	 * can be processed in different ways, e.g. addind elements to current group,
	 * showing a message, extending a NameGroup etc.
	 *
	 * @param action - menu element (a proposal) to be processed
	 * @return depending on the action, new text position to be processed by the ui, or -1
	 */
	public int processProposal(MenuElement action);

	/**
	 * Returns the current selection which may be of different types.
	 *
	 * @return current selection
	 */
	public Object getSelectedElement();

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
	 */
	public Map<String, RGB> getColorMap();

}
