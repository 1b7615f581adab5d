package de.evbenia.core.logging;

import de.evbenia.core.accessControl.IAccessControlEvents;
import de.evbenia.core.license.RestartException;
import de.evbenia.core.notification.EventType;
import de.evbenia.core.notification.Notifier;

import java.io.PrintStream;

/**
 * This class centralizes logging in this application.
 *<p>
 * <b>Note:</b> without listeners for {@link #LOG_MESSAGE} everything is simply printed to System.out
 *
 */
public class Logger {
	public static String VERSION_STRING = "5.6.1";
	public static int VERSION = 5610;
	public static String BUILD_ID="R-";

	/**
	 * The flag is cleared only by the call that set it, once delivery ends, even if delivery
	 * throws.
	 */
	private static boolean loggingInternalError = false; // stoppt rekursives logging.

	/**
	 * Event type that will be fired every time a message shall be logged.
	 */
	public static final EventType LOG_MESSAGE = new EventType();
	/**
	 * Event type that will be fired when the logging of a message is totally done.
	 */
	public static final EventType LOG_MESSAGE_DONE = new EventType();

	public static final int DEBUG_ERROR = 0;
	public static final int DEBUG_INFO = 1;
	public static final int DEBUG_DEBUG = 2;

	/**
	 * Levels are ordered: DEBUG_DEBUG also enables info(), because info() tests with >=.
	 */
	public static int DEBUG = DEBUG_ERROR;



	/**
	 * This is a simple message intended to be shown.
	 *
	 * @param key i18n-key for message
	 */
	public static void showMessage(II18nMsg key) {
		logMessage(Message.createInfoMessage(key));
	}

	/**
	 * This is a message to be shown.
	 *
	 * @param key i18n-key
	 */
	public static void showMessage(II18nMsg key, Throwable e) {
		Message message = Message.createErrorMessage(null, key, true, e);
		// createErrorMessage sets SHOW_ERROR; it is lowered to INFO here. Child messages built
		// from the exception keep their own severities.
		message.severity = Message.INFO;
		logMessage(message);
	}

	/** Like {@link #showMessage(II18nMsg)} but also adds a toggle switch to let the user decide if future messages shall be shown or not.
	 *
	 * @param key
	 */
	public static void showMessageWithToggle(II18nMsg key, IToggleStateMemorizer memorizer) {
		// Without LOG_MESSAGE listeners, logMessage returns true, so the toggle state is always
		// remembered in that case.
		boolean toggle = logMessage(Message.createInfoMessage(key), memorizer.getToggleState());
		if (toggle) memorizer.rememberToggleState();
	}


	public static void logError(Object thrower, II18nMsg key) {
		logMessage(Message.createErrorMessage(thrower, key, false, (Throwable) null));
	}

	public static void logError(Object thrower, II18nMsg key, Throwable e) {
		logMessage(Message.createErrorMessage(thrower, key, false, e));
	}

	public static void logInternalError(Object thrower, String text, Throwable e, Object... params) {
		// An internal error logged while another one is being delivered goes straight to
		// System.out instead of back through the listeners.
		if (loggingInternalError) {
			Message msg = Message.createInternalErrorMessage(thrower, text, e, params);
			System.out.println(msg);
			if (e!=null) e.printStackTrace();
		}else {
			loggingInternalError = true;
			try {
				logMessage(Message.createInternalErrorMessage(thrower, text, e, params));
			} finally {
				loggingInternalError = false;
			}
		}
	}

	/**
	 * @param level "INFO" or "DEBUG" (case-insensitive); anything else selects the error level
	 */
	public static void setDebugLevel(String level) {
		if (level != null) {
			if ("INFO".equals(level.toUpperCase())) {
				DEBUG = DEBUG_INFO;
			} else if ("DEBUG".equals(level.toUpperCase())) {
				DEBUG = DEBUG_DEBUG;
			} else {
				DEBUG = DEBUG_ERROR;
			}
		} else {
			DEBUG = DEBUG_ERROR;
		}
	}

	/** Use to log messages on debug level.
	 *
	 * @param thrower
	 * @param text
	 */
	public static void debug(Object thrower, String text) {
		if (DEBUG == DEBUG_DEBUG) {
			// Debug and info text is wrapped as an internal error message, so it carries ERROR
			// severity and passes severity filters such as the one in LoggerService.
			logMessage(Message.createInternalErrorMessage(thrower, text, null));
		}
	}

