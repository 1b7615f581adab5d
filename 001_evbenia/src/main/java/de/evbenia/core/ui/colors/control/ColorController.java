package de.evbenia.core.ui.colors.control;

import de.evbenia.core.constants.RGB;
import de.evbenia.core.notification.EventType;
import de.evbenia.core.notification.Notifier;
import de.evbenia.core.persistence.IResource;
import de.evbenia.core.utils.FileUtil;
import de.evbenia.core.utils.StringUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * This class stores colors and notifies properties changes.
 */
public class ColorController {

  public static final EventType CLOSED = new EventType();
  public static final EventType MODIFIED = new EventType();

  /**
   * Lists are laid out in rows of this many fields, and setColor copies one terrace per row. So
   * this must equal the five levels setColorTerrace produces.
   */
  public static final int COLUMN_COUNT = 5;

  /**
   * setHue keeps hue within 0..360; setSaturation and setBrightness keep their values within 0..1.
   */
  private float hue = 360, brt = 1, sat = 1;
  private RGB rgb, startColor;

  private List<ColorDefinition> defltColors = new ArrayList<>();
  private List<ColorDefinition> userColors = new ArrayList<>();
  
  /**
   * These are shared by all instances. Set them before constructing a controller, or nothing is
   * loaded or written.
   */
  private static IResource dfltColorsFile;
  private static IResource userColorsFile;
  private boolean dirty;

  /**
   * This creates an instance and loads colors from file (if available).
   */
  public ColorController() {
    // A read failure is ignored, leaving whatever was loaded up to that point.
    try {
      loadColorsFromFile();
    } catch (IOException ignore) {

    }
  }

  /**
   * Returns the default colors.
   * 
   * @return default colors.
   */
  public List<ColorDefinition> getDefaultColors() {
    // Built from DefaultColors only when nothing was loaded from file. Five entries of five shades
    // fill whole rows, so the padding call adds nothing here.
    if (defltColors.isEmpty()) {
      for (DefaultColors color : DefaultColors.values()) {
        List<ColorDefinition> terrace = setColorTerrace(color.rgb);
        for (ColorDefinition clr : terrace) {
          defltColors.add(clr);
        }
      }
      addEmptyColorFields(true, false);
    }
    return defltColors;
  }

  /**
   * Returns the user defined colors
   * 
   * @return user colors.
   */
  public List<ColorDefinition> getUserColors() {
    // An empty user list gets one row of five blank fields.
    if (userColors.isEmpty()) {
      addEmptyColorFields(false, true);
    }
    return userColors;
  }

  /**
   * Returns the current color.
   * 
   * @return current color.
   */
  public RGB getCurrentColor() {
    return rgb != null ? rgb.getCopy() : null;
  }

  /**
   * This returns the color variant for the given parameters.
   * 
   * @param sat
   *          saturation of the color.
   * @param brght
   *          brightness of the color.
   * @return the color for the given variation.
   */
  public RGB getCurrentColorVariant(float sat, float brght) {
    return new RGB(hue, sat, brght);
  }

  // fills up the last row of the list with empty color fields
  private boolean addEmptyColorFields(boolean deflt, boolean newLine) {
    // A list whose length is not a multiple of COLUMN_COUNT is padded to the end of the row, e.g.
    // 7 entries become 10. A list of whole rows gets a new blank row only if newLine is set and no
    // field is blank, e.g. 10 filled become 15.
    boolean added = false;
    List<ColorDefinition> list = deflt ? defltColors : userColors;
    int size = 0;
    if (list.size() % COLUMN_COUNT == 0) {
      for (ColorDefinition def : list) {
        if (def.rgb != null) {
          size++;
        }
      }
      if (size < list.size() || !newLine) {
        return false;
      }
    } else {
      size = list.size();
    }
    for (int i = size % COLUMN_COUNT; i < COLUMN_COUNT; i++) {
      ColorDefinition newDef = new ColorDefinition((RGB) null);
      list.add(newDef);
      added = true;
    }
    return added;
  }

  /**
   * This sets the current color.
   * 
   * @param rgb
   *          current color as RGB.
   * @param start
   *          true if starting color has to be set.
   */
  public void setCurrentColor(RGB rgb, boolean start) {
    if (start) {
      startColor = rgb != null ? rgb.getCopy() : null;
    }
    // The start color above is recorded even when the color is unchanged. An unchanged color fires
    // no event.
    if (this.rgb == null && rgb == null || rgb != null && rgb.equals(this.rgb)) {
      return;
    }
    this.rgb = rgb != null ? rgb.getCopy() : null;
    // A null color sets hue, saturation and brightness to 0.
    float[] hsb = rgb != null ? rgb.getHSB() : new float[] { 0, 0, 0 };
    hue = hsb[0];
    sat = hsb[1];
    brt = hsb[2];
    fireModified();
  }

