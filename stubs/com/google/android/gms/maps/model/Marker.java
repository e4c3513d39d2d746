// Stand-in for Google Play services maps: a marker kept in its map's marker list.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final MarkerOptions options;
    private final List<Marker> markers;
    private Object tag;

    /** Made by GoogleMap.addMarker; markers is the map's list that remove() takes it out of. */
    public Marker(MarkerOptions options, List<Marker> markers) {
        this.options = options;
        this.markers = markers;
    }

    public void remove() { markers.remove(this); }
    public Object getTag() { return tag; }
    public void setTag(Object value) { tag = value; }
}
