package de.evbenia.core.logging;

/**
 * An exception carrying a tree of {@link Message}s instead of a cause.
 */
public class CompositeProblemException extends Exception {
	private static final long serialVersionUID = 1L;

	private final Message problems;

	/**
	 * Creates an exception whose problems are an error message built from the arguments.
	 *
	 * @param thrower the object that had the problem
	 * @param key the text of the problem
	 * @param show true if the problem shall be shown to the user
	 * @param cause the exception that caused the problem, kept in the message
	 */
	public CompositeProblemException(Object thrower, II18nMsg key, boolean show, Throwable cause) {
		super(I18NMessages.getMessage(key));
		problems = Message.createErrorMessage(thrower, key, show, cause);
	}

	/**
	 * Returns the messages this exception carries.
	 *
	 * @return the root of the message tree
	 */
	public Message getProblems() {
		return problems;
	}
}
