/*
 * A popup list showing text proposals for the ManagedText's current RuleSection. open() either
 * starts a ProposalTask on the ExecutionEngine or, if one is already running, hands it the new
 * section and caret through startOver(). Each pass of the task has the proposal manager calculate
 * proposals, fills the connector, and places the popup under the caret, closing it when there is
 * nothing to show. taskLock guards the single task field, so at most one task exists. Keyboard
 * input and list selection insert the chosen proposal through the connector and move the caret to
 * the offset it returns; init() must run first, because it creates the connector.
 */
package de.evbenia.core.ui.text.managed;

import de.evbenia.core.activities.MenuElement;
import de.evbenia.core.constants.RGB;
import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.jobs.ExecutionEngine;
import de.evbenia.core.jobs.Task;
import de.evbenia.core.notification.Listener;
import de.evbenia.core.notification.Notifier;
import de.evbenia.core.text.managed.IProposalManager;
import de.evbenia.core.ui.menu.view.PopupListFigure;
import de.evbenia.core.ui.system.events.KeyEvent;
import de.evbenia.core.ui.treetable.control.TreeCell;
import de.evbenia.core.ui.treetable.view.ICellTemplate;

import java.util.HashMap;
import java.util.Map;

public class ProposalPane extends PopupListFigure {
	
	/**
	 * Vertical amount by which the caret bounds are expanded before the popup is placed against
	 * them.
	 */
	private static final int SPACE_TO_POPUP = 4;
	
	public final ManagedText text;
	
	private ProposalDataConnector connector;
	private IProposalManager    mgr;
	private final Map<String,RGB> colorMap = new HashMap<String,RGB>();
	
	/**
	 * Entry count and x position from the previous pass; an already showing popup is reopened only
	 * when one of them changes.
	 */
	private int lastCount, lastPos;
	/**
	 * The running task, or null; read and replaced only under taskLock, except for the reset after
	 * the loop ends.
	 */
	private ProposalTask task;
	private final Object taskLock = new Object();
	
	public ProposalPane (ManagedText text) {
		this.text = text;
		shallReleaseCapture = false;
	}
	
	public String getCurrentText() {
		// Any exception, including a null current section, yields an empty string.
		try {
			return text.selHandler.current.getText();
		} catch (Exception e) {
			return "";
		}
	}
	
	@Override
	public ICellTemplate getTemplate (MenuElement activity) {
		return new ProposalCellTemplate(this);
	}

	@Override
	public MenuElement getCommonPrototypeActivity () {
		return null;
	}

	public RGB getColor (String key) {
		return colorMap.get(key);
	}
	
	public void init (IProposalManager proposalManager) {
		// The first call creates the connector, and later calls only point it at the new manager.
		// Colors are copied only when the manager changed and colorMap is still empty, so the
		// first manager's colors are kept for later managers. Each entry becomes a new RGB
		// instance.
		boolean changed = connector == null || mgr != proposalManager;
		if (connector == null) {
			connector = new ProposalDataConnector(proposalManager);
		} else {
			connector.mgr = proposalManager;
		}
		mgr = proposalManager;
		if (changed) {
			Map<String,RGB> map = proposalManager.getColorMap(); 
			if (map != null && colorMap.isEmpty()) {
				for (String key : map.keySet()) {
					RGB rgb = map.get(key);
					colorMap.put(key,new RGB(rgb.red,rgb.green,rgb.blue));
				}
			}
		}
	}
	
	@Override
	protected ProposalDataConnector getConnector() {
		return connector;
	}
	
	public boolean hasProposals() {
		// Needs init() to have run, since the connector is null until then.
		return !connector.isEmpty();
	}
	
	void open (boolean force,boolean delayed) {
		final RuleSection current = (RuleSection) text.selHandler.current;
		
		// Does nothing without a current section; otherwise, under taskLock, a running task is
		// restarted rather than a second one started.
		if (current != null) {
			synchronized (taskLock) {
				final ProposalTask running = task;
				if (running == null) {
					task = new ProposalTask(current,force,delayed);
					ExecutionEngine.execute(task);
				} else {
					running.startOver(current,force,delayed);
				}
			}
		}
	}
	
	class ProposalTask extends Task {
		private RuleSection section;
		private int caret;
		private boolean force, delayed;
		private boolean again;
		
		public ProposalTask (RuleSection section,boolean force,boolean delayed) {
			this.section = section;
			caret = section.caret;
			this.force   = force;
			this.delayed = delayed;
		}
		
		public void startOver (RuleSection section,boolean force,boolean delayed) {
			// Setting again makes the running loop drop its current step at the next check and
			// start over with these values.
			again = true;
			this.section = section;
			caret = section.caret;
			this.force   = force;
			this.delayed = delayed;
		}
		
