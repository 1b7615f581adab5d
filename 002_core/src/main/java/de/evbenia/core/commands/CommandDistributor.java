package de.evbenia.core.commands;

import de.evbenia.core.activities.ActivityContext;
import de.evbenia.core.jobs.ExecutionEngine;
import de.evbenia.core.jobs.Task;
import de.evbenia.core.utils.MapOfLists;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The CommandDistributor keeps track of installed handlers and triggers and
 * delivers command invocations to the respective handlers.
 */
public class CommandDistributor {

	private static boolean DEBUG = false;

	private static CommandDistributor singleton;

	/**
	 * Created lazily on first use; synchronized so that concurrent first calls share one instance.
	 */
	private static synchronized CommandDistributor getDefault() {
		if (singleton == null) {
			singleton = new CommandDistributor();
		}
		return singleton;
	}

	// --------------------------------------------------------------------------

	// command to handlers mapping
	private final MapOfLists<CommandType, CommandHandler> handlers = new MapOfLists<CommandType, CommandHandler>();

	/**
	 * Returns a copy, so callers can iterate while handlers are added or removed, including from
	 * inside a handler.
	 */
	private CommandHandler[] internalGetHandlers(CommandType command) {
		List<CommandHandler> list = handlers.getElements(command);
		return list.toArray(new CommandHandler[list.size()]);
	}

	/**
	 * Adds the given command handler to this CommandDistributor. The argument
	 * must not be null.
	 * 
	 * @param handler
	 */
	public static synchronized void addHandler(CommandHandler handler) {
		// A handler already present (by equals) is not added again, so each one appears at most
		// once per command.
		List<CommandHandler> handlers = getDefault().handlers.getList(handler.command);
		if (!handlers.contains(handler)) {
			handlers.add(handler);
		}

		// handler might be enabled
		enableTrigger(handler.command, handler.isEnabled());
	}

	/**
	 * Removes the given command handler from this CommandDistributor. The
	 * argument may be null.
	 * 
	 * @param handler
	 */
	public static synchronized void removeHandler(CommandHandler handler) {
		// Null is accepted and ignored.
		if (handler == null)
			return;

		getDefault().handlers.removeElement(handler.command, handler);

		// if last handler removed, disable trigger
		if (!getDefault().handlers.containsKey(handler.command)) {
			// At this point no handler remains, so isEnabled is false and the triggers really
			// switch off.
			enableTrigger(handler.command, false);
		}
	}

	/**
	 * Removes and disposes all command handlers registered to the given owner
	 * from this CommandDistributor. Null handlers and handlers without an owner
	 * are removed as well.
	 * 
	 * @param owner
	 */
	public static synchronized void removeHandler(Object owner) {
		MapOfLists<CommandType, CommandHandler> map = getDefault().handlers;
		for (CommandType type : map.keySet()) {
			// Removal goes through the iterator because the list is changed while it is walked.
			Iterator<CommandHandler> it = map.getElements(type).iterator();
			while (it.hasNext()) {
				CommandHandler handler = it.next();
				// Owners are compared with equals. A handler built without an owner owns itself,
				// so with default equals it matches only when passed itself.
				if (handler == null || handler.owner == null || handler.owner.equals(owner)) {
					it.remove();
					if (handler != null) {
						handler.dispose();
					}
				}
			}
			// if last handler removed, disable trigger
			if (!map.hasElements(type)) {
				enableTrigger(type, false);
			}
		}
	}

	/**
	 * Removes all handlers from this CommandDistributor.
	 * 
	 */
	public static synchronized void removeAllHandlers() {
		// Only handlers are cleared. Triggers, key bindings and trigger enable states are left as
		// they are.
		getDefault().handlers.clear();
	}

	/**
	 * Returns whether at least one handler is registered for the given command.
	 * 
	 * @param command
	 * @return
	 */
	public static boolean hasHandlers(CommandType command) {
		return getDefault().handlers.hasElements(command);
	}

