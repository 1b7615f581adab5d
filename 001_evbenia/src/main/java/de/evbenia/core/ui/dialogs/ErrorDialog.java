/*
 * Shows logged messages in a dialog, picking title, button text and whether to block from each
 * message's severity and children. start registers a listener whose handler calls doOpenDialog,
 * which stores the message and appends its children to details. It then schedules the opening on
 * the ExecutionEngine and, when asked, blocks the notifying thread until a button press or a
 * failed open calls notifyAll on the dialog. refresh builds labels, buttons and the details link,
 * and clicking the link swaps it for a text view port filled by updateDetails. For confirmations
 * the Yes/No choice is stored in userDecision and handed back through event.doit.
 */
package de.evbenia.core.ui.dialogs;

import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.graphics.Point;
import de.evbenia.core.jobs.ExecutionEngine;
import de.evbenia.core.jobs.Task;
import de.evbenia.core.logging.I18NMessages;
import de.evbenia.core.logging.II18nMsg;
import de.evbenia.core.logging.Logger;
import de.evbenia.core.logging.Message;
import de.evbenia.core.notification.Listener;
import de.evbenia.core.notification.Notifier;
import de.evbenia.core.services.IApplicationService;
import de.evbenia.core.ui.I18NKeys;
import de.evbenia.core.ui.figures.Button;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.figures.HyperlinkFigure;
import de.evbenia.core.ui.figures.Label;
import de.evbenia.core.ui.figures.TextViewPortFigure;
import de.evbenia.core.ui.system.events.MouseEvent;
import de.evbenia.core.ui.system.events.MouseListener;
import de.evbenia.core.ui.workbench.control.WindowKey;
import de.evbenia.core.ui.workbench.control.WindowsManager;
import de.evbenia.core.ui.workbench.view.ITopDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Clicking the details link configures the dialog to grow and display a text view port 
 * that gives more details about the error.
 */
public class ErrorDialog extends BaseDialog implements IApplicationService, ITopDialog {
	
	/**
	 * The key is the class's simple name, so every instance reports the same key.
	 */
	private static final WindowKey KEY = new WindowKey(ErrorDialog.class.getSimpleName());
	
	private Label msgLabel;
	private Label secondLineLabel;
	private HyperlinkFigure detailsLink;
	private TextViewPortFigure detailsFigure;
	private Button button;
	
	/**
	 * The message currently shown; refresh and updateDetails read it, so it must be set by
	 * doOpenDialog before the dialog opens.
	 */
	private Message msg;
	/**
	 * Children of each message passed to doOpenDialog are appended here and are only removed in
	 * aboutToClose.
	 */
	private List<Message> details = new ArrayList<Message>();
	
	/**
	 * Reset to false on each open and set to true only by the Yes button; the listener reads it
	 * after the blocking wait returns.
	 */
	private boolean userDecision;
	/**
	 * Reset at the start of every event and set only for confirmations with children; refresh uses
	 * it to choose Yes/No buttons over the single button.
	 */
	protected boolean confirmButtons;

	public ErrorDialog() {
		super(52);
	}
	
	public WindowKey getKey() {
		return KEY;
	}
	
	@Override
	protected Figure createFigureBar() {
		return new Figure();
	}
	
	protected void addDialogContent() {
		
		// SOME LABELS
		figureBar.add(msgLabel = new Label());
		figureBar.add(secondLineLabel = new Label());
		
		minWidth = DIALOG_DEFAULT_MIN_SIZE.width;

		// The details view port is created here but not added; expandDialog later swaps it in for
		// the link.
		detailsFigure = new TextViewPortFigure("");
		figureBar.add(detailsLink = new HyperlinkFigure(I18NKeys.showDetails));
		
	}

	@Override
	public void refresh() {
		
		msgLabel.setMsg(msg.key);
		secondLineLabel.setVisible(msg.secondLineKey != null);
		if (msg.secondLineKey != null) {
			secondLineLabel.setMsg(msg.secondLineKey);
		}
		
		if (confirmButtons) {
			exchangeConfirmButtons();
		} else {
			// button stays null until setButtonText first runs; rebuilding the bar with it undoes
			// a previous Yes/No exchange.
			if (button != null) {
				// reuse the "ok" button -> do not create a new button
				buttonBar.removeAll();
				buttonBar.add(button);
			}
		}

		// The link appears only when the message had children to show.
		detailsLink.setVisible(!details.isEmpty());
		
		refreshLabels();
		
		// Labels, visibility and buttons are all set before the base refresh so it works on the
		// final content.
		super.refresh();

		// focus the details link if it is shown, otherwise the first button
		if (detailsLink.visible) {
			// maybe the user wants to read more
			detailsLink.requestFocus();
		} else {
			setFocusToFirstButton();
		}
		
	}

