/*
 * Supplies a text manager for content-assist fields that keeps the whole text as one string. It
 * exposes that string through the one partition added in the constructor. The partition's getText
 * and setText read and write the manager's own text field, so both always share one value.
 * Proposals and the selected element come from the proposal manager passed to the constructor.
 * Most other hooks return fixed values or do nothing.
 */
package de.evbenia.core.ui.text.managed;

import de.evbenia.core.activities.ActivityContext;
import de.evbenia.core.constants.RGB;
import de.evbenia.core.logging.II18nMsg;
import de.evbenia.core.text.managed.IChangeListener;
import de.evbenia.core.text.managed.IPartition;
import de.evbenia.core.text.managed.IProposalManager;
import de.evbenia.core.text.managed.ITextManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**Implementation of a simple text manager for content assist based text fields.
 */
public class ContentProposalTextManager implements ITextManager {
	
	/** Text partitions. */
	private final List<Partition> partitions = new ArrayList<Partition>();
	/** Proposal manager. */
	private IProposalManager proposalManager;
	/** Current text. */
	private String text;
	
	/** Internal partition implementation. 
	 */
	class Partition implements IPartition {

		public String getColorName() { return null; }
		
		public String getText() {
			// Reads the enclosing manager's field directly, so a change made through the manager
			// or the partition shows on both sides.
			return text;
		}

		public void setText(String txt) {
			text = txt;
		}
		
		public II18nMsg getError() {
			return null;
		}

		public boolean isNLPartition() {
			return false;
		}

		public boolean isSectionFocused() {
			return false;
		}

		public int getProposalOffset(int cursor) {	
			return 0;
		}
	}
	
	/**Default constructor.
	 * @param mgr Proposal manager acting as data source.
	 */
	public ContentProposalTextManager(IProposalManager mgr) {
		proposalManager = mgr;
		// Exactly one partition is registered, and it never reports a newline, so a caller walking
		// getPartitions builds a single section.
		partitions.add(new Partition());
	}
	
	/*--- interface ITextManager coming -----------------------------------------------------------*/
	
	public List<Partition> getPartitions() {
		return partitions;
	}
	
	public IProposalManager getProposalManager() {
		return proposalManager;
	}
	
	public Map<String, RGB> getPartitionColorMap() {
		return null;
	}
	
	public String getText() {
		return text;
	}
	
	public void setText(String text) {
		this.text = text;
	}

	public void setInitialText(String text) {
		this.text = text;
	}
	
	public void applyText(String text) {
	}
	
	public void rememberCurrentText() {
	}
	
	public String adjust(String text) {
		return text;
	}

	public boolean needRefresh(IPartition src, String newText) {
		// Always false, so a caller may insert typed text into the current section without
		// rebuilding every section.
		return false;
	}
	
	public Object getSelectedElement() {
		// Null when the manager was built without a proposal manager.
		return proposalManager!=null ? proposalManager.getSelectedElement() : null;
	}
	
	public String insert(String txt, int pos, String toInsert) {
		// Splices toInsert in at pos: txt "abc", pos 1, toInsert "X" stores "aXbc" and returns
		// "X"; pos outside 0..txt.length() makes substring throw.
		setText(txt.substring(0,pos)+toInsert+txt.substring(pos));
		return toInsert;
	}

	public boolean applyEdit() {
		return true;
	}

	public void cancel() {
	}

	public void addListener(IChangeListener listener) {
	}

	public void handleDropedElements(ActivityContext sourceCtx, IPartition src, int offset, boolean copy, boolean link, int lastIndex){
		// DND not possible for this class --> do nothing ...
	}

}