  /**
   * This resets the color to starting color.
   */
  public void resetColor() {
    // Hue, saturation and brightness are restored with rgb, and the event fires even if
    // nothing changed.
    rgb = startColor != null ? startColor.getCopy() : null;
    float[] hsb = rgb != null ? rgb.getHSB() : new float[] { 0, 0, 0 };
    hue = hsb[0];
    sat = hsb[1];
    brt = hsb[2];
    fireModified();
  }

  /**
   * This sets the hue to the current color.
   * 
   * @param hue
   *          the hue.
   */
  public void setHue(float hue) {
    // The comparison uses the raw argument, before wrapping.
    if (hue == this.hue) {
      return;
    }
    // Values wrap instead of clamping, e.g. -30 becomes 330 and 400 becomes 40; exactly 360 stays.
    while (hue < 0) {
      hue += 360;
    }
    while (hue > 360) {
      hue -= 360;
    }
    this.hue = hue;
    rgb = new RGB(hue, sat, brt);
    fireModified();
  }

  /**
   * This sets the saturation to the current color.
   * 
   * @param sat
   *          the saturation.
   */
  public void setSaturation(float sat) {
    if (sat == this.sat) {
      return;
    }
    // Values wrap into 0..1, e.g. 1.25 becomes .25 and -.25 becomes .75.
    while (sat < 0) {
      sat += 1;
    }
    while (sat > 1) {
      sat -= 1;
    }
    this.sat = sat;
    rgb = new RGB(hue, sat, brt);
    fireModified();
  }

  /**
   * This sets the brightness to the current color.
   * 
   * @param brt
   *          the brightness.
   */
  public void setBrightness(float brt) {
    if (brt == this.brt) {
      return;
    }
    while (brt < 0) {
      brt += 1;
    }
    while (brt > 1) {
      brt -= 1;
    }
    this.brt = brt;
    rgb = new RGB(hue, sat, brt);
    fireModified();
  }
  
  /**
   * This sets the amount of red.
   * 
   * @param red
   *          the amount of red.
   */
  public void setRed(int red) {
    if (rgb != null && red == rgb.red) {
      return;
    }
    // Values wrap by 255, e.g. 300 becomes 45 and -10 becomes 245. Without a current color the
    // other channels are 0.
    while (red < 0) {
      red += 255;
    }
    while (red > 255) {
      red -= 255;
    }
    setCurrentColor(new RGB(red, rgb != null ? rgb.green : 0, rgb != null ? rgb.blue : 0),
        false);
  }

  /**
   * This sets the amount of green.
   * 
   * @param green
   *          the amount of green.
   */
  public void setGreen(int green) {
    if (rgb != null && green == rgb.green) {
      return;
    }
    while (green < 0) {
      green += 255;
    }
    while (green > 255) {
      green -= 255;
    }
    setCurrentColor(new RGB(rgb != null ? rgb.red : 0, green, rgb != null ? rgb.blue : 0),
        false);
  }

  /**
   * This sets the amount of blue.
   * 
   * @param blue
   *          the amount of blue.
   */
  public void setBlue(int blue) {
    if (rgb != null && blue == rgb.blue) {
      return;
    }
    while (blue < 0) {
      blue += 255;
    }
    while (blue > 255) {
      blue -= 255;
    }
    setCurrentColor(new RGB(rgb != null ? rgb.red : 0, rgb != null ? rgb.green : 0,
        blue), false);
  }

  /**
   * This sets the color for the defined color definition.
   * 
   * @param def
   *          a color definition.
   * @param newColor
   *          The new color.
   */
  public void setColor(ColorDefinition def, RGB newColor) {
    if (defltColors.contains(def)) {
      // A null color is ignored for default entries, while a user entry is set to null.
      if (newColor == null) {
        return;
      }
      List<ColorDefinition> terrace = setColorTerrace(newColor);
      int pos = defltColors.indexOf(def);
      // This is the start of the entry's row, e.g. index 12 gives 10. The whole row is replaced by
      // the new color's terrace.
      pos -= pos % COLUMN_COUNT;
      if (!defltColors.get(pos).rgb.equals(terrace.get(0).rgb)) {
        dirty = true;
        for (int i = 0; i < COLUMN_COUNT; i++) {
          defltColors.set(pos + i, terrace.get(i));
        }
        fireModified();
      }
    } else if (def.rgb == null || !def.rgb.equals(newColor)) {
      dirty = true;
      def.rgb = newColor;
      fireModified();
    }
    // Filling the last blank user field appends a new blank row.
    if (addEmptyColorFields(defltColors.contains(def), !defltColors.contains(def))) {
      fireModified();
    }
  }

