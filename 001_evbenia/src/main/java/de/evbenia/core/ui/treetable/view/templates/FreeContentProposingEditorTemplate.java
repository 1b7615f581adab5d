package de.evbenia.core.ui.treetable.view.templates;

import de.evbenia.core.ui.text.managed.ContentProposalTextManager;
import de.evbenia.core.ui.text.managed.ManagedText;

/**
 * An extension of the {@link ContentProposingEditorTemplate} that allows the
 * usage of values not contained in the offered list of elements to choose from.
 * 
 *
 */
@SuppressWarnings("unchecked")
public class FreeContentProposingEditorTemplate extends
		ContentProposingEditorTemplate {
	
	

	/**
	 * Applies a text string from the editor if no selected element is given
	 * from the provider.
	 */
	@Override
	protected synchronized boolean handleApplyEditorValue() {
		if (editing) {
			String txt = text.getText().trim();
			if(!txt.isEmpty()) {
				// The text field must be a ManagedText with a ContentProposalTextManager, or these
				// casts throw ClassCastException.
				Object element = ((ContentProposalTextManager)((ManagedText)text).mgr).getSelectedElement();
				// Only trimmed text equal to the selected proposal goes the proposal path; empty
				// or different text is applied as free text.
				if(element!=null && txt.equals(element)) {
					super.handleApplyEditorValue();
					return true;
				}
			}
			editing = false;
			refreshHandler.applyEditorTextValue(this, txt);
		}
		return true;
	}

}
