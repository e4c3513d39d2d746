/*
 * Declares two fixed constants, SIMPLE_TEXT and STICKY, with no further state.
 */
package app.arcade.sync;

public enum MessageStyle {
  SIMPLE_TEXT,
  STICKY
}
