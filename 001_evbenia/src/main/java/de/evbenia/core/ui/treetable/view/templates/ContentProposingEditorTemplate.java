package de.evbenia.core.ui.treetable.view.templates;

import de.evbenia.core.graphics.Point;
import de.evbenia.core.notification.Listener;
import de.evbenia.core.notification.Notifier;
import de.evbenia.core.text.managed.IPartition;
import de.evbenia.core.text.managed.IProposalManager;
import de.evbenia.core.text.managed.ITextManager;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.system.events.FocusEvent;
import de.evbenia.core.ui.system.events.KeyEvent;
import de.evbenia.core.ui.system.events.MouseEvent;
import de.evbenia.core.ui.system.events.MouseListener;
import de.evbenia.core.ui.text.Paragraph;
import de.evbenia.core.ui.text.Section;
import de.evbenia.core.ui.text.Text;
import de.evbenia.core.ui.text.managed.ContentProposalTextManager;
import de.evbenia.core.ui.text.managed.ManagedText;
import de.evbenia.core.ui.text.managed.ProposalPane;
import de.evbenia.core.ui.text.managed.RuleSection;
import de.evbenia.core.ui.treetable.control.RefreshHandler;

import java.util.List;

/**
 * This template extends the {@link FreeTextEditorTemplate} by a content proposal pane. The text is a
 * {@link ManagedText} working with a {@link ContentProposalTextManager}; the value applied on editing is the
 * element selected in that manager, not the typed text.
 */
public class ContentProposingEditorTemplate extends FreeTextEditorTemplate {


  /**
   * Creates a {@link ManagedText} whose sections are {@link ContentRuleSection}s and which opens the
   * proposal pane on mouse release and on gaining focus.
   */
  @Override
  protected Text createText() {
    Text txt = new ManagedText(true) {

      @Override
      protected Section newSection(Paragraph p) {
        return new ContentRuleSection(p);
      }

      /**
       * Refreshes the single section of the text, which always gets the first partition of the manager.
       */
      @Override
      public void refresh(boolean initial) {
        // Without a manager the sections are left as they are.
        if(mgr == null) return;

        // The initial refresh keeps the manager's text; later ones push the current text into the
        // manager before its partitions are read.
        if(!initial)
          mgr.setText(getText());

        //keep selection offset
        int pos = selHandler.getOffset();

        // The text is kept as one section. Only the first paragraph and its first section are
        // used, bound to the manager's first partition, which therefore must exist.
        Paragraph paragraph = paragraphs.get(0);
        if(paragraph == null)
          paragraph = newParagraph(null);
        //refresh current section
        selHandler.current = paragraph.getFirstSection();
        IPartition p = mgr.getPartitions().get(0);
        if(selHandler.current == null){
          selHandler.current = newSection(paragraph);
          paragraph.sections.add(selHandler.current);
        }
        ((RuleSection)selHandler.current).setPartition(p);
        //restore offset position:
        selHandler.setOffset(pos);

        //resize all paragraphs
        resizeParagraphs();
      }

      /**
       * Only a mouse listener is hooked, which opens the proposal pane on mouse release.
       */
      @Override
      protected void hookListeners() {
        addMouseListener(new MouseListener() {
          @Override
          public void mouseReleased(MouseEvent me) {
            // The same flag is reset on ENTER in insert(); here it is reset before each opening of
            // the pane by click.
            noProposalPane = false;
            openProposalPane(false, false);
          }
        });
      }

      /**
       * This text shall be traversed directly to the editor's owner.
       */
      @Override
      public Figure getInnerTraverseTarget() {
        return ContentProposingEditorTemplate.this.owner;
      }
    };

    // This is the template's own hookListeners(), not the text's. Each createText() call registers
    // one more listener, and dispose() removes all of them.
    hookListeners();

    ((ManagedText)txt).openProposalPaneOnGainingFocus = true;
    ((ManagedText)txt).takeFirstProposalOnEnter = false;
    return txt;
  }

  /**
   * Returns the text manager used during editing.
   *
   * @return The text manager of the text.
   */
  public ITextManager getTextManager() {
    return ((ManagedText)text).mgr;
  }

  /**
   * @param mgr
   *              The manager to set.
   */
  public void setTextManager(ITextManager mgr) {
    ((ManagedText)text).setManager(mgr);
  }


