package app.common;

import java.lang.ref.WeakReference;

/**
 * Abstract subclass of <code>BytesHolder</code> providing caching behavior.
 *
 * <p>The bytes produced by <code>computeBytes()</code> are cached in a <code>WeakReference</code>
 * and computed again once they have been collected.
 *
 */
abstract class WeakCachedBytes extends BytesHolder {

  private static final WeakReference<byte[]> EMPTY_REF = new WeakReference<byte[]>(null);

  private WeakReference<byte[]> cachedBytes = EMPTY_REF;

  WeakCachedBytes(byte[] bytes) {
    super(bytes);
  }

  @Override
  final byte[] getBytes() {
    synchronized (this) {
      byte[] bytes = cachedBytes.get();
      if (bytes != null) {
        return bytes;
      }
      bytes = computeBytes();
      cachedBytes = new WeakReference<>(bytes);
      return bytes;
    }
  }

  protected abstract byte[] computeBytes();
}
