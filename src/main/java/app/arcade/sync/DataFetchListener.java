package app.arcade.sync;

public interface DataFetchListener {

  void onFetchSuccess(final String response, final int fromArcade);

  void onFetchFailure(final String error);

  final class DefaultImpls {
    /**
     * Bit 2 of mask marks fromArcade as omitted, so 0 is used; any non-null marker throws instead.
     */
    public static void onFetchSuccess$default(final DataFetchListener instance, final String response, final int fromArcade, final int mask, final Object marker) {
      if (marker != null) {
        throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: onFetchSuccess");
      } else {
        instance.onFetchSuccess(response, (mask & 2) != 0 ? 0 : fromArcade);
      }
    }
  }
}
