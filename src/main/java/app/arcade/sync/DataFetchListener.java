package app.arcade.sync;

public interface DataFetchListener {

  void onFetchSuccess(final String response, final int fromArcade);

  void onFetchFailure(final String error);

  final class DefaultImpls {
    /**
     * Bit 2 of i2 marks fromArcade as omitted, so 0 is used; any non-null obj throws instead.
     */
    public static void onFetchSuccess$default(final DataFetchListener instance, final String str, final int fromArcade, final int i2, final Object obj) {
      if (obj != null) {
        throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: onFetchSuccess");
      } else {
        instance.onFetchSuccess(str, (i2 & 2) != 0 ? 0 : fromArcade);
      }
    }
  }
}
