// Stand-in for Google Play services maps: keeps markers, camera, settings and listeners; draws nothing.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 0f);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private OnCameraMoveListener onCameraMoveListener;
    private OnCameraMoveCanceledListener onCameraMoveCanceledListener;
    private OnCameraMoveStartedListener onCameraMoveStartedListener;
    private OnCameraIdleListener onCameraIdleListener;
    private OnMyLocationButtonClickListener onMyLocationButtonClickListener;
    private OnMarkerClickListener onMarkerClickListener;

    GoogleMap() {
    }

    public final Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers);
        markers.add(marker);
        return marker;
    }

    public final void clear() {
        markers.clear();
    }

    /** Moves the camera at once, then reports it idle on the main looper as a finished move does. */
    public final void moveCamera(CameraUpdate update) {
        cameraPosition = new CameraPosition(update.target, update.zoom);
        mainHandler.post(() -> {
            if (onCameraIdleListener != null) onCameraIdleListener.onCameraIdle();
        });
    }

    public final CameraPosition getCameraPosition() { return cameraPosition; }
    public final int getMapType() { return mapType; }
    public final void setMapType(int type) { mapType = type; }
    public final boolean isMyLocationEnabled() { return myLocationEnabled; }
    /**
     * This only stores the flag, while the real map throws SecurityException when location
     * permission is missing.
     */
    public final void setMyLocationEnabled(boolean enabled) { myLocationEnabled = enabled; }
    public final UiSettings getUiSettings() { return uiSettings; }

    /**
     * Of these listeners only the idle one is ever called, from moveCamera, while the real map
     * also calls the others on camera moves, gestures and taps.
     */
    public final void setOnCameraMoveListener(OnCameraMoveListener listener) { onCameraMoveListener = listener; }
    public final void setOnCameraMoveCanceledListener(OnCameraMoveCanceledListener listener) { onCameraMoveCanceledListener = listener; }
    public final void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) { onCameraMoveStartedListener = listener; }
    public final void setOnCameraIdleListener(OnCameraIdleListener listener) { onCameraIdleListener = listener; }
    public final void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) { onMyLocationButtonClickListener = listener; }
    public final void setOnMarkerClickListener(OnMarkerClickListener listener) { onMarkerClickListener = listener; }

    public interface OnCameraMoveListener { void onCameraMove(); }
    public interface OnCameraMoveCanceledListener { void onCameraMoveCanceled(); }
    public interface OnCameraMoveStartedListener { void onCameraMoveStarted(int reason); }
    public interface OnCameraIdleListener { void onCameraIdle(); }
    public interface OnMyLocationButtonClickListener { boolean onMyLocationButtonClick(); }
    public interface OnMarkerClickListener { boolean onMarkerClick(Marker marker); }
}
