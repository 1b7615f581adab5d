package de.evbenia.core.commands;

/**
 * A command trigger reacts to certain commands and changes its state therefore.
 *
 */
public interface ICommandTrigger {

	/**
	 * @return CommandType
	 */
	CommandType getCommand();

	/**
	 * Sets the selection state (checked or not checked) of this trigger, if it
	 * supports selection.
	 * 
	 * @param on
	 */
	void setSelectionState(boolean on);

	/**
	 * Sets the enable state (enabled or disabled) of this trigger.
	 * 
	 * @param enabled
	 */
	void setEnableState(boolean enabled);
}
