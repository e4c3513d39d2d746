package app.common;

import java.util.Arrays;

/**
 * Subclass of <code>BytesHolder</code> that passes the first 25 bytes to the superclass and
 * returns the full array.
 */
final class FixedLengthBytes extends BytesHolder {

  private final byte[] bytes;

  FixedLengthBytes(byte[] bytes) {
    super(Arrays.copyOfRange(bytes, 0, 25));
    this.bytes = bytes;
  }

  @Override
  final byte[] getBytes() {
    return bytes;
  }
}
