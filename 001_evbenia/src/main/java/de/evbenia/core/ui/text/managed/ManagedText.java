package de.evbenia.core.ui.text.managed;

import de.evbenia.core.constants.RGB;
import de.evbenia.core.graphics.Point;
import de.evbenia.core.logging.II18nMsg;
import de.evbenia.core.text.managed.IPartition;
import de.evbenia.core.text.managed.ITextManager;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.figures.popups.TooltipPopupFigure;
import de.evbenia.core.ui.system.events.FocusEvent;
import de.evbenia.core.ui.system.events.FocusListener;
import de.evbenia.core.ui.system.events.KeyEvent;
import de.evbenia.core.ui.system.events.MouseEvent;
import de.evbenia.core.ui.system.events.MouseListener;
import de.evbenia.core.ui.text.Paragraph;
import de.evbenia.core.ui.text.Section;
import de.evbenia.core.ui.text.Text;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**Managed text fields.
 *
 */
public class ManagedText extends Text {
	
	/** Hook for partition management. */
	public ITextManager mgr;
	/** Registered color map. */
	protected final Map<String, RGB> colorMap = new HashMap<String, RGB>();
	/** Potential use of proposal pane. */
	public ProposalPane proposalPane;
	/** Last section coming under mouse cursor. */
	private RuleSection lastHoverSection;

	public boolean noProposalPane;
	public boolean openProposalPaneOnGainingFocus;
	public boolean takeFirstProposalOnEnter=true;
	
	/**Default constructor.
	 * @param multiline Multi-line flag.
	 */
	public ManagedText(boolean multiline) {
		super(null,multiline);
		if (multiline) applyIfOneLine=true;
		hookListeners();
	}
	
	/**Setter for text manager.
	 * @param mgr New text manager.
	 */
	public void setManager(ITextManager mgr) {
		if (this.mgr != mgr) {
			this.mgr = mgr;
			// The new manager must not be null when it replaces an existing one, because its color
			// map is read right away.
			setPartitionColorMap(mgr.getPartitionColorMap());
			if (proposalPane != null)
				proposalPane.init(mgr.getProposalManager());
		}
		// A refresh runs even when the same manager is assigned again.
		refresh(true);
	}
	
	/**Getter for proposal pane.
	 * @return The pane.
	 */
	public ProposalPane getProposalPane() {
		if (proposalPane == null)
			proposalPane = new ProposalPane(this);
		if (mgr != null) 
			proposalPane.init(mgr.getProposalManager());
		return proposalPane;
	}
	
	/**Setter for a proposed color map. Will return without action if the given map is null.
	 * @param colorMap The new map to apply.
	 */
	public void setPartitionColorMap(Map<String, RGB> colorMap) {
		if (colorMap == null)
			return;
		// Clearing first drops keys that are missing from the new map. Each RGB is copied, and map
		// values must not be null.
		this.colorMap.clear();
		for (String key : colorMap.keySet()) {
			RGB rgb = colorMap.get(key);
			this.colorMap.put(key, new RGB(rgb.red, rgb.green, rgb.blue));
		}
	}
	
	/**Finds an error tooltip, in the sections associated partition is an upstream error available.
	 * @param me The mouse event.
	 * @return A new error message or nothing. 
	 */
	@Override
	public II18nMsg getToolTip(MouseEvent me) {
		// do not permit tooltips popping up if the list of proposals is already open
		if (isProposalPaneOpen()) return null;
		Point pt = me.getLocation();
		translateFromParent(pt);
		pt.x += offset;
		// findSection only returns sections built by newSection, which are always RuleSection.
		RuleSection s = (RuleSection) findSection(pt);
		if (s == null) return null;
		
		// Moving to a different section releases the open tooltip so the old section's message
		// does not stay up.
		if (lastHoverSection != s) {
			TooltipPopupFigure toolTipFigure = getToolTipFigure();
			if (toolTipFigure != null)
				toolTipFigure.release();
			lastHoverSection = s;
		}
				
		return s.partition != null ? s.partition.getError() : null;
	}
	
	/**Do a complete refresh of the displayed text. Will create paragraphs, sections and distribute
	 * the current text among them. Also restore current caret.
	 * @param initial Initial refresh flag.
	 */
	public void refresh(boolean initial) {
		if (mgr == null) return;
		// The caret offset is saved before the sections are rebuilt and restored once the text has
		// been written back.
		int pos = selHandler.getOffset();
		Paragraph paragraph = null;
		if (!paragraphs.isEmpty()) {
			// Only the first paragraph is kept and reused; all others are dropped.
			paragraphs.setSize(1);
			paragraph = paragraphs.getFirst();
			paragraph.clear();
		} else
			paragraph = newParagraph(null);
		selHandler.current = null;
		List<? extends IPartition> partitions = mgr.getPartitions();
		RuleSection current = null;
		for (IPartition p : partitions) {
			if (p.isNLPartition()) {
				paragraph = newParagraph(paragraph);
				current = (RuleSection)newSection(paragraph);
				paragraph.sections.add(current);
				current.setText("");
			} else {
				// Each non-newline partition gets its own section. The empty section made for a
				// newline partition has no partition yet, so the next partition reuses it.
				if (current == null || current.partition!=null) {
					current = (RuleSection)newSection(paragraph);
					paragraph.sections.add(current);
				}
				current.fgColor = colorMap.get(p.getColorName());
				current.setPartition(p);
			}
		}
		// This runs after the sections exist, so the manager receives the text assembled from
		// them.
		mgr.setText(super.getText());
		selHandler.setOffset(pos);
		resizeParagraphs();
	}
	
