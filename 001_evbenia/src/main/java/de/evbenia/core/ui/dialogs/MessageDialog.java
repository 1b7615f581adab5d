/*
 * Gathers plain messages into one dialog: severity 1, without toggle and without children. The
 * first such message clears the lists, sets more and opens the dialog. Messages arriving while
 * more is true are appended from every entry of the event data and shown through refresh.
 * aboutToClose resets more so the next message starts a new list, and a LOG_MESSAGE_DONE
 * notification closes the shell.
 */
package de.evbenia.core.ui.dialogs;

import de.evbenia.core.logging.CompositeProblemException;
import de.evbenia.core.logging.I18NMessages;
import de.evbenia.core.logging.II18nMsg;
import de.evbenia.core.logging.Logger;
import de.evbenia.core.logging.Message;
import de.evbenia.core.notification.Listener;
import de.evbenia.core.notification.Notifier;
import de.evbenia.core.services.IApplicationService;
import de.evbenia.core.ui.I18NKeys;
import de.evbenia.core.ui.figures.Label;
import de.evbenia.core.ui.workbench.control.WindowKey;
import de.evbenia.core.ui.workbench.control.WindowsManager;
import de.evbenia.core.ui.workbench.view.ITopDialog;
import de.evbenia.core.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A message dialog with only an ok button. If more than one message dialog is created at the same time,
 * the single dialogs are aggregated. 
 */
public class MessageDialog extends BaseDialog implements IApplicationService, ITopDialog {
	
	private static final WindowKey KEY = new WindowKey(MessageDialog.class.getSimpleName());

	/**
	 * messages and secondLines are parallel lists sharing indexes, and a second-line entry may be
	 * null.
	 */
	private List<II18nMsg> messages = new ArrayList<II18nMsg>();
	private List<II18nMsg> secondLines = new ArrayList<II18nMsg>();

	private Label msgLabel;
	
	public MessageDialog() {
		super(100);
	}
	
	public WindowKey getKey() {
		return KEY;
	}
	
	protected void addDialogContent() {
		setTitle(I18NKeys.msgTitle);
		
		figureBar.add(msgLabel = new Label());
		
		minWidth = DIALOG_DEFAULT_MIN_SIZE.width;
		
		buttonBar.add(createOKButton());
	}
	
	@Override
	public void aboutToClose() {
		more = false;
	}
	
	@Override
	public void refresh() {
		super.refresh();
		okButton.requestFocus();
	}
	
	@Override
	public void refreshLabels() {
		// Messages are joined by two CRLFs and a second line follows its message after one, e.g. A
		// with second line B then C gives "A CRLF B CRLF CRLF C".
		String text = ""; 
		String nl = StringUtil.CRLF;
		for (int i = 0; i < messages.size(); i++) {
			II18nMsg key = messages.get(i);
			II18nMsg secondLine = secondLines.get(i);

			text = 
				text+ 	(text.isEmpty() ? "" : nl+nl) +
						I18NMessages.getMessage(key)+ (secondLine != null ? nl+I18NMessages.getMessage(secondLine) : "");
		}
		
		// msgLabel is null until addDialogContent runs; after the text changes the dialog is
		// resized to its preferred size.
		if (msgLabel != null) {
			msgLabel.setText(text);
			setSize(getPreferredSize());
		}
		
		super.refreshLabels();
		
	}
	
	/**
	 * True from the first open until aboutToClose, and decides between appending and starting
	 * over.
	 */
	boolean more = false;
	
	public void start() {
		Notifier.addListener(new Listener(this,Logger.LOG_MESSAGE,Listener.DIRECT) {
			public synchronized void handleEvent(Notifier.Notification event) {

				Message msg = null;
				if (event.data instanceof Message) {
					msg = (Message)event.data;
				}
				
				// messages without children are handled by the MessageDialog, those with toggle option
				// by the MessageDialogWithToggle
				if (msg != null && msg.severity == 1 && !msg.toggle &&  msg.getChildren().isEmpty()) {
					
					if (more) {
						// Takes every Message in the event's data, not only event.data, skipping
						// non-message entries.
						for (Object ev : event.getAllData()) {
							msg = (ev instanceof Message) ? (Message)ev : null;
							if (msg != null) {
								
								messages.add(msg.key);
								secondLines.add(msg.secondLineKey);
							}
						}
						refresh();
					} else {
						messages.clear();
						secondLines.clear();
					
						messages.add(msg.key);
						secondLines.add(msg.secondLineKey);
						
						try {
							// Set before opening, so messages that arrive while the dialog opens
							// are appended instead of opening it again.
							more = true;
							WindowsManager.getDefault().openDialog(MessageDialog.this);
						} catch (CompositeProblemException cpe) {
							Logger.logError(cpe);
						}
					}
				}
			}
		});
		Notifier.addListener(new Listener(this,Logger.LOG_MESSAGE_DONE,Listener.SAME_THREAD) {
			public void handleEvent(Notifier.Notification event) {
				WindowsManager.getDefault().closeShell(MessageDialog.this);
			}
		});
	}
	
	public void stop() {
		Notifier.removeListener(this);
	}
	
	public boolean isMandatory() {
		return false;
	}

}
