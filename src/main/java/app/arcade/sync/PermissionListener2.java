/*
 * A single-method callback that receives one boolean result of a permission check.
 */
package app.arcade.sync;

public interface PermissionListener2 {

  void onPermissionResult(boolean isGranted);

}
