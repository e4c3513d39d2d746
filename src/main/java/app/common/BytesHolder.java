/*
 * Subclasses supply getBytes. The hash code comes only from the array given to the constructor and
 * is computed again on each call, so it follows later changes to that array.
 */
package app.common;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Holds a byte array. The bytes given to the constructor identify the holder (its hash code);
 * getBytes gives back the full array.
 */
abstract class BytesHolder {

  private final byte[] key;

  BytesHolder(byte[] key) {
    this.key = key;
  }

  abstract byte[] getBytes();

  /**
   * One byte per char, as ISO-8859-1.
   */
  static byte[] toBytes(String value) {
    return value.getBytes(StandardCharsets.ISO_8859_1);
  }

  @Override
  public int hashCode() {
    return Arrays.hashCode(key);
  }
}
