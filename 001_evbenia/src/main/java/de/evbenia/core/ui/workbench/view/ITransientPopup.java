package de.evbenia.core.ui.workbench.view;

/**
 * This interface is supposed to be used to mark a popup that should be closed by the system
 * automatically.
 */
public interface ITransientPopup
{
  public void close();
}
