/*
 * Shows severity-1 messages that have the toggle flag and no children, and blocks the notifying
 * thread until the dialog is gone. doOpenDialog resets remember and closed, schedules the opening,
 * then waits until closed is true. aboutToClose sets closed and notifies, after which the listener
 * copies remember into event.rememberToggle.
 */
package de.evbenia.core.ui.dialogs;

import de.evbenia.core.jobs.ExecutionEngine;
import de.evbenia.core.jobs.Task;
import de.evbenia.core.logging.CompositeProblemException;
import de.evbenia.core.logging.Logger;
import de.evbenia.core.logging.Message;
import de.evbenia.core.notification.Listener;
import de.evbenia.core.notification.Notifier;
import de.evbenia.core.services.IApplicationService;
import de.evbenia.core.ui.I18NKeys;
import de.evbenia.core.ui.figures.HyperlinkFigure;
import de.evbenia.core.ui.figures.Label;
import de.evbenia.core.ui.system.events.MouseEvent;
import de.evbenia.core.ui.system.events.MouseListener;
import de.evbenia.core.ui.workbench.control.WindowKey;
import de.evbenia.core.ui.workbench.control.WindowsManager;
import de.evbenia.core.ui.workbench.view.ITopDialog;

/**
 * A message dialog with an OK button and a link 'don't show again'. Choosing this link
 * marks the notification so that the message is remembered as not to be shown again. 
 */
public class MessageDialogWithToggle extends BaseDialog implements IApplicationService, ITopDialog {
	
	private static final WindowKey KEY = new WindowKey(MessageDialogWithToggle.class.getSimpleName());

	private Label msgLabel;
	
	private Message msg;

	/**
	 * Set to true only by the "don't show again" link; reset on each open and by the OK button.
	 */
	private boolean remember;
	
	/**
	 * Guards the wait loop, so only a real close or a failed open ends the wait.
	 */
	private boolean closed;
	
	public WindowKey getKey() {
		return KEY;
	}
	
	protected void addDialogContent() {
		setTitle(I18NKeys.msgTitle);
		
		figureBar.add(msgLabel = new Label());
		minWidth = DIALOG_DEFAULT_MIN_SIZE.width;
		
		HyperlinkFigure toggle = new HyperlinkFigure(I18NKeys.dontShowAgain);
		figureBar.add(toggle);
		toggle.addMouseListener(new MouseListener() {
			public void mouseReleased(MouseEvent me) {
				remember = true;
				close();
			}
		});
		
		buttonBar.add(createOKButton());
		
		refreshLabels();
	}
	
	public void refresh() {
		msgLabel.setMsg(msg.key);
		super.refresh();
		okButton.requestFocus();
	}
	
	public void start() {
		Notifier.addListener(new Listener(this,Logger.LOG_MESSAGE,Listener.SAME_THREAD) {

			@Override
			public void handleEvent(Notifier.Notification event) {
				
				Message msg = null;
				if (event.data instanceof Message) {
					msg = (Message)event.data;
				}
				
				if (msg != null && msg.severity == 1 && msg.toggle && msg.getChildren().isEmpty()) {
					doOpenDialog(msg);
					// Read only after doOpenDialog has returned, so it holds the choice made in
					// the dialog.
					event.rememberToggle = remember;
				}

			}
			
		});
	}
	
	private void doOpenDialog(Message msg) {
		this.msg = msg;
		this.remember = false;
		this.closed = false;
		ExecutionEngine.execute(new Task() {
			@Override
			public void execute() {				
				try {
					WindowsManager.getDefault().openDialog(MessageDialogWithToggle.this);
				} catch (CompositeProblemException e) {
					System.out.println("Cannot open the MessageWithToggle dialog.");
					e.printStackTrace(System.out);
					// Marking closed on failure ends the caller's wait instead of leaving it
					// blocked.
					synchronized(MessageDialogWithToggle.this) {
						closed = true;
						MessageDialogWithToggle.this.notifyAll();
					}
				}
			}
		});
		

		synchronized (this) {
			try {
				// The loop re-checks closed, so the wait ends only once aboutToClose or the
				// failure path has set it.
				while (!closed) {
					this.wait();
				}
			}  catch (InterruptedException ignore) {}
		}
	}
	

	protected void aboutToClose() {
		synchronized(this) {
			closed = true;
			notifyAll();
		}
	}
	
	public void stop() {
		Notifier.removeListener(this);
	}
	
	public boolean isMandatory() {
		return false;
	}
	
	protected void okButtonPressed() {
		remember = false;
		close();
	}
}
