package de.evbenia.core.logging;

/**
 * Keeps the state of the toggle of a message dialog, e.g. "don't show again".
 */
public interface IToggleStateMemorizer {
	/**
	 * Returns the state the toggle starts with.
	 *
	 * @return the toggle state
	 */
	public boolean getToggleState();

	/**
	 * Remembers that the toggle was chosen.
	 */
	public void rememberToggleState();
}
