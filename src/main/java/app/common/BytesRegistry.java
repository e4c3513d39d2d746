package app.common;

/**
 * Holds a fixed list of <code>BytesHolder</code>s.
 */
final class BytesRegistry {
  static final BytesHolder[] SOURCES = new BytesHolder[] {
      new PrimaryBytes(BytesHolder.toBytes("")),
      new SecondaryBytes(BytesHolder.toBytes(""))
  };
}
