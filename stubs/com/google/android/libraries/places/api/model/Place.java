// Stand-in for the Google Places SDK: a place's requested fields (position, address).
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

public final class Place {
    private final LatLng latLng;
    private final String address;

    public Place(LatLng latLng, String address) {
        this.latLng = latLng;
        this.address = address;
    }

    public LatLng getLatLng() { return latLng; }
    public String getAddress() { return address; }

    public enum Field { ADDRESS, LAT_LNG }
}
