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
import de.evbenia.core.ui.figures.Button;
import de.evbenia.core.ui.figures.Label;
import de.evbenia.core.ui.workbench.control.WindowKey;
import de.evbenia.core.ui.workbench.control.WindowsManager;
import de.evbenia.core.ui.workbench.view.ITopDialog;

/**
 * Dialog asking the user to confirm messages coming from
 * {@link Logger#LOG_MESSAGE}.
 */
public class ConfirmDialog extends BaseDialog implements IApplicationService, ITopDialog {

	/**
	 * Key identifying the {@link ConfirmDialog}.
	 */
	private static final WindowKey KEY = new WindowKey(ConfirmDialog.class
			.getSimpleName());

	/**
	 * Label showing the first line of the message text
	 */
	private Label msgLabel;
	
	/**
	 * Label showing the second line of the message text.
	 */
	private Label secondLineLabel;
	
	/**
	 * Button for yes reaction.
	 */
	private Button yesButton;
	
	/**
	 * Button for no reaction.
	 */
	private Button noButton;

	/**
	 * The message to be logged and shown to the user
	 */
	private Message msg;

	/**
	 * The decision taken.
	 */
	protected boolean userDecision;

	/**
	 * Constructor
	 */
	public ConfirmDialog() {
		super(100);
	}

	@Override
	public WindowKey getKey() {
		return KEY;
	}

	@Override
	protected void addDialogContent() {
		setTitle(I18NKeys.confirmTitle);
	
		figureBar.add(msgLabel = new Label());
		figureBar.add(secondLineLabel = new Label());
		
		minWidth = DIALOG_DEFAULT_MIN_SIZE.width;

		buttonBar.add(yesButton = new Button(I18NKeys.confirmYes));
		buttonBar.add(noButton = new Button(I18NKeys.confirmNo));

		// don't make the buttons the same size
		buttonBar.equallySized = false;
	}

	@Override
	public void refresh() {
		// msg must be set by doOpenDialog before refresh runs.
		msgLabel.setMsg(msg.key);
		secondLineLabel.setVisible(msg.secondLineKey!=null);
		if (msg.secondLineKey!=null) {
			secondLineLabel.setMsg(msg.secondLineKey);
		}
		yesButton.setTextKey(msg.yesText!=null ? msg.yesText : I18NKeys.confirmYes);
		noButton.setTextKey(msg.noText!=null ? msg.noText : I18NKeys.confirmNo);
		super.refresh();
		// Set after super.refresh so the message's canCancel setting is what shows.
		closeIcon.setVisible(msg.canCancel); // close icon only when the message can be canceled
		yesButton.requestFocus();
	}

	/**
	 * Opens the dialog by listening on log messages.
	 */
	public void start() {
		// A confirmation blocks the notifying thread until the dialog closes; event.doit carries
		// the answer back.
		Notifier.addListener(new Listener(this, Logger.LOG_MESSAGE, Listener.SAME_THREAD) {

			public void handleEvent(Notifier.Notification event) {
				Message msg = null;
				if (event.data instanceof Message) {
					msg = (Message) event.data;
				}
				// severity 2: confirmation request
				if (msg != null && msg.severity == 2
						&& msg.getChildren().isEmpty()) {
					doOpenDialog(msg);
					// userDecision is only set by the yes/no buttons; any other close answers
					// false.
					event.doit = userDecision;
				}
			}
		});
	}

	/**
	 * Open dialog for the given msg.
	 * 
	 * @param msg the message instance to show to the user.
	 */
	protected synchronized void doOpenDialog(Message msg) {
		// Stored before the task runs so refresh sees this message.
		this.msg = msg;
		userDecision = false;

		ExecutionEngine.execute(new Task() {

			@Override
			public void execute() {
				try {
					WindowsManager.getDefault().openDialog(ConfirmDialog.this);
				} catch (CompositeProblemException e) {
					System.out.println("Cannot open the confirm dialog: "
							+ e.getMessage());
					e.printStackTrace(System.out);
					// Wakes the waiting caller if the dialog cannot open, otherwise it would wait
					// forever.
					synchronized (ConfirmDialog.this) {
						ConfirmDialog.this.notifyAll();
					}
				}
			}
		});

		synchronized (this) {
			try {
				// Released by notifyAll from close, closeWithNotify or an open failure; an
				// interrupt also ends the wait.
				this.wait();
			} catch (InterruptedException e) {
				// do nothing
			}
		}
	}

	@Override
	public boolean closeWithNotify() {
		// Marks the message as canceled whenever the dialog is closed this way.
		msg.canceled = true;
		boolean doit = super.closeWithNotify();
		synchronized (this) {
			this.notifyAll();
		}
		return doit;
	}

	@Override
	public void close() {
		super.close();
		synchronized (this) {
			this.notifyAll();
		}
	}

	/**
	 * Stops the dialog
	 */
	public void stop() {
		// Removes the listener registered with this dialog as owner in start.
		Notifier.removeListener(this);
		if (buttonBar != null) {
			buttonBar.dispose();
		}
	}

	public boolean isMandatory() {
		return false;
	}
	
	@Override
	protected void hookListeners() {
		super.hookListeners();

		yesButton.addListener(new Button.IButtonPressedListener() {
			@Override
			public void buttonPressed() {
				// The decision is set before close, because close wakes the waiting thread that
				// reads it.
				userDecision = true;
				close();
			}
		});

		noButton.addListener(new Button.IButtonPressedListener() {
			@Override
			public void buttonPressed() {
				userDecision = false;
				close();
			}
		});

	}

}