	/**
	 * Any NullPointerException raised while looking up the first button is swallowed, so focusing
	 * is best effort.
	 */
	private void setFocusToFirstButton() {
		try {
			buttonBar.children.get(0).requestFocus();
		} catch (NullPointerException npe) {
			// ignore
		}
	}
	
	protected void aboutToClose() {
		// A null parent means expandDialog replaced the link, so it is restored and the next
		// opening starts collapsed.
		if (detailsLink.parent == null) {
			// switch back to hyperlink for details
			figureBar.add(detailsLink);
			figureBar.remove(detailsFigure);
			figureBar.remove(detailsFigure.vert);
		}
		// Clearing here keeps the children of this message out of the next dialog.
		details.clear();
	}
	
	protected void layout() {
		super.layout();

		Dimension size = root.bounds.getSize();
		// Insets the message by 13 on the left and right, e.g. a root width of 400 gives x=13 and
		// width 374.
		msgLabel.setBounds(13,13,size.width - 26, msgLabel.getPreferredSize().height);	

		Point loc = msgLabel.bounds.getBottomLeft();
		
		if (secondLineLabel.visible) {
			secondLineLabel.setBounds(loc, secondLineLabel.getPreferredSize());
			loc = secondLineLabel.bounds.getBottomLeft();
		}

		loc.translate(0,13);
		
		if (detailsLink.isShowing()) {
			detailsLink.setBounds(loc, detailsLink.getPreferredSize());
		} else if (detailsFigure.isShowing()){
			// The expanded details fill the space down to the button bar, e.g. height 300, loc.y
			// 60 and a bar of 40 give 200.
			detailsFigure.setBounds(loc, new Dimension(msgLabel.bounds.width, size.height - loc.y - buttonBar.bounds.height));
		}
		
	}
	
	/**
	 * Width is the widest of message, second line and details or link plus 26, and height is their
	 * sum plus 26. hHint shrinks by each consumed height so the details get what remains. Example:
	 * 200x20, 150x18 and 80x16 give 226x80.
	 */
	protected Dimension getPreferredFigurebarSize(int wHint, int hHint) {
		Dimension size = msgLabel.getPreferredSize(wHint, hHint);
		hHint -= size.height;  
		Dimension cSize = new Dimension();
		if (secondLineLabel.visible) {
			cSize = secondLineLabel.getPreferredSize(wHint, hHint);
			hHint -= cSize.height;
		}
		hHint -= 13 + 13;

		Dimension dsize = detailsFigure.isShowing() ? detailsFigure.getPreferredSize(wHint, hHint) : 
			detailsLink.visible ?  detailsLink.getPreferredSize(wHint, hHint) : new Dimension();

		size.width = Math.max(Math.max(size.width, dsize.width),cSize.width) + 26; 
		size.height += cSize.height + dsize.height + 13 + 13;
		return size;
	}

	/**
	 * Adding the view port before removing the link leaves the link's parent null, which
	 * aboutToClose checks.
	 */
	private void expandDialog() {
		figureBar.add(detailsFigure);
		figureBar.remove(detailsLink);

		refreshLabels();
		setFocusToFirstButton();
	}

	public void refreshLabels() {
		updateDetails();
		super.refreshLabels();
	}
	
	/**
	 * The closing forMoreInfo text is appended only for severity 3 or higher and only when some
	 * detail text was produced.
	 */
	private void updateDetails() {
		StringBuffer buf = new StringBuffer();
		for (Message msg : details) {
			setDetails(buf, msg);
		}
		if (msg.severity >= 3 && buf.length() > 0) {
			buf.append(I18NMessages.getMessage(I18NKeys.forMoreInfo));
		}
		setDetails(buf.toString());
	}
	
	/**
	 * Walks the message tree depth first; level 0 adds no line but its children are still visited,
	 * and each level above 1 indents by two spaces, so level 3 gets four.
	 */
	private void setDetails(StringBuffer buf, Message msg) {
		int level = msg.getLevel();
		for (int i = 1; i < level; i++) {
			buf.append("  ");
		}
		if (level > 0) {
			buf.append(I18NMessages.getMessage(msg.key)+"\n");
		}
		for (Message child : msg.getChildren()) {
			setDetails(buf, child);
		}
	}
	