  /**
   * Registers a listener for selected proposals. While editing, the selected proposal text is set
   * and applied. The listener is removed in {@link #dispose()}.
   */
  private void hookListeners(){
    // The template is the listener's owner so that removeListener(this) finds it. Proposals are
    // ignored unless editing, and the event data must be a String.
    Notifier.addListener(new Listener(this, IProposalManager.PROPOSAL_SELECTED, Listener.SAME_THREAD){
      public void handleEvent(Notifier.Notification event) {
        if(editing){
          String txt = (String)event.data;
          text.setText(txt);
          text.applyEditorValue();
        }
      }
    });
  }


  /**
   * After starting the editing the proposal pane is opened, if the text is in edit mode, nothing is marked,
   * the caret has not moved and no proposal pane is shown yet.
   */
  @Override
  public void startEditing(MouseEvent me, RefreshHandler refreshHandler) {
    super.startEditing(me, refreshHandler);
    int caret = text.selHandler.getOffset();
    if(text.isInEditMode() && !text.isMarked() && caret == text.selHandler.getOffset()
        && (((ManagedText)text).proposalPane == null || ((ManagedText)text).proposalPane.isHidden())){
      ((ManagedText)text).openProposalPane(true, false);
    }
  }



  /**
   * If the first key event is ENTER, only the {@link ManagedText#noProposalPane} flag is reset and the
   * events are not forwarded; otherwise they are passed to super.
   */
  @Override
  public void insert(List<KeyEvent> kes) {
    // When a batch starts with ENTER, none of its events reach super, including any that follow
    // it.
    if(!kes.isEmpty() && kes.get(0).code == 10) // 10: ENTER
      ((ManagedText)text).noProposalPane = false;
    else
      super.insert(kes);
  }


  /**
   * The editor does not close on locations inside the proposal pane.
   */
  @Override
  public boolean shouldClose(Point loc) {
    ProposalPane pane  = ((ManagedText)text).proposalPane;
    if(pane != null){
      // A copy, so the caller's point is not moved into the pane's coordinates.
      Point pt = new Point(loc);
      pane.translateToRelative(pt);
      if(pane.bounds.contains(pt))
        return false;
    }
    return super.shouldClose(loc);
  }


  /**
   * In contrast to {@link FreeTextEditorTemplate} the template here has to close the proposal pane
   * as well.
   */
  @Override
  public void cleanup() {
    if(((ManagedText)text).proposalPane != null)
      ((ManagedText)text).proposalPane.close();
    super.cleanup();
  }

  /**
   * Removes the listener set in {@link #hookListeners()}.
   */
  @Override
  public void dispose() {
    Notifier.removeListener(this);
  }




  /**
   * Applies the editor value. An empty text is applied as empty text value, otherwise the element
   * selected in the {@link ContentProposalTextManager} is applied as data value.
   */
  @Override
  protected synchronized boolean handleApplyEditorValue() {

    // The editing flag makes the value apply once per edit, even when both the proposal listener
    // and the focus loss call applyEditorValue().
    if(editing){
      String txt = text.getText().trim();
      // Whitespace-only input counts as empty. Otherwise the typed text is not applied at all,
      // only the manager's selected element; the manager must be a ContentProposalTextManager.
      if(txt.isEmpty()){
        refreshHandler.applyEditorTextValue(this, "");
      }
      else{
        Object element = ((ContentProposalTextManager)((ManagedText)text).mgr).getSelectedElement();
        refreshHandler.applyEditorDataValue(this, element);
      }
      editing = false;
    }
    return true;
  }


  /**
   * If the focus goes to this template, the editor is cleaned up. If it goes to the proposal pane or
   * one of its children, nothing is done. Otherwise the editor value is applied.
   */
  @Override
  protected void handleTextFocusLost(FocusEvent fe){
    Figure fig = fe.gainer;
    // Focus moving onto the template itself ends editing without applying.
    if(fig == this){
      cleanup();
      return;
    }
    // Walking up the parents keeps editing open while focus moves anywhere inside the proposal
    // pane.
    while(fig != null){
      if(fig == ((ManagedText)text).proposalPane)
        return;
      fig = fig.parent;
    }
    text.applyEditorValue();
  }




  /**
   * Rule section whose proposal offset is always 0.
   */
  public class ContentRuleSection extends RuleSection{

    public ContentRuleSection(Paragraph p) {
      super(p);
    }

    @Override
    public int getProposalOffset() {
      // The proposal offset is the section start, whatever the caret position.
      return 0;
    }
  }
}
