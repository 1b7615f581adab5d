/*
 * Holds the one UI service instance of the VM and, when started, registers the core command
 * handlers with CommandDistributor, each built with a reference back to this service. The
 * constructor stores the instance in a static field that getDefault returns, so the service must
 * be constructed before getDefault is called; a second construction or an earlier lookup raises
 * InternalError.
 */
package de.evbenia.core.ui;

import de.evbenia.core.commands.CommandDistributor;
import de.evbenia.core.services.IApplicationService;
import de.evbenia.core.ui.colors.control.SetColorHandler;
import de.evbenia.core.ui.dnd.CopyTextHandler;
import de.evbenia.core.ui.dnd.PasteTextHandler;
import de.evbenia.core.ui.find.FindHandler;
import de.evbenia.core.ui.menu.control.SelectAllHandler;
import de.evbenia.core.ui.printing.PrintHandler;
import de.evbenia.core.ui.treetable.handlers.ClearFilterHandler;
import de.evbenia.core.ui.treetable.handlers.CollapseAllHandler;
import de.evbenia.core.ui.treetable.handlers.ExpandAllHandler;
import de.evbenia.core.utils.InternalError;
import de.evbenia.i18n.SwitchLanguageHandler;

public class CoreUIService implements IApplicationService {
  
  /**
   * Assigned only by the constructor and never cleared, since stop leaves it in place.
   */
  private static CoreUIService singleton = null;
  
  public CoreUIService() {
    // Throws before assigning, so the first instance stays the one getDefault returns.
    if (singleton != null) throw new InternalError(
            "try to create more than one CoreUIService" 
            + " instances in one VM"); 
    singleton = this;
  }

  public synchronized static CoreUIService getDefault() {
    if (singleton != null) return singleton;
    throw new InternalError(
            "try to get the CoreUIService before it was created");
  }
   
  @Override
  public void start() {
    // register all implemented CommandHandlers in the core
    CommandDistributor.addHandler(new ExpandAllHandler(this));
    CommandDistributor.addHandler(new CollapseAllHandler(this));
    CommandDistributor.addHandler(new CopyTextHandler(this));
    CommandDistributor.addHandler(new PasteTextHandler(this));
    CommandDistributor.addHandler(new SelectAllHandler(this));
    CommandDistributor.addHandler(new SetColorHandler(this));
    CommandDistributor.addHandler(new FindHandler(this));
    CommandDistributor.addHandler(new ClearFilterHandler(this));
    CommandDistributor.addHandler(new PrintHandler(this));
    CommandDistributor.addHandler(new SwitchLanguageHandler(this));
    
  }
  
  @Override
  public void stop() {
  }
  
  @Override
  public boolean isMandatory() {
    return true;
  }
}
