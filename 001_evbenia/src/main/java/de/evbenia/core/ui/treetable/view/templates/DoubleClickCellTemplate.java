package de.evbenia.core.ui.treetable.view.templates;

import de.evbenia.core.graphics.Point;
import de.evbenia.core.jobs.ExecutionEngine;
import de.evbenia.core.jobs.Task;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.system.events.MouseEvent;
import de.evbenia.core.ui.system.events.MouseListener;
import de.evbenia.core.ui.treetable.control.ITreeTableElement;
import de.evbenia.core.ui.treetable.view.TreeTable;

/**
 * The {@link DoubleClickCellTemplate} renders some text and displays
 * respectively updates a text-based cell. It provides listeners that can
 * react on double click events in the following way: It passes the double
 * click response to {@link #handleDoubleClick(ITreeTableElement)} which will
 * react on this. It must be implemented by each subclass.
 *
 *
 */
public abstract class DoubleClickCellTemplate extends DefaultTextCellTemplate {

	/**
	 * Create a template that is based on the given table.
	 * @param table The parent table.
	 */
	public DoubleClickCellTemplate(TreeTable table) {
		// The listener is added in the constructor, so every instance reacts to double clicks from
		// the moment it exists.
		super(table);
		hookListeners();
	}

	/**
	 * Add a mouse event listener to the double click action.
	 */
	private void hookListeners() {
		addMouseListener(new MouseListener( ) {
			
			@Override
			public boolean mouseDoubleClicked(MouseEvent me) {
				// The callback runs as a task handed to the execution engine instead of directly
				// inside the mouse handler.
				ExecutionEngine.execute(new Task() {
					@Override
					public void execute() {
						// cell is read when the task runs, not when the click arrived.
						handleDoubleClick(cell.line.data);
					}
				});
				return true;
			}
		});

	}
	
	/**
	 * This template takes double clicks but no mouse releases, the reverse of SelectCellTemplate.
	 */
	@Override
	public Figure findMouseReleaseTarget(Point pt) {
		return null;
	}

	@Override
	public Figure findMouseDoubleClickTarget(Point pt) {
		return this;
	}

	/**
	 * Callback for double click handling.
	 * @param element
	 * 		The double clicked element.
	 */
	protected abstract void handleDoubleClick(ITreeTableElement element);
}
