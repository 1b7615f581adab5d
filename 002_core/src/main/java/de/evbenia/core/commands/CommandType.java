package de.evbenia.core.commands;

/**
 * A CommandType is used to identify activities such as editor commands
 * (copy/paste/cut) or CommandType events or functions (render mode, wire mode,
 * plot mode, etc.).
 *
 */
public class CommandType {

	/**
	 * Identifies this CommandType.
	 */
	public final String id;

	/**
	 * Initializes this type with the given id.
	 * 
	 * @param id
	 */
	public CommandType(String id) {
		// equals is not overridden, so two instances with the same id are distinct map keys.
		this.id = id;
	}
}
