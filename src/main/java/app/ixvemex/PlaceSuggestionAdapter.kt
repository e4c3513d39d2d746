/*
 * The adapter shows a fixed list: the item count is the list size, and each row shows a
 * prediction's primary and secondary text. Tapping a row starts an asynchronous fetch by place id,
 * and only a successful fetch reaches the search listener, so a tap gives no immediate result.
 */
package app.ixvemex

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.libraries.places.api.model.AutocompletePrediction
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.api.net.FetchPlaceRequest
import com.google.android.libraries.places.api.net.PlacesClient
import de.jalneto.markterhebung.R

/**
 * Lists the place suggestions of a search. A tapped row fetches the place's position and address
 * and hands both to the listener; a failed fetch is only logged.
 */
class PlaceSuggestionAdapter(
    private val listener: IxvemexSearchListener,
    private val predictions: List<AutocompletePrediction>,
    private val placesClient: PlacesClient
) : RecyclerView.Adapter<PlaceSuggestionAdapter.SuggestionViewHolder>() {

    override fun getItemCount() = predictions.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SuggestionViewHolder {
        val row = LayoutInflater.from(parent.context).inflate(R.layout.row_place_suggestion, parent, false)
        return SuggestionViewHolder(row)
    }

    override fun onBindViewHolder(holder: SuggestionViewHolder, position: Int) {
        val prediction = predictions[position]
        // Passing null as the style gives the texts without highlighted spans.
        holder.view.findViewById<TextView>(R.id.placePrimaryText).text = prediction.getPrimaryText(null)
        holder.view.findViewById<TextView>(R.id.placeSecondaryText).text = prediction.getSecondaryText(null)
        // Set again on every bind, so a recycled row always fetches the prediction it now shows.
        holder.view.setOnClickListener { onPredictionClick(prediction) }
    }

    private fun onPredictionClick(prediction: AutocompletePrediction) {
        // Only position and address are requested; any other Place field read from the response
        // would be null.
        val request = FetchPlaceRequest.newInstance(prediction.placeId, listOf(Place.Field.LAT_LNG, Place.Field.ADDRESS))
        placesClient.fetchPlace(request)
            .addOnSuccessListener { response ->
                listener.onPlaceSelected(response.place.latLng, response.place.address ?: "")
            }
            .addOnFailureListener { exception -> Log.e("PlaceTest", "Place not fetched: $exception") }
    }

    class SuggestionViewHolder(val view: View) : RecyclerView.ViewHolder(view)
}
