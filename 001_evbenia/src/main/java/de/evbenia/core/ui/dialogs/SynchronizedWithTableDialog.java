/*
 * Base dialog that puts a synchronized checkbox in the title bar beside the close icon. While the
 * box is checked, focus-cell changes of the reference TreeTable are passed to focusCellChanged.
 * Subclasses add content through addDialogContent2. The listener is registered with this dialog as
 * owner in hookListeners and removed in aboutToClose.
 */
package de.evbenia.core.ui.dialogs;

import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.notification.Listener;
import de.evbenia.core.notification.Notifier;
import de.evbenia.core.ui.I18NKeys;
import de.evbenia.core.ui.figures.Checkbox;
import de.evbenia.core.ui.treetable.control.TreeCell;
import de.evbenia.core.ui.treetable.view.TreeTable;

public abstract class SynchronizedWithTableDialog extends BaseDialog {

	protected static final int SYNC_SPACING = 5;
	protected static final int SYNC_HEIGHT_OFFSET = 3;

	protected TreeTable referenceTable;

	protected Checkbox syncCheck;

	public SynchronizedWithTableDialog(TreeTable table) {
		super(112);
		this.referenceTable = table;
	}

	protected void addDialogContent() {
		add(syncCheck = new Checkbox(I18NKeys.synchronizedCheck,true));
		addDialogContent2();
	}

	protected abstract void addDialogContent2();

	protected void aboutToClose() {
		Notifier.removeListener(this);
	}

	protected void layout() {
		super.layout();
		Dimension size = syncCheck.getPreferredSize();
		// Example off the Mac: close icon at (500,4) and checkbox width 80 place the checkbox at
		// (415,7).
		if (isMac) {
			// on the mac, the checkbox is located at the right side of the close icon
			syncCheck.setLocation(closeIcon.bounds.getTopRight().translate(SYNC_SPACING,SYNC_HEIGHT_OFFSET));
		} else {
			syncCheck.setLocation(closeIcon.bounds.getTopLeft().translate(-size.width-SYNC_SPACING,SYNC_HEIGHT_OFFSET));
		}
		syncCheck.setSize(size);
	}

	protected int getPreferredTitleBarWidth() {
		// Widens the title bar by the checkbox and its spacing so it does not overlap the title.
		return  super.getPreferredTitleBarWidth() + syncCheck.getPreferredSize().width + SYNC_SPACING;
	}

	protected Rectangle getTitleBarButtonArea() {
		Rectangle area = super.getTitleBarButtonArea();

		if (area == null) {
			// Without a base area the checkbox bounds alone form the area, copied so later changes
			// leave the checkbox untouched.
			area = syncCheck.bounds.getCopy();
		} else {
			area.union(syncCheck.bounds);
		}

		return area;
	}	

	protected void hookListeners() {
		super.hookListeners();

		Notifier.addListener(new Listener(this,referenceTable.selectionManager.FOCUSCELL_CHANGED) {
			public void handleEvent(Notifier.Notification event) {
				if (syncCheck.isChecked()) {
					// Exceptions from the cast or from focusCellChanged are dropped, so a failing
					// subclass never disturbs the notifier.
					try {
						focusCellChanged((TreeCell)event.data);
					} catch (Exception e) {
						// ignore
					}
				}
			}
		});

	}

	protected abstract void focusCellChanged(TreeCell cell); 
}
