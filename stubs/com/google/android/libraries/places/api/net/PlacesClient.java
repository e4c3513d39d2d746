// Stand-in for the Google Places SDK: place search handed on to android.location.Geocoder.
package com.google.android.libraries.places.api.net;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PlacesClient {
    private final Geocoder geocoder;
    // Places of the geocoder results by the id given to their predictions, for fetchPlace.
    private final Map<String, Place> found = new ConcurrentHashMap<>();

    public PlacesClient(Context context) {
        this.geocoder = new Geocoder(context);
    }

    /** Up to 5 geocoder matches in the request's country (the listener form of the geocoder from API 33). */
    @SuppressWarnings("deprecation")
    public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request) {
        TaskCompletionSource<FindAutocompletePredictionsResponse> result = new TaskCompletionSource<>();
        if (Build.VERSION.SDK_INT >= 33) {
            // The Places service is never asked: results come from the device Geocoder, at most 5,
            // and predict filters by country afterwards, so fewer than 5 may remain.
            geocoder.getFromLocationName(request.getQuery(), 5, new Geocoder.GeocodeListener() {
                @Override
                public void onGeocode(List<Address> addresses) {
                    result.setResult(predict(request, addresses));
                }

                @Override
                public void onError(String message) {
                    result.setException(new ApiException(new Status(CommonStatusCodes.NETWORK_ERROR, message)));
                }
            });
        } else {
            try {
                // Before API 33 the geocoder call blocks the calling thread, while the real client
                // never blocks and completes its Task later.
                result.setResult(predict(request, geocoder.getFromLocationName(request.getQuery(), 5)));
            } catch (IOException e) {
                result.setException(new ApiException(new Status(CommonStatusCodes.NETWORK_ERROR, e.getMessage())));
            }
        }
        return result.getTask();
    }

    /** The position and address of a place found by an earlier search. */
    public Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request) {
        // An id is known only if an earlier search by this client produced it, while the real
        // service resolves any place id.
        Place place = found.get(request.getPlaceId());
        if (place == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.ERROR, "Unknown place id " + request.getPlaceId())));
        }
        List<Place.Field> fields = request.getPlaceFields();
        return Tasks.forResult(new FetchPlaceResponse(new Place(fields.contains(Place.Field.LAT_LNG) ? place.getLatLng() : null,
                fields.contains(Place.Field.ADDRESS) ? place.getAddress() : null)));
    }

    /** An address's text up to its first comma is the primary text, the rest the secondary. */
    private FindAutocompletePredictionsResponse predict(FindAutocompletePredictionsRequest request, List<Address> addresses) {
        List<AutocompletePrediction> predictions = new ArrayList<>();
        String country = request.getCountry();
        for (Address address : addresses) {
            if (!address.hasLatitude() || !address.hasLongitude()
                    || country != null && address.getCountryCode() != null && !country.equalsIgnoreCase(address.getCountryCode())) continue;
            String id = address.getLatitude() + "," + address.getLongitude();
            String text = describe(address, request.getQuery());
            found.put(id, new Place(new LatLng(address.getLatitude(), address.getLongitude()), text));
            int comma = text.indexOf(", ");
            predictions.add(new AutocompletePrediction(id, comma < 0 ? text : text.substring(0, comma),
                    comma < 0 ? "" : text.substring(comma + 2), request.getQuery()));
        }
        return new FindAutocompletePredictionsResponse(predictions);
    }

    private static String describe(Address address, String fallback) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            if (text.length() > 0) text.append(", ");
            text.append(address.getAddressLine(i));
        }
        if (text.length() == 0) text.append(address.getFeatureName() != null ? address.getFeatureName() : fallback);
        return text.toString();
    }
}
