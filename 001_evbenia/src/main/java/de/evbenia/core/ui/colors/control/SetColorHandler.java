package de.evbenia.core.ui.colors.control;

import de.evbenia.core.activities.ActivityContext;
import de.evbenia.core.commands.CommandDistributor;
import de.evbenia.core.commands.CommandHandler;
import de.evbenia.core.commands.CommandType;
import de.evbenia.core.constants.RGB;
import de.evbenia.core.logging.Logger;
import de.evbenia.core.notification.Event;
import de.evbenia.core.notification.EventType;
import de.evbenia.core.notification.Listener;
import de.evbenia.core.notification.Notifier;
import de.evbenia.core.ui.colors.view.ColorDialog;

/**
 * Used for setting a color.
 */
public class SetColorHandler extends CommandHandler {
  /**
   * Event type to notify other components about the opening of the color dialog.
   */
  public static final EventType ABOUT_TO_OPEN_COLOR_DIALOG = new EventType();

  /**
   * Command handled by this handler.
   */
  public static final CommandType COMMAND = new CommandType("set color");

  /**
   * Command to apply the current color of the color dialog.
   */
  public static final CommandType COMMAND2 = new CommandType("set color2");

  /**
   * This creates a handler for the defined object.
   * 
   * @param owner
   *          the object.
   */
  public SetColorHandler(Object owner) {
    super(owner, COMMAND);
    setEnabled(true);
  }

  @Override
  public void execute(ActivityContext ctx) {
    try {
      // Sends the dialog's current color as COMMAND2; any failure is logged.
      CommandDistributor.handleCommand(COMMAND2, new ActivityContext(ColorDialog.getCurrentColor()));
    } catch (Exception e) {
      Logger.logInternalError(this, "Could not apply the current color", e);
    }
  }

  /**
   * This opens the color dialog.
   */
  public static void openColorDialog() {
    Event event = Notifier.notify(ABOUT_TO_OPEN_COLOR_DIALOG);
    // A listener can veto opening by clearing doit. event.data must be an RGB or null and becomes
    // the initial color.
    if (!event.doit) {
      return;
    }
    RGB color = (RGB) event.data;
    // Registered before opening, so the CLOSED event sent by ColorController.commitColors applies
    // the chosen color. One left by a close without OK, which sends no CLOSED, is removed first.
    Notifier.removeListener(SetColorHandler.class);
    Notifier.addListener(new Listener(SetColorHandler.class, ColorController.CLOSED, Listener.ONETIME | Listener.SAME_THREAD) {
      @Override
      public void handleEvent(Notifier.Notification event) {
        CommandDistributor.handleCommand(COMMAND2, new ActivityContext(ColorDialog.getCurrentColor()));
      }
    });

    ColorDialog.open(color);
  }
}
