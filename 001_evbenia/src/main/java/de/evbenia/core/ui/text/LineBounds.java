package de.evbenia.core.ui.text;

import de.evbenia.core.utils.ThreadsafeList;

/**
 * A LineBound is a container for a sequence of fragments.
 */
public class LineBounds {

  /**
   * The horizontal start position of this line.
   */
  public int x;
  
  /**
   * The height of this line.
   */
  int height;
  
  private int baseLine;
  
  /**
   * The contained fragment elements.
   */
  ThreadsafeList<Fragment> content = new ThreadsafeList<Fragment>() {};

  /**
   * Adds a fragment to this line and aligns all fragments to a common base line.
   * @param frag The fragment to add.
   */
  public void add(Fragment frag) {
    int fHeight = frag.section.getLineHeight();
    int asc = frag.section.getBaseline();
    int fragBaseLine = Math.max(baseLine, asc);
    // move existing section right fragments to the base line of the newly added section.
    if (fragBaseLine > baseLine) {
      int diff = fragBaseLine - baseLine;
      for (Fragment member : content) {
        if (member == null) break;
        member.heightOffset += diff;
      }
      baseLine += diff;
    }
    // adapt the new added section fragment to the base line.
    else {
      // An ascent no taller than the baseline pushes the fragment down by the difference.
      frag.heightOffset = baseLine - asc;
    }
    // The line height is the largest font line height, separate from the baseline shift.
    height = Math.max(height, fHeight);
    content.add(frag);
  }

  /**
   * Returns the summed width of all fragments in this line.
   * @return The width of this line.
   */
  int getWidth() {
    int cumulated = 0;
    for (Fragment frag : content) {
      if (frag == null) break;
      cumulated += frag.width;
    }
    return cumulated;
  }

}
