package de.evbenia.core.ui.system.ui;

import de.evbenia.core.graphics.Point;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.images.ImageProvider;

import java.awt.AWTException;
import java.awt.Robot;
import java.awt.Toolkit;

/**
 * The Cursor class wraps the Java implementation of cursors. Cursors are
 * used to set mouse pointers.
 * 
  */
public class Cursor{
  
  /**
   * Cursor for north-south resizing.
   */
  public static final Cursor SIZEN = new Cursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.N_RESIZE_CURSOR));
  /**
   * Cursor for north-west resizing.
   */
  public static final Cursor SIZENW = new Cursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.NW_RESIZE_CURSOR));
  /**
   * Cursor for west-east resizing.
   */
  public static final Cursor SIZEW = new Cursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.W_RESIZE_CURSOR));
  /**
   * Cursor for south-west resizing.
   */
  public static final Cursor SIZESW = new Cursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.SW_RESIZE_CURSOR));
  /**
   * Cursor for south-north resizing.
   */
  public static final Cursor SIZES = new Cursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.S_RESIZE_CURSOR));
  /**
   * Cursor for south-east resizing.
   */
  public static final Cursor SIZESE = new Cursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.SE_RESIZE_CURSOR));
  /**
   * Cursor for east-west resizing.
   */
  public static final Cursor SIZEE = new Cursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.E_RESIZE_CURSOR));
  /**
   * Cursor for north-east resizing.
   */
  public static final Cursor SIZENE = new Cursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.NE_RESIZE_CURSOR));
  /**
   * Cursor representing a 'cross hair'.
   */
  public static final Cursor CROSSHAIR = new Cursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.CROSSHAIR_CURSOR));
  /**
   * Cursor representing a hand.
   */
  public static final Cursor HAND = new Cursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.HAND_CURSOR));
  /**
   * Cursor representing 'movement'.
   */
  public static final Cursor MOVE = new Cursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.MOVE_CURSOR));
  /**
   * Cursor used for text editors.
   */
  public static final Cursor TEXT = new Cursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.TEXT_CURSOR));
  /**
   * Cursor indicating that a current process is running.
   */
  public static final Cursor WAIT = new Cursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
  /**
   * Cursor representing an downward arrow.
   */
  public static final Cursor ARROW_DN = createCustomCursor("cursor_arrow_down", 8, 14);
  /**
   * Cursor representing an arrow pointing to the right.
   */
  public static final Cursor ARROW_RIGHT = createCustomCursor("cursor_arrow_right", 14, 8);
  
  
  /**
   * Wrapped type.
   */
  private java.awt.Cursor cursor;
  
  
  /**
   * Constructor.
   *
   * @param cursor The instance to be wrapped.
   */
  public Cursor(java.awt.Cursor cursor){
    this.cursor = cursor;
  }
  
  /**
   * Fetches the wrapped implementation.
   *
   * @return Matching {@link Cursor} instance.
   */
  public java.awt.Cursor getImpl(){
    return cursor;
  }
  
  private static Robot robot;
  
  /**
   * Moves the mouse cursor to the specified location.
   *
   * @param x Horizontal location.
   * @param y Vertical location.
   */
  public static void moveCursor(int x, int y) {
    if (robot == null) {
      try {
        // The Robot is created on the first call and reused by every later call.
        robot = new Robot();
      }
      catch (AWTException e) {
        e.printStackTrace();
        return;
      }
    }
    // Robot.mouseMove takes screen coordinates, not coordinates relative to any window or figure.
    robot.mouseMove(x, y);
  }
  
  /**
   * Moves the mouse cursor to the specified location.
   *
   * @param loc Matching location.
   * @param ref Reference {@link Figure}.
   */
  public static void moveCursor(Point loc, Figure ref) {
    try {
      // The figure-relative point is first made absolute and then shifted by the shell origin to
      // get screen coordinates. Both steps change the caller's Point in place, so keep this order.
      ref.translateToAbsolute(loc);
      loc.translate(ref.getWindow().getShellLocation());
      moveCursor(loc.x, loc.y);
    }
    catch(Exception e){
      //consume exception/ignore it
    }
  }

  
  /**
   * Creates a custom cursor from an image identified by its name.
   * 
   * @param name of an image that represents the mouse cursor.
   * @param hotSpotX Horizontal position of the cursor (hot spot).
   * @param hotSpotY Vertical position of the cursor (hot spot).
   * 
   * @return Requested {@link Cursor} instance.
   */
  public static Cursor createCustomCursor(String name, int hotSpotX, int hotSpotY){
    // The hot spot is the pixel inside the image that counts as the pointer position. For example,
    // ARROW_DN uses (8, 14) and ARROW_RIGHT uses (14, 8).
    java.awt.Point hotSpot = new java.awt.Point(hotSpotX,hotSpotY);
    java.awt.Image img = ImageProvider.getImage(name).getImpl();
    return new Cursor(Toolkit.getDefaultToolkit().createCustomCursor(img, hotSpot, ""));
  }
}
