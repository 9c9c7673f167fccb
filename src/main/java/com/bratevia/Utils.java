/*
 * Display type constants and a formatter for RGB hex colour strings.
 */
package com.bratevia;

public class Utils {
  public static final int DISPLAYTYPE_NOTES     = 0;
  public static final int DISPLAYTYPE_FINGERS   = 1;
  public static final int DISPLAYTYPE_INTERVALS = 2;

  /**
   * Masks off alpha and zero-pads to six digits: 0xFF336699 gives "#336699", and 0x0A gives
   * "#00000A".
   */
  public static String hexColor(int c) {
    return String.format("#%06X", (0xFFFFFF & c));
  }
}