	/**
	 * Returns all handlers registered for the given command. The argument must
	 * not be null.
	 * 
	 * @param command
	 * @return CommandHandler[]
	 */
	public static CommandHandler[] getHandlers(CommandType command) {
		return getDefault().internalGetHandlers(command);
	}

	// --------------------------------------------------------------------------

	// command to triggers mapping
	private final MapOfLists<CommandType, ICommandTrigger> triggers = new MapOfLists<CommandType, ICommandTrigger>();

	private ICommandTrigger[] getTriggers(CommandType command) {
		List<ICommandTrigger> list = triggers.getElements(command);
		// A zero-length array argument lets toArray size the result, which is again a copy.
		return list.toArray(new ICommandTrigger[0]);
	}

	/**
	 * Adds the given command trigger to this CommandDistributor for the
	 * trigger's own command. The argument must not be null.
	 * 
	 * @param trigger
	 */
	public static synchronized void addTrigger(ICommandTrigger trigger) {
		CommandType command = trigger.getCommand();
		addTrigger(trigger, command);
	}

	/**
	 * Adds the given command trigger to this CommandDistributor. Neither argument
	 * must be null.
	 * 
	 * @param trigger
	 * @param command
	 */
	public static void addTrigger(ICommandTrigger trigger, CommandType command) {
		List<ICommandTrigger> triggers = getDefault().triggers.getList(command);
		// A trigger already present for this command is not added again.
		if (!triggers.contains(trigger)) {
			triggers.add(trigger);
		}

		// command maybe already enabled
		enableTrigger(command, isEnabled(command));
	}

	/**
	 * Removes the given command trigger from this CommandDistributor. The
	 * argument must not be null.
	 * 
	 * @param trigger
	 */
	public static synchronized void removeTrigger(ICommandTrigger trigger) {
		// Looks the trigger up under its own command only. One added through addTrigger(trigger,
		// command) with another command stays registered there.
		getDefault().triggers.removeElement(trigger.getCommand(), trigger);
	}

	// --------------------------------------------------------------------------

	// key map
	private Map<String, CommandType> keys = new HashMap<String, CommandType>();

	/**
	 * Returns the command bound to the given key, or <code>null</code> if no
	 * binding exists.
	 * 
	 * @param key
	 * @return CommandType
	 */
	public static CommandType getCommandForKey(String key) {
		return getDefault().keys.get(key);
	}

	/**
	 * Binds the given key to the given command.
	 */
	public static synchronized void addKeyBinding(String key, CommandType command) {
		// A key maps to one command; binding it again replaces the earlier command.
		getDefault().keys.put(key, command);
	}

	// --------------------------------------------------------------------------

	/**
	 * Enables or disables all handlers associated to the given command id.
	 * 
	 * @param command
	 * @param enable
	 */
	public static void enableHandler(CommandType command, boolean enable) {
		// Each setEnabled call also updates and may deselect this command's triggers.
		CommandHandler[] handlers = getDefault().internalGetHandlers(command);
		for (CommandHandler handler : handlers) {
			handler.setEnabled(enable);
		}
	}

	/**
	 * Invokes all handlers for the given command id. The argument must not be
	 * null. No type information is provided for this case.
	 * 
	 */
	public static void handleCommand(CommandType command) {
		handleCommand(command, new ActivityContext(null));
	}

	/**
	 * Invokes all handlers for the given command id. The argument must not be
	 * null.
	 * 
	 * @param command
	 * @param ctx
	 */
	public static void handleCommand(CommandType command, final ActivityContext ctx) {
		CommandHandler[] handlers = getDefault().internalGetHandlers(command);
		// Without DEBUG, a command with no handlers is silently ignored.
		if (handlers.length == 0 && DEBUG) {
			System.out.println("no handlers found for command \"" + command.id + "\"");
		}
		for (final CommandHandler handler : handlers) {
			// The enabled state is checked here at dispatch time, not when the task later runs.
			if (handler.isEnabled()) {
				// sameThread handlers run on the caller in registration order; the others are each
				// handed to the ExecutionEngine as a separate Task.
				if (handler.sameThread) {
					handler.execute(ctx);
				} else {
					ExecutionEngine.execute(new Task() {
						public void execute() {
							handler.execute(ctx);
						}
					});
				}
			}
		}
	}

