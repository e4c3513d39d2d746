package app.arcade.sync;

/**
 * Receives the result of a dialog button, keyed by the caller's requestCode.
 */
public interface ResultCallback {

  void onResult(final int requestCode, final boolean status, final String editText);

}
