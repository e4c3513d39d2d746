/*
 * Because isSearch defaults to false, a caller that passes only a location reports an ordinary
 * location change; the location itself may be null.
 */
package app.ixvemex

import android.location.Location
import android.view.View
import app.arcade.Arcade

/**
 * Receives the arcade list's events: a new reference location (isSearch for a searched place),
 * a tapped row and a changed search text.
 */
interface IxvemexDelegate {
    fun onLocationChanged(location: Location?, isSearch: Boolean = false)
    fun onArcadeClick(v: View, arcade: Arcade)
    fun onQueryChanged(query: String)
}
