/*
 * Draws one entry of the proposal list and tracks mouse hover and press in a state field that
 * drives its colors. Mouse listeners registered in the constructor move that state between idle,
 * entered and pressed. layoutColors then picks the background and foreground from focus and state,
 * taking a per-proposal color from the pane when one exists. Selecting a cell hands its element to
 * the pane.
 */
package de.evbenia.core.ui.text.managed;

import de.evbenia.core.activities.MenuElement;
import de.evbenia.core.constants.RGB;
import de.evbenia.core.graphics.Insets;
import de.evbenia.core.ui.system.events.MouseEvent;
import de.evbenia.core.ui.system.events.MouseListener;
import de.evbenia.core.ui.treetable.view.templates.DefaultListCellTemplate;

/**Cell template for proposal list.
 */
public class ProposalCellTemplate extends DefaultListCellTemplate<MenuElement> {

	public static final int IDLE = 0;
	public static final int ENTERED = 1;
	public static final int PRESSED = 2;
	private final ProposalPane pane;
	private int state = IDLE;
	
	public ProposalCellTemplate(ProposalPane pane) {
		super(pane.list,false);
		this.pane = pane;
		margins = new Insets(2,5,2,5);
		hookTemplateListeners();
	}
	
	/*--- template listeners ----------------------------------------------------------------------*/

	protected void hookTemplateListeners() {
		addMouseListener(new MouseListener() {
			public void mousePressed(MouseEvent me) {
				doHandleMousePressed();
			}
			public void mouseEntered(MouseEvent me) {
				// button 1 held while entering means dragging
				doHandleMouseEntered(me.button==1);
			}
			public void mouseExited(MouseEvent me) {
				doHandleMouseExit();
			}
		});
	}
	
	protected void doHandleMousePressed() {
		state = PRESSED;
	}
	
	protected void doHandleMouseEntered(boolean withDrag) {
		state = withDrag ? PRESSED : ENTERED;
	}
		
	protected void doHandleMouseExit() {
		state = IDLE;
	}
	
	/*--- overridden methods from template interface ----------------------------------------------*/
	
	@Override
	protected boolean applySelection() {
		pane.applySelection(getElement());
		return true;
	}
	
	@Override
	protected void layoutColors() {
		boolean focus = table.selectionManager.isFocusCell(cell);
		// Focus outranks hover; a PRESSED state alone gets the default background, since only
		// ENTERED is tested here.
		bgColor = focus ? PRESSED_BG : state==ENTERED ? ENTERED_BG : DFLT_BG;
		MenuElement proposal = getElement();
		RGB rgb = pane.getColor(proposal.getColorKey());
		// The focus color overrides the pane's per-key color, and the default is used when the
		// pane returns null for the key.
		RGB color = focus ? PRESSED_FG : rgb!=null ? rgb : DFLT_FG;
		text.fgColor = color;
	}
	
}