	// - - - content proposal pane - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

	/**Adjust base class method for proper behavior relative to proposal pane.
	 * @return False, as long as focus moves to the parent or the proposal list.
	 */
	@Override
	public boolean closeEditModeOnFocusLost(FocusEvent fe) {
		// Edit mode stays open while focus moves to the parent or to the proposal list cells.
		if (fe.gainer != parent &&
			(proposalPane == null || proposalPane.list == null || fe.gainer != proposalPane.list.scrolledCells)) 
			return true;
		return false;
	}
	
	/**Register internal listeners.
	 */
	protected void hookListeners() {
		addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent fe) {
				openProposalPane(true,true);
			}
		});
		addMouseListener(new MouseListener(){
			public void mouseReleased(MouseEvent me) {
				// A click on marked text closes the pane. Any other click clears noProposalPane
				// and opens the pane at once.
				if (isMarked())
					closePane();
				else {
					noProposalPane = false;
					boolean delayed = false;
					openProposalPane(false,delayed);
				}
			}
		});
	}
	
	/**Hook for key press handling. Adjust base class method to react on shortcuts for
	 * commit and cancel editing.
	 * @return true, if no further key handling should be done.  
	 */
	@Override
	protected boolean handleExtraKeyPressedBefore(KeyEvent ke) {
		if (!isInEditMode()) return false;
		// accept initial key strokes if shift is released. Prevent any others...
		if (ke.shift && ke.code!=0) {
			closePane();
			return false;
		}
		// Unless alt is held, an open pane gets the first chance to consume the key.
		if (!ke.alt && isProposalPaneOpen() && proposalPane.handleKeyEvent(ke))
			return true;
		switch (ke.code) {
			case '\n'  :
				// Plain Enter commits the manager-adjusted text. With alt, the pane closes and the
				// text is committed unadjusted.
				if (!ke.alt) 
					setText(mgr.adjust(getText()));
				else
					closePane();
				handleEnter(false);
				return true;
			case 27 :
				// When no pane is open this key falls through to the base handling.
				if (isProposalPaneOpen()) {
					noProposalPane = true;
					closePane();
					return true;
				}
		}		
		return false;
	}
	
	/**Adjust base class key pressed handling to properly react on additional or changing interactions
	 * in case of a content proposal pane.
	 */
	@Override
	protected void handleExtraKeyPressedAfter(KeyEvent ke) {
		if (!isInEditMode() || ke.shift && ke.code!=0) return;
		// Typing '.' or typing while the pane is open refreshes it immediately; other keys open it
		// with a delay.
		boolean delayed = (ke.character != '.' && !isProposalPaneOpen());
		openProposalPane(false,delayed);
	}

	
	/**React on CTRL-SPACE by opening the proposal pane without delay. Also close proposal
	 * pane on CTRL-navigation keys.
	 */
	@Override
	protected boolean handleExtraKeyPressedWithCTRL(KeyEvent ke) {
		if (!isInEditMode()) return false;
		switch (ke.code) {
		case ' '  : 
			noProposalPane = false;
			openProposalPane(false,false);
			return true;
		// These codes close the pane but are not consumed.
		case 35 : 
		case 36 : 
		case 37 : 
		case 39 : closePane(); return false;
		}
		return false;
	}
	
	/**Always close open proposal pane, if text will be pasted. */
	@Override
	public void paste(KeyEvent ke) {
		closePane();
		super.paste(ke);
	}
	
	/**Open opening pane for the proposal list, if its not opened already.
	 * Close an open tool tip pane, if any.
	 * @param onGaining React on focus gained.
	 * @param withDelay Delay opening.
	 */
	public void openProposalPane(boolean onGaining, boolean withDelay) {
		// The pane never opens while text is marked.
		if (!isMarked()) {
			TooltipPopupFigure toolTipFigure = getToolTipFigure();
			if (toolTipFigure != null)
				toolTipFigure.release();
			getProposalPane().open(onGaining,withDelay);
		}
	}
	
	/**Close opened pane for the proposal list.
	 */
	private void closePane() {
		if (proposalPane != null)
			proposalPane.close();
	}
		
	/**Retrieve open status for the proposal pane.
	 * @return True if associated to the session and not hidden.
	 */
	public boolean isProposalPaneOpen() {
		if (proposalPane != null 
		 && !proposalPane.isHidden()) 
			return true;
		return false;
	}
	
	/**Checks whether the figure is a member of the proposal pane.
	 * @param fig The figure to check.
	 * @return True, if member.
	 */
	public boolean isMemberOfProposalPane(Figure fig) {
		Figure walker = fig;
		while (walker != null) {
			// This also returns true when fig is the pane itself.
			if (walker == proposalPane)
				return true;
			walker = walker.parent;
		}
		return false;
	}
	
	// - - - miscellaneous - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - 
	
	@Override
	protected Section newSection(Paragraph p) {
		return new RuleSection(p);
	}
	
	@Override
	protected boolean fireApplyEditorValue() {
		// mgr.applyEdit runs only if the base apply succeeded.
		if(super.fireApplyEditorValue() && mgr.applyEdit())
			return true;
		return false;
	}

	/**Adjust base class cancel editing to manage model handling.
	 */
	@Override
	public void cancelEditing() {
		// The manager is cancelled before the base class ends editing.
		mgr.cancel();
		super.cancelEditing();	
	}

	// - - - model handling - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	
	@Override
	public String getText() {
		return mgr.getText();
	}
	
	@Override
	public void setText(Object txt) {
		// A null value is stored as an empty string.
		String text = txt!=null ? txt.toString() : "";
		mgr.setText(text);
		refresh(false);
	}
	
	/**Insert the given input text at the current cursor/<br> 
	 * position.&nbsp Ignore the call, if the input is null or component is disabled.
	 * @param input Text input.
	 */
	@Override
	public void insert(String input) {
		if (input == null || readOnly)
			return;
		// Undo is recorded only in edit mode and only for non-empty input.
		if (isInEditMode() && !"".equals(input)) captureUndoRecord();
		RuleSection current = (RuleSection) selHandler.current;
		String sectionTxt = current != null ? current.getText() : "";
		String toBeDeleted = this.getSelection();
		if (!toBeDeleted.isEmpty()) 
			selHandler.clearSelection(true);
		int pos1 = selHandler.getOffset();
		int pos2 = pos1 + toBeDeleted.length();
		String text = mgr.getText();
		// The selection is cut out first. Example: "hello" with "ell" selected at 1 becomes "ho",
		// inserting "X" gives "hXo", and the caret ends at 2.
		text = text.substring(0,pos1) + text.substring(pos2);
		// The caret advances by the caller's input length, even if the manager returns different
		// text.
		int length = input.length();
		input = mgr.insert(text,pos1,input);
		// Fast path: no selection, a current section, no line break, and the manager needs no
		// refresh. Anything else triggers a full rebuild.
		if (toBeDeleted.isEmpty() && current != null && !Text.CRLF.equals(input) &&
				!mgr.needRefresh(current.partition, sectionTxt + input)) {
			current.insert(input);
			resizeParagraphs();			
		} else
			refresh(false);
		selHandler.setOffset(pos1+length);
	}
	
	@Override
	protected void updateUndoRecord(UndoRecord r) {
		mgr.setText(r.text);
		refresh(false);
		// must happen after refresh, which restores the previous caret
		selHandler.setOffset(r.pos);
		adaptOffset();
		repaint();
	}
	
	/**Implement backspace and delete keys.
	 * @param bs Backspace key flag.
	 */
	@Override
	public void deleteChar(boolean bs) {
		captureUndoRecord();
		internalDeleteChar(bs);
	}
			
	/**Internal implementation delete character processing.
	 * @param bs Backspace key flag.
	 */
	protected void internalDeleteChar(boolean bs) {
		String text = mgr.getText();
		String toBeDeleted = this.getSelection();
		if (!toBeDeleted.isEmpty()) 
			selHandler.clearSelection(true);
		int pos1 = selHandler.getOffset(), pos2 = pos1;
		if (toBeDeleted.isEmpty()) {
			// Deleting next to a Text.CRLF removes the whole sequence. Backspace is clamped at 0.
			if (bs) pos1 = Math.max(0, pos1 - (isNewLine(text,pos1,bs) ? Text.CRLF.length() : 1));
			else    pos2 += (isNewLine(text,pos1,bs) ? Text.CRLF.length() : 1);
		} else 
			pos2 = pos1 + toBeDeleted.length();
		// Clamping makes a delete at the end of the text a no-op.
		pos1 = Math.min(pos1, text.length());
		pos2 = Math.min(pos2, text.length());
		mgr.setText(text.substring(0,pos1)+text.substring(pos2));
		refresh(false);
		selHandler.setOffset(pos1);
	}
	
	private boolean isNewLine(String text, int pos, boolean bs) {
		// For backspace this checks whether Text.CRLF ends at pos. Near the start pos turns
		// negative and the check yields false.
		if (bs) pos -= Text.CRLF.length();
		if (text.indexOf(Text.CRLF, pos) == pos) return true;
		return false;
	}
	
	@Override
	protected Section insertNewLine() {
		// Going through insert with Text.CRLF always forces a full refresh, which builds the new
		// paragraph.
		insert(Text.CRLF);
		return selHandler.current;
	}
	
	@Override
	protected void doInsert(String input) {
		// All insertion must go through insert, which keeps the manager in sync.
		throw new de.evbenia.core.utils.InternalError("doInsert() should not be called for ManagedText.");
	}

}
