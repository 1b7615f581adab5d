package de.evbenia.core.ui.images;

import de.evbenia.core.ui.system.ui.Image;

import java.util.HashMap;
import java.util.Map;

/**
 * Static registry of images keyed by name. It cannot be instantiated.
 */
public class ImageProvider
{
  /**The image map*/
  private static Map<String, Image> reg = new HashMap<String, Image>();

  private ImageProvider()
  {}

  /**
   * Get the image stored under the figure name.
   * @param key unique identifier of the image
   * @return the image
   * @throws InternalError if image is unknown
   */
  public static Image getImage(String key)
  {
    Image image = reg.get(key);
    if (image == null) {
      throw new de.evbenia.core.utils.InternalError("Cannot find image: " + key);
    }
    return image;
  }

  /**
   * This operation disposes all stored images. If you try to use an image after
   * the images are disposed you will run into un-recoverable errors!
   */
  public static void dispose()
  {
    // Each image is disposed, but the entries stay in the map, so getImage still returns the
    // disposed images.
    for(String key: reg.keySet()){
      Image img = reg.get(key);
      img.dispose();
    }
  }

  /**
   * Associate this image with the specified description. <p>
   * Usually the image manager of the application class invokes this operation.
   * @param name unique identifier
   * @param img image
   */
  public static void set(String name, Image img){
    // An existing entry with the same name is replaced and its previous image disposed.
    Image old = reg.put(name, img);
    if (old != null && old != img) {
      old.dispose();
    }
  }

}
