package de.evbenia.core.ui.figures.popups;

import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.graphics.Point;
import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.jobs.ExecutionEngine;
import de.evbenia.core.jobs.Task;
import de.evbenia.core.ui.IImageNames;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.system.events.MouseEvent;

/**
 * Default popup figure used for editing some content. This is within the responsibility of a client to apply the
 * content. The editor is activated by {@link #startEditing(Figure, String, Rectangle, MouseEvent)}.
 * 
 */
public class TextEditorPopup extends EditorPopupWithText implements IImageNames {
	
	/**
	 * Default constructor, creates a multi-line popup text editor using other default settings.
	 */
	public TextEditorPopup() {
		// With no argument the editor is multi-line.
		this(true);
	}
	
	/**
	 * Default constructor that creates a popup text editor. Depending on the given <code>isMultiline</code>
	 * value, the created popup text editor provides the functionality to add more than one line.
	 * 
	 * @param isMultiline
	 *           <code>true</code> if {@link Label} inside this popup
	 *           editor will be multi-line
	 */
	public TextEditorPopup(boolean isMultiline) {
	    // Colors and the border are overridden after the base constructors, so borderWidth still
	    // reflects the default shadow array.
	    super(isMultiline);

	    text.bgColor = TABLE_CELLEDITOR_BG_COLOR;
	    bgColor = TABLE_CELLEDITOR_BG_COLOR;
	    opaque = true;
	    
	    borderColor = TABLE_CELLEDITOR_BORDER_COLOR;
	    borderTransparency = TABLE_CELLEDITOR_BORDER_SHADOW;
	}
	
  /**
   * When starting editing, care about necessary bounds and so forth. The popup is made visible during this method.<br>
   * <code>owner</code> figure is used to retrieve the correct {@link RootPane} where it will be placed into.
   * {@link PopupFigure#owner} is set accordingly.<br>
   * <code>boundsToEmphasize</code> are translated from the owner's coordinates into root coordinates.
   * 
   * @param owner
   *           Figure onto which this popup will be shown (for tables, this 
   *           is the underlying cell where editing is started)
   * @param txt2Edit
   *           String content of this popup
   * @param boundsToEmphasize
   *           location and minimal size of this popup, relative to <code>owner</code>
   * @param me
   *           mouse event that started editing, may be <code>null</code>
   */
	public void startEditing(Figure owner, String txt2Edit, Rectangle boundsToEmphasize, MouseEvent me) {
		// adapt mimimal size
		minSize = boundsToEmphasize.getSize();

		// update visible text
		text.setText(txt2Edit);
		
		// add to root pane, according to the current owner
		addToRoot(owner);
		
		// use up-to-date bounds, i.e. translate into the correct coordinates
		Point pt = boundsToEmphasize.getLocation();
		// Two steps are needed: owner-relative to the owner's parent, then to root. owner must be
		// non-null here, even though addToRoot tolerates null.
		owner.translateToParent(pt);
		owner.translateToRoot(pt);
		// The preferred size is never smaller than minSize, so the editor covers at least the
		// emphasized area.
		setBounds(pt, getPreferredSize());
		// show() resizes to the preferred size and fits the popup into the root pane.
		show();
		
		// use mouse press event (if any)
		if(me != null){
			// The triggering press is replayed at its location before edit mode is switched on.
			text.registerTargetFragment(me.getLocation());
			text.handleMousePressed(me);
		}
		
		// finally put the internal text figure into edit mode
		text.setEditMode(true);
	}

	@Override
	public boolean shouldClose(Point loc) {
		// Works on a copy so the caller's point is not changed.
		Point pt = new Point(loc);
		translateToRelative(pt);
		pt = adjustRespondingFigureLocation(pt);
    	// Clicks inside the editor keep it open.
    	if(bounds.contains(pt)) return false;
		
    	// hide and apply text
		ExecutionEngine.execute(new Task(){
      	@Override
      	public void execute() {
   			TextEditorPopup.this.handleApplyEditorValue();
      	}
    	});
		return true;
	}
	
	/**
	 * Place the text figure within this popup editor, leaving a space of 4 pixels on each side.
	 */
   @Override
	protected void layout() {
		// Bounds of 100x30 give the text a 92x22 area at (4,4).
		text.setBounds(4, 4, bounds.getSize().shrink(8, 8));
	}
	
   /**
    * Uses preferred size of the internal text figure and adds 8 pixels to it (used to draw a border around). The returned
    * size is the union of the calculated preferred size and the given {@link #minSize}, no matter what the current bounds are.
    * 
    * @param wHint available width
    * @param hHint available height
    */
	public Dimension getPreferredSize(int wHint, int hHint) {
		// A multi-line text is constrained by the width hint only, while a single line ignores
		// both hints. The +8 matches the 4-pixel inset in layout; a 60x20 text with minSize 100x24
		// gives 100x28.
		Dimension size = (text.multiline ? text.getPreferredSize(wHint, -1) : 
				text.getPreferredSize()).expand(8, 8);
		return minSize != null ? size.union(minSize) : size;
	}
}
