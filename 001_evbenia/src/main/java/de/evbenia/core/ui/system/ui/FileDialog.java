package de.evbenia.core.ui.system.ui;

import de.evbenia.core.logging.I18NMessages;
import de.evbenia.core.logging.II18nMsg;
import de.evbenia.core.ui.workbench.control.WindowsManager;
import de.evbenia.core.utils.FileUtil;

import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.tomahawk.XFileDialog;

/**
 * Basic file load/save dialog.
 * 
  */
public class FileDialog {
  
  private static FileDialog singleton;
  private File selectedFile;
  private II18nMsg title; 
  private String lastDir;
  private XFileDialog dlg;
  List<String> extensions = new ArrayList<String>();

  /**
   * Private Constructor.
   */
  private FileDialog(){}
  
  /**
   * Returns this singleton.
   *
   * @return Request instance.
   */
  public static synchronized FileDialog getDefault(){
    if(singleton == null){
      singleton = new FileDialog();
    }
    // Returns null while a dialog is open, so callers must check the result before use.
    return singleton.dlg == null ? singleton : null;
  }
  
  /**
   * Sets the title of the dialog.
   *
   * @param titleKey Matching title.
   */
  public void setTitle(II18nMsg titleKey){
    title = titleKey;
  }
  
  /**
   * Default filename.
   *
   * @param fileName Name as string that includes the path.
   */
  public void setFileName(String fileName){
    String dir = FileUtil.getDirectory(fileName);
    String name = FileUtil.getFileNameWithExtension(fileName);
    // The remembered directory is only replaced when fileName carries a non-empty directory part.
    if(!dir.isEmpty() && (lastDir == null || !lastDir.equals(dir)))
      lastDir = dir;
    // With a remembered directory, the bare name is resolved against it even if fileName had no
    // directory.
    if(lastDir != null)
      selectedFile = new File(lastDir, name);
    else
      selectedFile = new File(fileName);
  }
  
  /**
   * Opens the dialog.
   *
   * @param ext File extension.
   * @param desc Short description (file extension group).
   * @param save Whether a save dialog should be displayed.
   * @return Full path to a new/selected file or {@code null}.
   * @throws IOException If the canonical path cannot be determined.
   */
  public String open(String ext, II18nMsg desc, boolean save) throws IOException {
    synchronized (this) {
      if(dlg != null) return null;
    }
    try {
      Window parent = WindowsManager.getDefault().getTopWindow().getShell().gui;
      synchronized(this){
        dlg = new XFileDialog(parent, save && selectedFile != null);
      }
      
      dlg.setTitle((title!=null ? I18NMessages.getMessage(title) : ""));
      String desc_ = I18NMessages.getMessage(desc);
      if(selectedFile != null){
        dlg.setSelectedFile(selectedFile);
      }
      if(lastDir != null){
        dlg.setDirectory(lastDir);
      }
      // Without native methods, each extension gets its own filter with the same description. The
      // native branch builds one combined filter instead, e.g. "Images| *.png; *.jpg|".
      if(!dlg.usesNativeMethods()){
        dlg.addFilter(desc_, ext);
        for (String ext_ : extensions){
          dlg.addFilter(desc_, ext_);
        }
      }
      else {
        if(!extensions.isEmpty()){
          StringBuilder sb = new StringBuilder();
          sb.append(desc_ + "| *." + ext);
          for (String ext_ : extensions){
            sb.append("; *." + ext_);
          }
          sb.append("|");
          dlg.setFilters(sb.toString());
        }
        else{ //no additional extensions
          dlg.addFilter(desc_, ext);
        }
      }
      // The primary extension goes first so the suffix check below covers it. The list is cleared
      // in finally, so addExtension calls apply to a single open only.
      extensions.add(0,ext);
      String content = null;
      do {
        try {
          content = save ? dlg.openSaveDialog() : dlg.openLoadDialog();
          // After a successful show, the preset file and title are dropped for the next open,
          // while lastDir is kept.
          selectedFile = null;
          title = null;
          break;
        }
        catch (Exception e) {
          throw new IllegalStateException(e);
        }
      }
      while(true);
      if(content != null){
        boolean exists = false;
        for (String ext_ : extensions){
          // Case-insensitive, so "a.PNG" matches the extension "png".
          if(content.toLowerCase().endsWith("." + ext_.toLowerCase())){
            exists = true;
            break;
          }
        }
        // If no accepted extension matches and ext is no wildcard, ext is appended. For example,
        // "report" with "txt" gives "report.txt".
        if(!exists && !ext.contains("*")) {
          content += '.' + ext;
        }
        lastDir = dlg.getDirectory();
        // Resolved against the dialog's directory. An IOException from getCanonicalPath reaches
        // the caller.
        return new File(lastDir, content).getCanonicalPath();
      }
    }
    finally { 
      dlg = null;
      extensions.clear();
    }
    return null;
  }
  
  /**
   * Extends the extensions accepted by the dialog.
   *
   * @param ext String denoting an accepted extension, asterisks and points are not required.
   */
  public void addExtension(String ext){
    extensions.add(ext);
  }
  
  /**
   * Closes the dialog.
   */
  public void close(){
    if(dlg != null){
      dlg.close();
    }
  }
}
