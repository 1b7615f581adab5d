package de.evbenia.core.logging;

import java.util.ArrayList;
import java.util.List;

/**
 * A Message contains some data to show and can be nested for more details within a Message hierarchy.
 *
 */
public class Message {

	/**
	 * Information message. It may provide hints or a message directly to user in the context of configuration. From a program point of view it is rather information for the developer.
	 */
	public static final int INFO = 1;
	/**
	 * A message which has to bring the decision <i>YES or No</i> which has to be confirmed in the UI.
	 */
	public static final int CONFIRM = 2;
	/**
	 * A message which is an error with no direct consequences for the UI.
	 */
	public static final int ERROR = 3;
	/** An error which will be shown directly to the user with a dialog.
	 *
	 */
	public static final int SHOW_ERROR = 4;
	/** A heavy error which forces the application to close itself.
	 *
	 */
	public static final int CANCEL = 5;

	/** Error which will force restart the application.
	 *
	 */
	public static final int RESTART = 6;


	/**
	 * createCoverMessage leaves this at 0, which matches no constant. add() can only raise it.
	 */
	public int severity;

	public Object thrower;

	public II18nMsg key;

	public II18nMsg secondLineKey;

	public II18nMsg yesText, noText;

	public boolean toggle;

	public boolean canCancel;

	public boolean canceled;

	Throwable exception = null;
	private Message parent;

	/**
	 * Use add() rather than getChildren().add(...). Otherwise parent and severity are not updated.
	 */
	private final List<Message> children = new ArrayList<>();

	private Message(II18nMsg key) {
		this.key = key;
	}

	/**
	 * Depth in the tree: 0 for a root, parent depth + 1 otherwise.
	 */
	public int getLevel() {
		if (parent != null)
			return parent.getLevel() + 1;
		else
			return 0;
	}

	public List<Message> getChildren() {
		return children;
	}

	/**
	 * Class objects give their simple name. Arrays give the component's simple name plus "[]".
	 * Other objects give the text after the last dot of the binary name, so a nested class shows
	 * as "Outer$Inner". Null gives "".
	 */
	public String getName(Object obj) {
		if (obj != null) {
			Class<?> clazz;
			if (obj instanceof Class<?>) {
				clazz = (Class<?>) obj;
				return clazz.getSimpleName();
			} else {
				clazz = obj.getClass();
			}
			if (clazz.isArray()) {
				return clazz.getComponentType().getSimpleName() + "[]";
			} else {
				String simpleName = clazz.getName();
				return simpleName.substring(simpleName.lastIndexOf(".") + 1);
			}
		} else
			return "";
	}

	public boolean showAlways() {
		II18nMsg baseKey = key;
		// Wrappers are unwrapped down to the innermost key before the show-always check.
		while (baseKey instanceof I18NMessage) {
			baseKey = ((I18NMessage) baseKey).key;
		}
		if (baseKey instanceof IShowAlwaysMessage) {
			if (((IShowAlwaysMessage) baseKey).showAlways()) {
				return true;
			}
		}
		return false;
	}

	/*
	 * static Messages
	 */

	public static Message createCoverMessage(Object thrower, II18nMsg key) {
		Message msg = new Message(key);
		msg.thrower = thrower;
		return msg;
	}

	public static Message createInfoMessage(II18nMsg key) {
		Message msg = new Message(key);
		msg.severity = INFO;
		return msg;
	}

	public static Message createConfirmMessage(II18nMsg key) {
		Message msg = new Message(key);
		msg.severity = CONFIRM;
		return msg;
	}

	public static Message createErrorMessage(Object thrower, II18nMsg key, boolean show, Throwable exception) {
		Message msg = createCoverMessage(thrower, key);
		// A composite exception is not stored. Its problem message is adopted as a child instead.
		if (exception instanceof CompositeProblemException) {
			// CompositeProblemException contain Messages, so we can pass them directly
			msg.add(((CompositeProblemException) exception).getProblems());
		} else if (exception != null) {
			msg.exception = exception;
			String detailText = exception.getMessage();
			if (detailText == null || detailText.isEmpty()) {
				detailText = exception.getClass().getSimpleName();
			}
			if (exception.getCause() != null) {
				// Each cause becomes one nested child. For example, IOException("disk") caused by
				// a message-less X gives root → "disk" → "X".
				msg.add(createErrorMessage(thrower, new I18NWrapper(detailText), false, exception.getCause()));
			} else {
				msg.add(createErrorMessage(thrower, new I18NWrapper(detailText), false, (Throwable) null));
			}
		}
		// This is assigned after the children were added, so it overrides any higher severity they
		// raised.
		msg.severity = show ? SHOW_ERROR : ERROR;
		return msg;
	}

