/*
 * getBytes returns the constructor's array itself, not a copy, so a caller changing it changes the
 * holder's bytes and its hash code.
 */
package app.common;

/**
 * Subclass of <code>BytesHolder</code> that is identified by its whole array and returns it.
 */
final class PrimaryBytes extends BytesHolder {

  private final byte[] bytes;

  PrimaryBytes(byte[] bytes) {
    super(bytes);
    this.bytes = bytes;
  }

  @Override
  final byte[] getBytes() {
    return bytes;
  }
}
