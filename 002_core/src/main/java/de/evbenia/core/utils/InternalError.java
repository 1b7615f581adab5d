package de.evbenia.core.utils;

/**
 * Use this exception to thrown when encountering internal
 * program errors.
 *
 */
public class InternalError extends RuntimeException {

	/**
	 * Inside this package the simple name InternalError resolves to this class, not
	 * java.lang.InternalError. The message gets a fixed prefix.
	 */
	public InternalError(String msg) {
		super("Internal programming error: "+msg);
	}
}