	public static Message createInternalErrorMessage(Object thrower, String message, Throwable exception, Object... params) {
		Message msg = new Message(new I18NWrapper(message));
		msg.thrower = thrower;
		// This is set before the children are added, so unlike createErrorMessage they can raise
		// it.
		msg.severity = ERROR;
		if (exception instanceof CompositeProblemException) {
			// CompositeProblemException contain Messages, so we can pass them directly
			msg.add(((CompositeProblemException) exception).getProblems());
		} else if (exception != null) {
			msg.exception = exception;
			String detailText = exception.getMessage();
			if (detailText == null || detailText.isEmpty()) {
				detailText = exception.getClass().getSimpleName();
			}
			if (exception.getCause() != null) {
				msg.add(createInternalErrorMessage(thrower, detailText, exception.getCause()));
			} else {
				msg.add(createInternalErrorMessage(thrower, detailText, null));
			}
		}

		return msg;
	}

	/** Serious error which forces the application to close.
	 *
	 * @param thrower
	 * @param key
	 * @param exception
	 * @return
	 */
	public static Message createEmergencyMessage(Object thrower, II18nMsg key, Throwable exception) {
		Message msg = createErrorMessage(thrower, key, false, exception);
		msg.severity = CANCEL;
		return msg;
	}

	/** Creates a message which will force a restart of the application.
	 *
	 * @param key
	 * @return
	 */
	public static Message createRestartMessage(II18nMsg key) {
		Message msg = new Message(key);
		msg.severity = RESTART;
		return msg;
	}

	/**
	 * Returns whether this message has no child messages.
	 */
	public boolean isEmpty() {
		return children.isEmpty();
	}

	/**
	 * Adds a child message and raises the severity to the child's one if it is higher.
	 *
	 * @param message
	 */
	public void add(Message message) {
		if (message == null) {
			return;
		}
		int newSev = message.severity;
		// Severity is only ever raised, never lowered.
		if (newSev > severity)
			severity = newSev;
		// The parent is overwritten. A message added to two parents sits in both lists but reports
		// the last one as parent.
		message.parent = this;
		children.add(message);
	}

	/**
	 * Adds an information to the messages.
	 *
	 * @param key
	 * @return
	 */
	public Message addInfo(II18nMsg key) {
		Message info = createInfoMessage(key);
		add(info);
		return info;
	}

	/**
	 * Adds an error to the messages.
	 *
	 * @param key
	 * @param e
	 * @return
	 */
	public Message addError(II18nMsg key, Throwable e) {
		// The new child inherits this message's thrower.
		Message error = createErrorMessage(thrower, key, false, e);
		add(error);
		return error;
	}

	/**
	 * Checks if this message contains the given one as a direct child.
	 *
	 * @param msg
	 * @return
	 */
	public boolean contains(Message msg) {
		// Matching uses equals(), i.e. the rendered text, not identity.
		return children.contains(msg);
	}

	@Override
	public int hashCode() {
		// Equality and hash follow toString(), which depends on mutable fields and on translation.
		// Mutating a message changes its hash.
		return toString().hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof Message) {
			return toString().equals(obj.toString());
		}
		return false;
	}

	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		String text = I18NMessages.getMessage(key);
		switch (severity) {
			case Message.INFO:
				buf.append(text);
				break;
			case Message.CONFIRM:
				buf.append("CONFIRM: ").append(text).append("? ").append(yesText != null ? yesText : "yes")
						.append("/").append(noText != null ? noText : "no");
				break;
			case Message.ERROR:
			case Message.SHOW_ERROR:
				buf.append(severity == ERROR ? "ERROR" : "SHOW_ERROR")
						.append(" in ");
				buf.append(getName(thrower));
				buf.append(": ");
				buf.append(text);
				if (exception != null) {
					buf.append("; ");
					buf.append(exception.toString());
				}
				break;
			case Message.CANCEL:
				// CANCEL shows only the exception, not the text.
				buf.append("CANCEL: ").append(exception != null ? exception : "");
				break;
			// Any other severity, including 0 and RESTART, renders only this prefix; the children
			// still follow.
			default:
				buf.append("unknown severity").append(": in ");
				break;
		}
		for (Message child : children) {
			buf.append("\n");
			// Indentation uses this message's depth, not the child's. Children of a root get no
			// indent, and children of a depth-1 message get two spaces.
			for (int i = 0; i < getLevel(); i++)
				buf.append("  ");
			buf.append(child.toString());
		}
		return buf.toString();
	}

}
