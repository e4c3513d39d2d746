/*
 * computeBytes clones on every call, so changing a returned array leaves the held one and the hash
 * code as they were.
 */
package app.common;

/**
 * Subclass of <code>WeakCachedBytes</code> whose computed bytes are a copy of the given array.
 */
final class SecondaryBytes extends WeakCachedBytes {

  private final byte[] bytes;

  SecondaryBytes(byte[] bytes) {
    super(bytes);
    this.bytes = bytes;
  }

  @Override
  protected byte[] computeBytes() {
    return bytes.clone();
  }
}
