package de.evbenia.core.ui.text.managed;

import de.evbenia.core.activities.MenuElement;
import de.evbenia.core.text.managed.IProposalManager;
import de.evbenia.core.ui.treetable.control.FlatDataConnector;
import de.evbenia.core.ui.treetable.control.TreeColumn;

/**Data connector feeding the proposal list from a proposal manager.
 */
public class ProposalDataConnector extends FlatDataConnector<MenuElement> {

	public IProposalManager mgr;

	public ProposalDataConnector(IProposalManager mgr) {
		// The single column shows the elements' "label" property.
		super(null,null,"label");
		this.mgr = mgr;
	}
	
	/**Get the single defined column and force optimal width.
	 * @return The column.
	 */
	@Override
	protected TreeColumn getColumn() {
		TreeColumn tc = super.getColumn();
		tc.optimalWidth = true;
		return tc;
	}
	
	public void fillElements(RuleSection section) {
		// The filter is the lowercased section text before the caret. Example: "Count" with offset
		// 3 gives "cou". With no section the filter is empty.
		String filter = section!=null ? section.getText().substring(0,section.getOffset()).toLowerCase() : "";
		setElements(mgr.getFilteredProposals(filter));
	}

	public int processProposal(MenuElement proposal) {
		return mgr.processProposal(proposal);
	}
	
}
