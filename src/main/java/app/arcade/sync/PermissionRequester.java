/*
 * Asks at runtime, through the Dexter library, for the external-storage write and camera
 * permissions, and passes the outcome to the PermissionListener2 given at construction.
 * requestPermissions starts the check. Dexter then calls the anonymous listener, which reduces the
 * report to one all-granted flag and hands it to onPermissionResult, which forwards it to the
 * delegate. Request errors go to showError instead, so the delegate hears nothing on that path.
 */
package app.arcade.sync;

import android.app.Activity;
import android.app.Application;
import android.widget.Toast;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import de.jalneto.markterhebung.App;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class PermissionRequester implements PermissionListener2 {

  private final PermissionListener2 delegate;

  public PermissionRequester(final PermissionListener2 delegate) {
    Intrinsics.checkNotNullParameter(delegate, "delegate");
    this.delegate = delegate;
  }


  /**
   * Shows the Dexter error as a short toast on the application context. App's application must
   * already be set, or checkNotNull throws.
   */
  private static final void showError(final DexterError error) {

    final Application app = App.companion.getApp();
    Intrinsics.checkNotNull(app);

    Intrinsics.checkNotNullExpressionValue(error, "error");
    final CharSequence text = "Error occurred! " + error;
    Toast.makeText(app.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
  }

  public final void requestPermissions(final Activity activity) {
    Intrinsics.checkNotNullParameter(activity, "activity");

    // onSameThread makes Dexter call back on the thread that called requestPermissions, instead of
    // Dexter's own thread.
    Dexter.withActivity(activity)
            .withPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA")
            .withListener(new MultiplePermissionsListener() {

              @Override
              public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken permissionToken) {
                Intrinsics.checkNotNull(permissionToken);
                permissionToken.continuePermissionRequest();
              }

              @Override
              public void onPermissionsChecked(MultiplePermissionsReport multiplePermissionsReport) {
                Intrinsics.checkNotNull(multiplePermissionsReport);
                final boolean allGranted = multiplePermissionsReport.areAllPermissionsGranted();

                // The listener hears true only for a full grant, and false for a partial or denied one.
                PermissionRequester.this.onPermissionResult(allGranted);

                multiplePermissionsReport.isAnyPermissionPermanentlyDenied();
              }
            })
            .withErrorListener(error -> {
              showError(error);
            })
            .onSameThread()
            .check();
  }

  @Override
  public void onPermissionResult(final boolean isGranted) {
    // Every outcome reaches the delegate through this method, which passes the flag on unchanged.
    delegate.onPermissionResult(isGranted);
  }
}
