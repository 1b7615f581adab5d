package de.evbenia.core.commands;

import de.evbenia.core.activities.ActivityContext;
import de.evbenia.core.logging.II18nMsg;
import de.evbenia.core.notification.Notifier;

/**
 * The default implementation of an CommandHandler, which invokes execution
 * logic, depending on the triggered command. Furthermore, the logic can be
 * (de)activated individually.
 */
public abstract class CommandHandler {

	/**
	 * The registered owner; defaults to this handler.
	 */
	public final Object owner;

	/**
	 * The command which is attached to this handler.
	 */
	public CommandType command;

	/**
	 * Enabled or disabled status of this handler.
	 */
	protected boolean enabled = false;

	/**
	 * If true, the {@link CommandDistributor} executes this handler directly on
	 * the calling thread. By default false, such that the handler is executed
	 * as a separate task.
	 */
	public boolean sameThread;

	/**
	 * Creates a new command handler, setting its enableState. 
	 * The sameThread attribute is set false.
	 * 
	 * @param owner
	 * @param command
	 * @param enabled
	 */
	public CommandHandler(Object owner, CommandType command, boolean enabled) {
		// Goes through setEnabled so triggers are updated. Any override of setEnabled runs before
		// subclass fields are initialised.
		this(owner, command);
		setEnabled(enabled);
	}

	/**
	 * Creates a disabled command handler, which will execute on a different
	 * thread than the {@link CommandDistributor} unless the attribute
	 * sameThread is set true.
	 * 
	 * @param owner
	 * @param command
	 */
	public CommandHandler(Object owner, CommandType command) {
		super();
		// owner is never null; a handler without owner owns itself.
		this.owner = owner != null ? owner : this;
		this.command = command;
	}

	/**
	 * Returns whether this handler is enabled and its execution is allowed.
	 * 
	 * @return boolean
	 */
	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Sets whether this handler shall process commands.
	 * 
	 * @param enable
	 */
	public void setEnabled(boolean enable) {
		enabled = enable;
		// Triggers follow the combined state of all handlers, not just this one.
		CommandDistributor.enableTrigger(command, enable);
		// Disabling clears the selection state of every trigger of the command, even if other
		// handlers stay enabled.
		if (!enable)
			CommandDistributor.toggleTrigger(command, false);
	}

	/**
	 * Specifies the execution of this handler.
	 * 
	 * @param ctx
	 */
	public abstract void execute(ActivityContext ctx);

	/**
	 * Disposes of this handler, removing it as a listener from the
	 * {@link Notifier}.
	 */
	public void dispose() {
		// Does not remove the handler from the CommandDistributor.
		Notifier.removeListener(this);
	}

	/**
	 * For each CommandHandler an enhancement of the tooltip provided by the
	 * command (which is a generic tooltip for this command type) can be used.
	 * Defaults to the argument.
	 * 
	 * @return II18nMsg
	 */
	public II18nMsg getToolTipMessage(II18nMsg baseMsg) {
		return baseMsg;
	}

	/**
	 * Checks that the primary element of the given context, if any, is an
	 * instance of the given class.
	 * 
	 * @param ctx
	 * @param clazz
	 */
	protected void checkInputType(ActivityContext ctx, Class<?> clazz) {
		// A missing context or primary element passes the check.
		if (ctx == null || ctx.primaryElement == null)
			return;
		// Subclasses of clazz are accepted.
		if (!clazz.isAssignableFrom(ctx.primaryElement.getClass())) {
			throw new de.evbenia.core.utils.InternalError(getClass().getSimpleName() + " input must inherit from " + clazz.getSimpleName());
		}
	}
}