	/** Use to log messages on Info level.
	 *
	 * @param thrower
	 * @param text
	 */
	public static void info(Object thrower, String text) {
		if (DEBUG >= DEBUG_INFO) {
			logMessage(Message.createInternalErrorMessage(thrower, text, null));
		}
	}

	/**
	 * Logs an error which shall be shown to the user.
	 * It will be forwarded to {@link #LOG_MESSAGE} through {@link #logMessage(Message)}.
	 *
	 * @param thrower
	 * @param key
	 * @param e
	 */
	public static void showError(Object thrower, II18nMsg key, Throwable e) {
		logMessage(Message.createErrorMessage(thrower, key, true, e));
	}

	public static void showEmergencyClose(Object thrower, II18nMsg key, Throwable e) {
		logMessage(Message.createEmergencyMessage(thrower, key, e));
	}

	public static void showRestart(RestartException e) {
		logMessage(Message.createRestartMessage(e.getI18nMessage()));
	}

	/** Shows the given messages only if one of them is marked to be shown always or if the current user
	 * can be admin; otherwise they will not be shown.
	 *
	 * @param problems
	 */
	public static void showEditingProblems(Message problems) {
		if (problems != null) {
			if (shouldShow(problems)) {
				problems.severity = Message.INFO;
				logMessage(problems);
			}
		}

	}

	private static boolean shouldShow(Message problems) {
		// The admin check is notified again at every recursion level while nothing has matched.
		// Any descendant that is marked show-always makes the whole tree shown.
		boolean doit = problems.showAlways() || Notifier.notify(IAccessControlEvents.CHECK_CAN_BE_ADMIN).doit;
		if (!doit) {
			for (Message cMessage : problems.getChildren()) {
				doit |= shouldShow(cMessage);
				if (doit) {
					return true;
				}
			}
		}
		return doit;
	}

	/** Logs the messages contained in the given exception.
	 *
	 * @param e
	 */
	public static void logError(CompositeProblemException e) {
		logMessage(e.getProblems());
	}



	public static boolean logMessage(Message problems) {
		// With listeners, the result is the listener's doit. Without them, the message is printed
		// and true is returned.
		if (Notifier.hasListeners(LOG_MESSAGE)) {
			return Notifier.notify(LOG_MESSAGE, problems).doit;
		}
		printDetails(System.out, problems);
		return true;
	}


	/** Like {@link #logMessage(Message)} but with additional toggle button to decide if further messages shall be shown or not.
	 *
	 * @param problems
	 * @param toggle
	 * @return state of toggle
	 */
	public static boolean logMessage(Message problems, boolean toggle) {
		problems.toggle = toggle;
		if (Notifier.hasListeners(LOG_MESSAGE)) {
			// This returns the listener's rememberToggle, not doit.
			return Notifier.notify(LOG_MESSAGE, problems).rememberToggle;
		}
		printDetails(System.out, problems);
		return true;
	}

	/** Must be called after {@link #logMessage(Message)}/{@link #LOG_MESSAGE} was fired
	 *
	 */
	public static void logMessageDone() {
		Notifier.notify(LOG_MESSAGE_DONE);
	}


	/** prints a message into a PrintStream with full details
	 * @param out
	 * @param msg
	 */
	public static void printDetails(PrintStream out, Message msg) {
		int level = msg.getLevel();
		// Nested messages get a depth prefix, e.g. a grandchild prints "Caused by (2): ".
		if (level > 0) {
			out.print("Caused by (" + level + "): ");
		}
		StringBuilder sb = new StringBuilder();
		sb.append(I18NMessages.getMessage(msg.key));
		out.println(msg.getName(msg.thrower) + ": " + sb.toString());
		Throwable ex = msg.exception;
		while (ex != null) {
			ex.printStackTrace(out);
			// A CompositeProblemException carries Messages instead of a cause. Those are printed
			// here, and the loop then ends because getCause() is null.
			if (ex.getCause() == null && ex instanceof CompositeProblemException) {
				// Sonderbehandlung
				out.print("Caused by: ");
				printDetails(out, ((CompositeProblemException) ex).getProblems());//no dangling problem
				// kein weiterleiten!
			}
			ex = ex.getCause();
			if (ex != null) out.print("Caused by: ");
		}
		// Children are printed after the whole exception chain of this message.
		for (Message child : msg.getChildren()) {
			printDetails(out, child);
		}
	}

}
