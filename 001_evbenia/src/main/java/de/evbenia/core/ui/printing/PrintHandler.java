/*
 * Handles the print command by printing the view of the overall active tab when that view
 * implements IPrintableViewArea. A printing flag, checked and set under the handler's lock, turns
 * away a second request with a message while one is still running. Listeners registered in the
 * constructor enable the command whenever a newly active tab holds a printable view. They disable
 * it whenever any view closes.
 */
package de.evbenia.core.ui.printing;

import de.evbenia.core.activities.ActivityContext;
import de.evbenia.core.commands.CommandHandler;
import de.evbenia.core.commands.CommandType;
import de.evbenia.core.logging.Logger;
import de.evbenia.core.notification.Listener;
import de.evbenia.core.notification.Notifier;
import de.evbenia.core.ui.I18NKeys;
import de.evbenia.core.ui.tabbedviews.process.ViewWindowsManager;
import de.evbenia.core.ui.tabbedviews.view.ViewTab;
import de.evbenia.core.ui.tabbedviews.view.ViewTabPane;

/**
 * Command handler for printing.
 */
public class PrintHandler extends CommandHandler {

    public static final CommandType COMMAND = new CommandType("print"); //$NON-NLS-1$
    
    private boolean printing;
    
    /**
     * Constructs a PrintHandler.
     * @param owner Command owner
     */
    public PrintHandler(final Object owner) {
        super(owner, COMMAND, true);
        hookListeners();
    }
    
    public void execute(final ActivityContext ctx) {
        // The check and set happen together under the lock, so two concurrent calls cannot both
        // pass the check.
        synchronized ( this ) {
            if ( printing ) {
                Logger.showMessage(I18NKeys.stillPrinting);
                return;
            }
            else
                printing = true;
        }
        try {
            final ViewWindowsManager windowsMgr = ViewWindowsManager.getDefault();
            final ViewTab tab = windowsMgr.getOverallActiveTab();
            // With no active tab or a view that is not printable, the method returns quietly, and
            // the finally block still clears the flag.
            if ( tab == null || !(tab.view instanceof IPrintableViewArea) )
                return;
            final IPrintableViewArea view = (IPrintableViewArea) tab.view;            
            
            // If initiatePrintRequest returns false, the user is told and nothing prints.
            if ( view.initiatePrintRequest() )
                view.startPrinting();
            else
                Logger.showMessage(I18NKeys.printingNotAccepted);
        } finally {
            // The flag is reset in finally so an early return or an exception from the view never
            // leaves the handler in the printing state.
            printing = false;
        }
    }
        
    private void hookListeners() {
        // Enablement follows each change of the active tab, using the view of the tab carried in
        // the event data.
        Notifier.addListener(new Listener ( this, 
                ViewTabPane.ACTIVE_TAB_CHANGED, 4 ) {
            public void handleEvent(final Notifier.Notification event) {
                final ViewTab tab = (ViewTab) event.data;
                setEnabled(tab.view instanceof IPrintableViewArea);
            }
        });
        // Any view closing disables the command until the next active-tab change enables it again.
        Notifier.addListener(new Listener( this, ViewTab.VIEW_CLOSED, Listener.SAME_THREAD ) {
            public void handleEvent(final Notifier.Notification event) {
                setEnabled(false);
            }
        });
    }
    
}