		@Override
		public void execute() {
			// Locking the pane also keeps the list-refresh listener in createContent from
			// reselecting while a pass runs.
			synchronized(ProposalPane.this) {
			try {
				
				// each step is restarted as soon as startOver() has been called meanwhile
				while (text.isInEditMode() && !text.isMarked() && !text.noProposalPane) {
					again = false;
					boolean doRecalculate = false;
					// Proposals are recalculated when forced or when the manager reports that the
					// section's partition and caret need it.
					if (force || mgr.needCalculation(section.partition,caret)) {
						mgr.calculateProposals(section.partition,caret);
						text.noProposalPane = false;
						doRecalculate = true;
					}
					if (again) {
						continue;
					}
					if (delayed) {
						try {
							// Waits 500 ms before showing, so further typing can restart the pass
							// first; an interruption only shortens the wait.
							Thread.sleep(500);
						} catch (InterruptedException e) {
						}
					}
					if (again) {
						continue;
					}
					
					// Without a recalculation the list's refresh handler is told to keep its
					// cache.
					if (!doRecalculate && list != null) {
						list.mgr.refreshHandler.keepCache();				
					}
					connector.fillElements(section);
					if (again) {
						continue;
					}
									
					Rectangle bnds = text.selHandler.getProposalCaretPlacement();
					// Without a caret placement the task ends and leaves the popup as it is;
					// finally still clears task.
					if (bnds == null) {
						return;
					}
					text.translateToParent(bnds);
					text.translateToRoot(bnds);
					bnds.expand(0, SPACE_TO_POPUP);
					// The count is 0 while the list has not been created yet.
					int noOfElements = list != null ? connector.size() : 0;
					if (!connector.isEmpty() && text.isInEditMode() && !text.isMarked() && !text.noProposalPane) {
						// Example: showing at x=120 with 5 entries, a pass giving x=120 and 5
						// entries leaves the popup alone, while one giving 4 entries reopens it.
						if (!ProposalPane.this.isShowing() || lastPos != bnds.x || noOfElements != lastCount) {
							openPopup(text,bnds);
						}
					} else {
						ProposalPane.this.close();
					}
					lastCount = noOfElements;
					lastPos = bnds.x;
					// Checking again and clearing task under the same lock as open() means a
					// concurrent open() either sees null and starts a new task or is picked up by
					// this loop.
					synchronized (taskLock) {
						if (!again) {
							task = null;
							return;
						}
					}
				}
			
				// Reached when the text leaves edit mode, gets marked, or noProposalPane is set.
				task = null;
				ProposalPane.this.close();
				
			} finally {
				synchronized (taskLock) {
					// Clears the field only if it still refers to this task.
					if (task == this) {
						task = null;
					}
				}
				// After every run, a scrolled list whose cell area is as high as the scroll area
				// is scrolled back to its top.
				if (list != null) {
					list.validate();
					if (list.scrolledCells.bounds.y != 0 &&
						list.scrolledCells.bounds.height == list.scrolledArea.bounds.height) {
						list.scrolledArea.scrollBack();
					}
				}
			}
			}
		}
	}
	
	@Override
	protected void createContent () {
		super.createContent();
		// After the list refreshes its lines and cells, the manager's selected element is selected
		// again in the list.
		Notifier.addListener(new Listener(list.mgr,list.mgr.LINES_AND_CELLS_REFRESHED, Listener.DIRECT) {
			@Override
			public void handleEvent (Notifier.Notification event) {
				Object selected = ProposalPane.this.mgr.getSelectedElement();
				if (selected != null) {
					synchronized(ProposalPane.this) {
						ProposalPane.this.list.selectElement(selected, false);
					}
				}
			}
		});
	}
	
	@Override
	protected void calculateSize() {
		direction = 32;
		refresh();
	}
	
	@Override
	public void fullyExpanded() {
		if (list.scrolledCells.bounds.y != 0 &&
			list.scrolledCells.bounds.height == list.scrolledArea.bounds.height) {
			list.scrolledArea.scrollBack();
		}
	}
	
	public boolean handleKeyEvent (KeyEvent ke) {
		// Returns true when the key was consumed; keys are handled only while the popup shows.
		if (isShowing())
		switch (ke.code) {
		case 10: // enter
			TreeCell focusCell = list.selectionManager.getFocusCell();
			MenuElement proposal = null;
			// The focused entry is taken, or else the first line when takeFirstProposalOnEnter is
			// set. An undo record is captured before inserting; a negative offset means no text
			// change, so refresh and a forced, delayed reopen are skipped.
			if (focusCell != null) {
				proposal = (MenuElement) focusCell.line.data.getData();
			} else if (text.takeFirstProposalOnEnter) {
				proposal = (MenuElement) list.mgr.getFirstLine().data.getData();
			}
			if (proposal != null) {
				text.captureUndoRecord();
				int pos = connector.processProposal(proposal);
				if (pos >= 0) {
					text.refresh(true);
					text.selHandler.setOffset(pos);
					open(true,true);
				}
			}
			close();
			return true;
			
		case 40: // arrow down
			// When the focus cannot move further, it wraps to the first entry; arrow up wraps to
			// the last.
			if (!list.selectionManager.moveFocusCell(2)) {
				list.selectionManager.selectFirst();
			}
			return true;
		case 38: // arrow up
			if (!list.selectionManager.moveFocusCell(1)) {
				list.selectionManager.selectLast();
			}
			return true;
		case 36: // home
			list.selectionManager.selectFirst();
			return true;
		case 35: // end
			list.selectionManager.selectLast();
			return true;
		case 33: // page up
		// Page keys are consumed without moving the selection.
		case 34: // page down
			return true;
		}
		return false;
	}
	
	@Override
	public boolean applySelection(MenuElement proposal) {
		// The proposal is inserted only when the superclass accepted the selection; focus then
		// returns to the text if it is showing.
		boolean applied = super.applySelection(proposal);
		if (applied) {
			int pos = connector.processProposal(proposal);
			if (pos >= 0) {
				text.refresh(true);
				text.selHandler.setOffset(pos);
				if (text.isShowing()) {
					text.requestFocus();
				} 
			}
		}
		return applied;
	}
	
	@Override
	public void close () {
		if (list != null) {
			// Clears the selection so a later opening starts without one.
			list.selectionManager.unselectAll();
		}
		super.close();
	}
}
