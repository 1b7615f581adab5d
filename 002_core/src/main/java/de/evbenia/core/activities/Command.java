/*
 * Activity that sends a CommandType through CommandDistributor. Setting a non-null command
 * registers this object as a trigger, and dispose unregisters it and disposes any sub-activities.
 * When enabled, run dispatches the command with the activity's context.
 */
package de.evbenia.core.activities;

import de.evbenia.core.commands.CommandDistributor;
import de.evbenia.core.commands.CommandType;
import de.evbenia.core.commands.ICommandTrigger;
import de.evbenia.core.logging.II18nMsg;

public class Command extends Activity implements ICommandTrigger {
	
	protected CommandType command ;

	public Command(II18nMsg msg, CommandType command) {
		super(msg);
		setCommand(command);
	}
	
	public CommandType getCommand() {
		return this.command ;
	}
	
	public void setCommand( CommandType command ) {
		if( command == null ) {
			return ;
		}
		
		this.command = command ;
		CommandDistributor.addTrigger(this);
	}
	
	public void dispose() {
		CommandDistributor.removeTrigger(this);
		
		if( subActivities != null ) {
			subActivities.dispose();
		}
	}
	
	@Override
	public void run() {
		if( command != null && isEnabled() ) {
			if( this.toggle ) {
				// For toggle commands, the current selection is copied into the context before
				// dispatch, so context must be set by then.
				context.toggle = selected ;
			}
			CommandDistributor.handleCommand(command, context);
		}
	}

}
