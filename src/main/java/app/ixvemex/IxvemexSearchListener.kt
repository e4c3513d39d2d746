/*
 * latLng may be null; PlaceSuggestionAdapter sends an empty address when the place has none.
 */
package app.ixvemex

import com.google.android.gms.maps.model.LatLng

/**
 * Receives the place picked from the search suggestions: its position and its address text.
 */
interface IxvemexSearchListener {
    fun onPlaceSelected(latLng: LatLng?, address: String)
}
