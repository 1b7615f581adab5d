package de.evbenia.core.ui.images;

import de.evbenia.core.Activator;
import de.evbenia.core.services.IApplicationService;
import de.evbenia.core.ui.system.ui.Image;
import de.evbenia.runtime.bundle.Bundle;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Provides a central access point for all images. They must be located in the
 * directory images/...  or in a subdirectory. All images are loaded on startup
 * and are avaliable by using {@link de.evbenia.core.ui.images.ImageProvider}
 */
public class ImageManager implements IApplicationService
{
  /**sole instance*/
  private static ImageManager singleton;
  /**Root path*/
  private static final String IMAGE_DIR = "/images/";

  /**
   * Only one instance may exist per VM. A second construction throws, and getDefault throws until
   * this constructor has run.
   */
  public ImageManager()
  {
    if(singleton != null){
      throw new de.evbenia.core.utils.InternalError("try to create more than one ImageManager instances in one VM");
    }
    singleton = this;
  }

  public static synchronized ImageManager getDefault()
  {
    if(singleton != null) return singleton;
    throw new de.evbenia.core.utils.InternalError("try to get ImageManager before it was created");
  }

  public void start()
  {
    loadImages(Activator.bundle.getBundles());
  }

  public void stop()
  {
    ImageProvider.dispose();
  }

  public boolean isMandatory(){return true;}

  private void loadImages(Bundle[] bundles)
  {
    for(Bundle bundle: bundles) {
      // Only bundles whose symbolic name starts with "de.evbenia" are scanned for images.
      if(bundle.getSymbolicName().startsWith("de.evbenia")){
        for(String name: getImageUrls(bundle)){
          // The leading slash makes the entry path absolute for this class's resource lookup.
          Image image = createImage(getClass().getResourceAsStream("/"+name));
          if(image!=null){
            // The key is the file name without directory or extension, so "images/icons/open.png"
            // is stored as "open". Equal base names overwrite each other, and the last one loaded
            // wins.
            int slashPos = name.lastIndexOf("/"), dotPos = name.lastIndexOf(".");
            name = name.substring(slashPos + 1, dotPos);
            ImageProvider.set(name, image);
          }
        }
      }
    }
  }

  private static List<String> getImageUrls(Bundle bundle)
  {
    // The list returned for gif entries is extended in place with the png and jpg entries.
    List<String> images = bundle.findEntries(IMAGE_DIR, "*.gif");
    images.addAll(bundle.findEntries(IMAGE_DIR, "*.png"));
    images.addAll(bundle.findEntries(IMAGE_DIR, "*.jpg"));
    return images;
  }

  private static Image createImage(InputStream is)
  {
    try {
      try {
        return new Image(is);
      } finally {
        is.close();
      }
    }catch (IOException e){return null;}
  }

}