	public void start() {
		// SAME_THREAD delivery lets a blocking doOpenDialog hold the notifying thread until the
		// user answers.
		Notifier.addListener(new Listener(this,Logger.LOG_MESSAGE, Listener.SAME_THREAD) {
			public void handleEvent(Notifier.Notification event) {
				confirmButtons = false;
				Message msg = null;
				if (event.data instanceof Message) {
					msg = (Message)event.data;
				}
				if (msg != null) {
					// Severity 4 opens without waiting, while 5 and 6 block the notifier until the
					// dialog is dismissed.
					if (msg.severity == 4) {
						setTitle(I18NKeys.errorTitle);
						setButtonText(I18NKeys.errorConfirm);
						doOpenDialog(msg, false);
					} else if (msg.severity == 5) {
						setTitle(I18NKeys.severeErrorTitle);
						setButtonText(I18NKeys.severeErrorConfirm);
						doOpenDialog(msg, true);
					} else if (msg.severity == 6) {
						setTitle(I18NKeys.msgTitle);
						setButtonText(I18NKeys.infoConfirm);
						doOpenDialog(msg, true);
					} else if (msg.severity == 1 && !msg.toggle && !msg.getChildren().isEmpty()) {
						// messages without children are handled by the MessageDialog, those with toggle option
						// by the MessageDialogWithToggle
						setTitle(I18NKeys.msgTitle);
						setButtonText(I18NKeys.infoConfirm);
						doOpenDialog(msg, false);
					} else if (msg.severity == 2 && !msg.getChildren().isEmpty()) {
						// confirmations with details are handled by the ErrorDialog
						setTitle(I18NKeys.confirmTitle);
						// Set before opening so that refresh installs the Yes/No buttons.
						confirmButtons = true;
						// Waits so that userDecision holds the button choice when the next
						// statement hands it back.
						doOpenDialog(msg, true);
						// from which we have to draw the user decision:
						event.doit = userDecision;
					}
  				}
			}
		});	
	}
	
	/**
	 * The open runs as a separate Task, and a failure there calls notifyAll so a blocked caller is
	 * released.
	 */
	private synchronized void doOpenDialog(Message msg, boolean wait) {
		this.msg = msg;
		this.userDecision = false;
		details.addAll(msg.getChildren());
		
		ExecutionEngine.execute(new Task() {
			@Override
			public void execute() {				
				try {
					WindowsManager.getDefault().openDialog(ErrorDialog.this);
				} catch (Exception e) {
					Logger.logInternalError(this, "Cannot open ErrorDialog",e);
					synchronized(ErrorDialog.this) {
						ErrorDialog.this.notifyAll();
					}
				}
			}
		});
		

		if (wait) {
			synchronized (this) {
				try {
					// Released by notifyAll from a button listener or from the failure path of the
					// opening task.
					this.wait();
				}  catch (InterruptedException ignore) {}
			}
		}
	}
	
	/**
	 * Empty text returns early, leaving the view port as it was and skipping revalidate.
	 */
	private void setDetails(String text) {
		if (text.length() == 0) {
			return;
		}
		if (detailsFigure != null) {
			detailsFigure.setText(text);
			detailsFigure.setSize(detailsFigure.getPreferredSize());
			detailsFigure.text.selHandler.setOffset(0);
		}
		revalidate();
	}
	
	/**
	 * The single button is created once and later only relabelled, and the bar is rebuilt around
	 * it whenever it holds something else.
	 */
	private void setButtonText(II18nMsg key) {
		if (buttonBar != null && !buttonBar.children.contains(button)) {
			buttonBar.removeAll();
			buttonBar.add(button);
		}
		if (button != null) {
			button.setTextKey(key);
		} else {
			button = new Button(key);
			hookButtonListener();
		}
	}
	
	public void stop() {
		Notifier.removeListener(this);
	}
	
	public boolean isMandatory() {
		return false;
	}
	
	@Override
	protected void hookListeners() {
		super.hookListeners();
		// on click on the detail link the dialog should expand
		detailsLink.addMouseListener(new MouseListener() {
			public void mouseReleased(MouseEvent me) {
				expandDialog();
			}
		});
	
	}
	
	private void hookButtonListener() {
		button.addListener(new Button.IButtonPressedListener() {
			public void buttonPressed() {
				// Closing before notifyAll lets the dialog shut before the blocked notifier thread
				// resumes.
				close();
				synchronized (ErrorDialog.this) {
					ErrorDialog.this.notifyAll();
				}
			}
		});
	}
	
	/**
	 * New Yes and No buttons are built on each call, and each stores its choice in userDecision
	 * before closing and waking the waiting thread.
	 */
	private void exchangeConfirmButtons() {

		buttonBar.removeAll();
		Button button = null;
		buttonBar.add(button = new Button(I18NKeys.confirmYes));
		button.addListener(new Button.IButtonPressedListener() {
			public void buttonPressed() {
				ErrorDialog.this.userDecision = true;
				close();
				synchronized (ErrorDialog.this) {
					ErrorDialog.this.notifyAll();
				}
			}
		});
		buttonBar.add(button = new Button(I18NKeys.confirmNo));
		button.addListener(new Button.IButtonPressedListener() {
			public void buttonPressed() {
				ErrorDialog.this.userDecision = false;
				close();
				synchronized (ErrorDialog.this) {
					ErrorDialog.this.notifyAll();
				}
			}
		});
		buttonBar.equallySized = false;
		repaint();
	}
	
}
