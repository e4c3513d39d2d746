// Stand-in for Google Play services maps: what a new marker looks like and where it goes.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    private LatLng position;
    private String title;
    private boolean visible = true;
    private BitmapDescriptor icon;

    /**
     * Null is taken here, while Play services throws IllegalArgumentException because a marker
     * needs a position.
     */
    public MarkerOptions position(LatLng latLng) { position = latLng; return this; }
    public MarkerOptions title(String text) { title = text; return this; }
    public MarkerOptions visible(boolean isVisible) { visible = isVisible; return this; }
    public MarkerOptions icon(BitmapDescriptor descriptor) { icon = descriptor; return this; }

    public LatLng getPosition() { return position; }
    public String getTitle() { return title; }
    public boolean isVisible() { return visible; }
    public BitmapDescriptor getIcon() { return icon; }
}