	/**
	 * Additional support for background task execution. Upon "queued" input, the
	 * input is made available in a queuing mechanism. If not queued, the
	 * command is handled immediately.
	 * 
	 * @param command
	 * @param ctx
	 * @param queue
	 */
	public static void handleCommand(CommandType command, ActivityContext ctx, boolean queue) {
		if (!queue) {
			handleCommand(command, ctx);
		} else {
			// Queued commands are processed in arrival order by a single drain task.
			getDefault().runQueue(command, ctx);
		}

	}

	/**
	 * FIFO of pending commands. Its monitor also guards running.
	 */
	private final List<QueueElement> queue = new ArrayList<QueueElement>();

	private class QueueElement {
		CommandType command;
		ActivityContext ctx;

		public QueueElement(CommandType command, ActivityContext ctx) {
			this.command = command;
			this.ctx = ctx;
		}
	}

	/**
	 * True while a drain task is scheduled or active; read and written only while holding the
	 * queue lock.
	 */
	private boolean running;

	private void runQueue(CommandType command, ActivityContext ctx) {
		synchronized (queue) {
			queue.add(new QueueElement(command, ctx));
			// At most one drain task exists; later commands just join the queue.
			if (!running) {
				running = true;
				ExecutionEngine.execute(new Task() {
					public void execute() {
						// drains the queue in order on a single background task
						loop: while (true) {
							QueueElement e = null;
							synchronized (queue) {
								if (queue.isEmpty()) {
									// Reset in the same critical section that saw the queue empty,
									// so a concurrent add is either drained here or starts a new
									// task.
									running = false;
									break loop;
								}
								e = queue.remove(0);
							}
							CommandType command = e.command;
							ActivityContext ctx = e.ctx;
							// Handlers run outside the lock, so new commands can be queued
							// meanwhile. A failure is reported and the drain goes on with the next
							// command.
							try {
								CommandHandler[] handlers = getDefault().internalGetHandlers(command);
								if (handlers.length == 0) {
									// Unlike the direct path, a queued command with no handlers
									// raises InternalError.
									throw new de.evbenia.core.utils.InternalError("no handlers found for command \"" + command.id + "\"");
								}
								for (final CommandHandler handler : handlers) {
									if (handler.isEnabled()) {
										// Runs on the drain task whatever sameThread says, one
										// handler after another.
										handler.execute(ctx);
									}
								}
							} catch (Throwable t) {
								ExecutionEngine.handleException(t);
							}
						}
					}
				});
			}
		}
	}

	// --------------------------------------------------------------------------

	/**
	 * Enables or disables all triggers associated to the given command type,
	 * such that the GUI can adapted.
	 * 
	 * @param command
	 * @param flag
	 */
	public static void enableTrigger(CommandType command, boolean flag) {
		// Triggers change only when flag matches the combined handler state. E.g. disabling one of
		// two enabled handlers leaves the triggers enabled.
		if (flag == isEnabled(command)) {
			for (final ICommandTrigger trigger : getDefault().getTriggers(command)) {
				if (trigger != null) {
					trigger.setEnableState(flag);
				}
			}
		}
	}

	/**
	 * Returns whether command has at least one enabled handler.
	 * 
	 * @param command
	 * @return
	 */
	public static boolean isEnabled(CommandType command) {
		// Null entries are skipped.
		CommandHandler[] handlers = getDefault().internalGetHandlers(command);
		for (CommandHandler handler : handlers) {
			if (handler != null && handler.isEnabled()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Sets the selection state of all triggers of the given command.
	 * 
	 * @param command
	 * @param state
	 */
	public static void toggleTrigger(CommandType command, boolean state) {
		// Applied whether or not any handler is enabled.
		for (final ICommandTrigger trigger : getDefault().getTriggers(command)) {
			if (trigger != null) {
				trigger.setSelectionState(state);
			}
		}
	}

	
}
