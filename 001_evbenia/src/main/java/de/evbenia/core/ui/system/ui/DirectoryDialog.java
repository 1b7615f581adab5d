package de.evbenia.core.ui.system.ui;

import de.evbenia.core.logging.I18NMessages;
import de.evbenia.core.logging.II18nMsg;
import de.evbenia.core.ui.workbench.control.WindowsManager;

import java.awt.Window;
import java.io.File;
import java.io.IOException;

import net.tomahawk.XFileDialog;

/**
 * A folder/directory dialog that allows for the selection of a folder, i.e., a directory.
 * Only directory names are added to the result.
 * 
  */
public class DirectoryDialog {
  
  private static DirectoryDialog singleton;
  private II18nMsg title; 
  private String lastDir;
  private XFileDialog dlg;

  /**
   * Private Constructor.
   */
  private DirectoryDialog(){}
  
  /**
   * Returns the instance of this singleton.
   *
   * @return Requested instance.
   */
  public static synchronized DirectoryDialog getDefault(){
    if(singleton == null){
      singleton = new DirectoryDialog();
    }
    return singleton;
  }
  
  /**
   * Sets the title of the dialog.
   *
   * @param titleKey {@link II18nMsg} representing the title.
   */
  public void setTitle(II18nMsg titleKey){
    title = titleKey;
  }
  
  /**
   * Opens the dialog for folder selection.
   *
   * @return Directory name that has been selected or {@code null}.
   */
  public String open(){
    // Only one dialog may be open at a time. A call made while one is showing returns null at
    // once.
    synchronized (this) {
      if(dlg != null) return null;
    }
    try {
      Window parent = WindowsManager.getDefault().getTopWindow().getShell().gui;
      synchronized (this) {
        dlg = new XFileDialog(parent, false);
      }
      dlg.setTitle((title!=null ? I18NMessages.getMessage(title) : ""));
      if(lastDir != null){
        dlg.setDirectory(lastDir);
      }
      String content = null;
      // An exception thrown by getFolder is passed on to the caller. Content stays null if
      // getFolder returns null.
      do {
        try {
          content = dlg.getFolder();
          break;
        }
        catch (Exception e) {
          throw new IllegalStateException(e);
        }
      }
      while(true);
      if(content != null){
        // The raw selection is remembered before canonicalisation, so the next open starts there
        // even if the path cannot be resolved.
        lastDir = content;
        try {
          return new File(content).getCanonicalPath();
        }
        catch (IOException e){
          //no valid name
        }
      }
      return null;
    }
    finally { 
      // Cleared on every exit, including exceptions, so the next open is allowed. After this,
      // close() does nothing.
      dlg = null;
    }
  }
  
  /**
   * Closes the opened dialog.
   */
  public void close(){
    if(dlg != null){
      dlg.close();
    }
  }

}