  /**
   * This creates other color levels of a given color.
   * 
   * @param color
   *          The original color.
   * @return a list of color definitions including the given color.
   */
  public List<ColorDefinition> setColorTerrace(RGB color) {
    int grey = 0;
    int[] levels = new int[] { 43, 90, 171, 214, 250 };
    float[] ratios = new float[] { 0, 1 / 2f, 2 / 3f, 5 / 6f, .98f };
    int[] offsets = new int[levels.length];
    int[] redValues = new int[levels.length];
    int[] greenValues = new int[levels.length];
    int[] blueValues = new int[levels.length];

    int red = color.red;
    int green = color.green;
    int blue = color.blue;
    // Grey is the perceived brightness. Below 140 the levels are spread from grey up towards 255,
    // e.g. grey 50 gives 50, 152, 186, 220, 250. Brighter colors use the fixed levels.
    grey = (int) (.3 * red + .6 * green + .1 * blue);
    if (grey < 140) {
      int range = 255 - grey;
      for (int idx = 0; idx < ratios.length; idx++) {
        levels[idx] = (int) (ratios[idx] * range + grey);
      }
    }
    for (int i = 0; i < levels.length; i++) {
      // Each channel is shifted by the same amount, so each shade's grey lands on its level. For
      // (99, 36, 35) grey is 54 and the first offset is 0, so the first shade is the input color.
      offsets[i] = levels[i] - (3 * red + 6 * green + blue) / 10;
    }

    for (int j = 0; j < levels.length; j++) {
      redValues[j] = red + offsets[j];
      greenValues[j] = green + offsets[j];
      blueValues[j] = blue + offsets[j];

      // Clamping to 0..255 means a clipped shade's grey can miss its level.
      if (redValues[j] < 0) {
        redValues[j] = 0;
      }
      if (redValues[j] > 255) {
        redValues[j] = 255;
      }
      if (greenValues[j] < 0) {
        greenValues[j] = 0;
      }
      if (greenValues[j] > 255) {
        greenValues[j] = 255;
      }
      if (blueValues[j] < 0) {
        blueValues[j] = 0;
      }
      if (blueValues[j] > 255) {
        blueValues[j] = 255;
      }
    }
    List<ColorDefinition> cols = new ArrayList<>();
    for (int idx = 0; idx < redValues.length; idx++) {
      RGB c = new RGB(0, 0, 0);
      c.red = redValues[idx];
      c.green = greenValues[idx];
      c.blue = blueValues[idx];
      cols.add(new ColorDefinition(c));
    }
    return cols;
  }

  private void fireModified() {
    Notifier.notify(MODIFIED);
  }

  /**
   * This finally stores the defined colors to file.
   */
  public void commitColors() {
    // Files are written only after setColor changed an entry. CLOSED is sent with the current
    // color either way.
    if (dirty) {
      writeFile(defltColors, dfltColorsFile);
      writeFile(userColors, userColorsFile);
    }

    Notifier.notify(CLOSED, rgb);
  }

  /**
   * This loads the colors from file (if available).
   * 
   * @throws IOException
   */
  public void loadColorsFromFile() throws IOException {
    // Entries are appended without clearing, so a second call duplicates them.
    fillTable(defltColors, dfltColorsFile);
    fillTable(userColors, userColorsFile);
    if (!userColors.isEmpty()) {
      addEmptyColorFields(false, true);
    }
  }

  private void fillTable(List<ColorDefinition> list, IResource file) throws IOException {
    if (file == null || !file.exists()) {
      return;
    }
    String colors = null;
    try {
      colors = FileUtil.read(file.getInputStream());
    } catch (FileNotFoundException e) {
      return;
    }
    // One color per line; empty lines are skipped.
    for (String color : colors.split("\n")) {
      if (!color.isEmpty()) {
        list.add(new ColorDefinition(new RGB(color)));
      }
    }
  }
  
  private void writeFile(List<ColorDefinition> list, IResource file) {
    if( file == null)
      return;
    String colors = "";
    for (ColorDefinition def : list) {
      // Blank fields are not stored, so padding rows are rebuilt after loading.
      if (def.rgb != null) {
        colors = colors.concat(def.rgbToString() + StringUtil.CRLF);
      }
    }
    try {
      FileUtil.write(new OutputStreamWriter(file.getOutputStream()), colors);
    } catch (IOException ignore) {
    }

  }
  
  public static void setDfltColorsFile( IResource file ) {
    dfltColorsFile = file;
  }
  
  public static void setUserColorsFile( IResource file) {
    userColorsFile = file;
  }
}
