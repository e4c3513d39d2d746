/*
 * A form for entering a new arcade, with fields for owner, street, postcode and city, a Gastro or
 * Spielhalle choice, and a Google map of the device position. On save, the typed address is
 * geocoded into coordinates and used to fill an Arcade. The app then navigates to the slot screen
 * and stores the Arcade in ArcadeRepository.newArcade. Location comes from two sources: the
 * last-known fix of the enabled LocationManager providers, and fused updates from a
 * GoogleApiClient built once location permission is granted. The current-position button combines
 * both, reverse-geocodes currentLocation into the address fields and moves the single marker.
 */
package de.jalneto.markterhebung.ui.fragments

import app.arcade.sync.AlertDialogs
import app.arcade.sync.ResultCallback
import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import app.arcade.Arcade
import app.arcade.ArcadeRepository
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationListener
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import de.jalneto.markterhebung.R
import app.ext.getFragmentColor
import java.util.Locale
import org.jetbrains.anko.indeterminateProgressDialog
import app.ui.RequestCallback
import app.ui.isAncestorVisible
import app.ui.isFragmentUsable
import app.ui.setupActionBar

/**
 * The fragment is its own map, connection and location callback, so it passes itself to
 * getMapAsync, the client builder and requestLocationUpdates.
 */
class NewArcadeFragment : Fragment(), RequestCallback, ResultCallback, OnMapReadyCallback,
    GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    lateinit var navController: NavController
    private var googleMap: GoogleMap? = null
    private var currentMarker: Marker? = null
    private lateinit var fusedLocationClient: FusedLocationProviderClient
    private var locationRequest: LocationRequest? = null
    private var locationManager: LocationManager? = null
    /**
     * Stays null until onViewCreated reads the GPS provider. Only updateCurrentLocation tests it,
     * and only for false.
     */
    private var gpsEnabled: Boolean? = null
    private var googleApiClient: GoogleApiClient? = null
    /**
     * Holds the newest fix, from onLocationChanged or findBestLastLocation. Because it is a
     * fragment field it outlives the view, so onMapReady can redraw the marker from it.
     */
    private var currentLocation: Location? = null
    /**
     * Geocoded position of the typed address. searchAddressFromLocation assigns it and also
     * returns it.
     */
    private var searchLocation: Location? = null
    /**
     * Matched in onRequestPermissionsResult to pick out the answer to this fragment's own location
     * request.
     */
    private var permissionRequestCode = 101
    /**
     * Passed to showConfirm in updateCurrentLocation and matched again in onResult.
     */
    private val gpsRequestCode = 100
    /**
     * Assigned only inside the save click handler, and read nowhere else.
     */
    private lateinit var progressDialog: Dialog
    private lateinit var alertDialog: AlertDialogs
    /**
     * Null until one of the two type tabs is tapped, and saving is refused while it is null. It
     * outlives the view, so onViewCreated can restyle the tabs from it.
     */
    private var isGastro: Boolean? = null
    /**
     * Read once from the "title" argument. Falls back to an empty string when there are no
     * arguments or no such key.
     */
    private val title: String by lazy {
        arguments?.getString("title") ?: ""
    }
    /**
     * Each access runs findViewById on requireView(), so these getters throw when the fragment has
     * no view.
     */
    private val txtGastro: TextView get() = requireView().findViewById(R.id.txtGastro)
    private val txtSpielhalle: TextView get() = requireView().findViewById(R.id.txtSpielhalle)
    private val btnSaveArcade: Button get() = requireView().findViewById(R.id.btnSaveArcade)
    private val btnCurrentPosition: Button get() = requireView().findViewById(R.id.btnCurrentPosition)
    private val ownerEditText: EditText get() = requireView().findViewById(R.id.ownerEditText)
    private val adressEditText: EditText get() = requireView().findViewById(R.id.adressEditText)
    private val postcodeEditText: EditText get() = requireView().findViewById(R.id.postcodeEditText)
    private val cityEditText: EditText get() = requireView().findViewById(R.id.cityEditText)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created before any view exists, so every later callback can show dialogs through it.
        alertDialog = AlertDialogs(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_new_arcade, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The client is built again when the view's map is ready again.
        googleApiClient?.let {
            LocationServices.FusedLocationApi.removeLocationUpdates(it, this)
            it.disconnect()
        }
        googleApiClient = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        navController = NavHostFragment.findNavController(this)

        // Restores the tab highlight when the view is rebuilt while the fragment still holds a
        // choice.
        isGastro?.let { isGastro ->
            if (isGastro) {
                selectGastro()
            } else {
                selectSpielhalle()
            }
        }

        // refresh calls initActionBar as well.
        if (isAncestorVisible()) initActionBar()

        locationManager = activity!!.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Save does not use this value; it reads the GPS provider again at click time.
        gpsEnabled = locationManager!!.isProviderEnabled(LocationManager.GPS_PROVIDER)
        val supportMapFragment = childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        // onResume asks for the map too, so onMapReady can run twice on first display.
        supportMapFragment.getMapAsync(this)
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(activity!!)

        txtGastro.setOnClickListener { isGastro = true; selectGastro() }
        txtSpielhalle.setOnClickListener { isGastro = false; selectSpielhalle() }
        btnSaveArcade.setOnClickListener {

            // Every return path below dismisses this dialog, whether it fails or succeeds.
            progressDialog = activity!!.indeterminateProgressDialog(resources.getString(R.string.progress_wait))

            progressDialog.setCancelable(false)

            val locationManager = activity!!.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            // When GPS is off, no field is checked and nothing is saved.
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

                // The fields are checked in order: owner, street, postcode, city. The first empty
                // one stops the save with its own message. Text made only of spaces is not empty
                // and passes.
                if (ownerEditText.text.isEmpty()) {
                    progressDialog.dismiss()
                    alertDialog.showMessage(activity!!, "Der Betreiber darf nicht leer sein", resources.getString(R.string.alert_title))
                    return@setOnClickListener
                }
                if (adressEditText.text.isEmpty()) {
                    progressDialog.dismiss()
                    alertDialog.showMessage(activity!!, "Die Strasse darf nicht leer sein", resources.getString(R.string.alert_title))
                    return@setOnClickListener
                }
                if (postcodeEditText.text.isEmpty()) {
                    progressDialog.dismiss()
                    alertDialog.showMessage(activity!!, "Die Postleitzahl darf nicht leer sein", resources.getString(R.string.alert_title))
                    return@setOnClickListener
                }
                if (cityEditText.text.isEmpty()) {
                    progressDialog.dismiss()
                    alertDialog.showMessage(activity!!, "Die Stadt darf nicht leer sein", resources.getString(R.string.alert_title))
                    return@setOnClickListener
                }

                val searchStreet = adressEditText.text.toString()
                val searchZip = postcodeEditText.text.toString()
                val searchCity = cityEditText.text.toString()
                // Parts are joined with single spaces, for example street "A", zip "1" and city
                // "B" give "A 1 B".
                val searchAddress = "$searchStreet $searchZip $searchCity"

                // Geocoder lookups block, so the click waits here while the progress dialog stays
                // up.
                searchLocation = searchAddressFromLocation(searchAddress)

                // Null covers both no match and any exception caught inside the lookup.
                if (searchLocation == null) {
                    progressDialog.dismiss()
                    alertDialog.showMessage(activity!!, "Bitte versuchen Sin es in Sekunden noch einmal.", resources.getString(R.string.alert_title))
                    return@setOnClickListener
                }

                val arcade = Arcade()
                arcade.title = ownerEditText.text.toString()
                arcade.address = adressEditText.text.toString()
                arcade.zip = postcodeEditText.text.toString()
                arcade.city = cityEditText.text.toString()

                // searchLocation was just checked for null, and nothing in between changes it.
                arcade.latitude = searchLocation!!.latitude
                arcade.longitude = searchLocation!!.longitude

                // The type is checked only after a successful geocode. A missing choice is
                // therefore reported after the address has already been resolved.
                if (isGastro != null) {
                    arcade.type = if (isGastro!!) "Gastro" else "Spielhalle"
                } else {
                    progressDialog.dismiss()
                    alertDialog.showMessage(activity!!, "Bitte Spielhalle oder Gastro auswählen", resources.getString(R.string.alert_title))
                    return@setOnClickListener
                }

                progressDialog.dismiss()

                // Tells the slot screen that it was reached from this new-arcade form.
                val bundle = bundleOf("isNewArcade" to true)
                navController.navigate(R.id.action_newArcadeFragment_to_slotFragment, bundle)
                // This is stored after navigate is called. refresh resets it to an empty
                // Arcade when this screen is shown again.
                ArcadeRepository.newArcade = arcade

            } else {
                alertDialog.showMessage(activity!!, "Sie müssen der App erlauben Ihren Standort zu erfassen", resources.getString(R.string.alert_title))
                progressDialog.dismiss()
            }
        }
    }

    /**
     * Fills the Gastro tab with buttonColor and black text. Spielhalle gets a transparent fill, a
     * 2-pixel buttonColor outline and buttonColor text. Fresh drawables are built on each call, so
     * the two tabs never share one.
     */
    private fun selectGastro() {

        val filledBackground = GradientDrawable()
        filledBackground.shape = GradientDrawable.RECTANGLE
        filledBackground.setColor(getFragmentColor(R.color.buttonColor))

        val outlineBackground = GradientDrawable()
        outlineBackground.shape = GradientDrawable.RECTANGLE
        outlineBackground.setColor(Color.TRANSPARENT)
        outlineBackground.setStroke(2, getFragmentColor(R.color.buttonColor))

        txtGastro.setTextColor(getFragmentColor(R.color.black))
        txtSpielhalle.setTextColor(getFragmentColor(R.color.buttonColor))

        txtGastro.background = filledBackground
        txtSpielhalle.background = outlineBackground
    }

    /**
     * Mirror of selectGastro, with the filled and outlined roles swapped between the tabs.
     */
    private fun selectSpielhalle() {

        val filledBackground = GradientDrawable()
        filledBackground.shape = GradientDrawable.RECTANGLE
        filledBackground.setColor(getFragmentColor(R.color.buttonColor))

        val outlineBackground = GradientDrawable()
        outlineBackground.shape = GradientDrawable.RECTANGLE
        outlineBackground.setColor(Color.TRANSPARENT)
        outlineBackground.setStroke(2, getFragmentColor(R.color.buttonColor))

        txtGastro.setTextColor(getFragmentColor(R.color.buttonColor))
        txtSpielhalle.setTextColor(getFragmentColor(R.color.black))

        txtGastro.background = outlineBackground
        txtSpielhalle.background = filledBackground

    }

    /**
     * Handles only permissionRequestCode. An empty result array, as when the request is cancelled,
     * counts as denied and shows the toast. A grant builds the client only when none exists yet.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == permissionRequestCode) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if(ActivityCompat.checkSelfPermission(
                        activity!!,
                        Manifest.permission.ACCESS_FINE_LOCATION
                    ) == PackageManager.PERMISSION_GRANTED && googleApiClient == null) {
                    createGoogleApiClient()
                }
            } else {
                Toast.makeText(activity, resources.getString(R.string.toast_permission_denied), Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Asking for the map on every resume makes onMapReady check the permission again, for example
     * after the user returns from settings.
     */
    override fun onResume() {
        super.onResume()

        val supportMapFragment = childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        supportMapFragment.getMapAsync(this)
    }

    @SuppressLint("MissingPermission")
    override fun onConnected(bundle: Bundle?) {
        Log.d("googleMap", "connection onConnected")

        // Asks for a fix every 1000 ms at balanced power. onLocationChanged removes the updates
        // after the first delivered location.
        locationRequest = LocationRequest()
        locationRequest!!.setInterval(1000)
        locationRequest!!.setFastestInterval(1000)
        locationRequest!!.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)

        // Request location updates
        if(ActivityCompat.checkSelfPermission(activity!!, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED){
            // Skips the request when the client is not connected by the time this callback runs.
            if(googleApiClient!!.isConnected) {
                LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this)
            }
        }
    }

    /**
     * Both failure callbacks only log. Nothing retries or rebuilds the client.
     */
    override fun onConnectionSuspended(cause: Int) {
        Log.e("googleMap", "connection Suspended");
    }

    override fun onConnectionFailed(connectionResult: ConnectionResult) {
        Log.e("googleMap", "connection Failed")
    }

    /**
     * On M and above without permission, it only asks for permission and builds no client. Below M
     * it never asks at runtime. The button listener and the marker redraw run in both branches.
     */
    @SuppressLint("MissingPermission")
    override fun onMapReady(map: GoogleMap?) {
        googleMap = map
        googleMap!!.mapType = GoogleMap.MAP_TYPE_NORMAL

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
            && ActivityCompat.checkSelfPermission(activity!!, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestLocationPermission()
        } else {
            // One client for the view: onMapReady runs again on every resume.
            if (googleApiClient == null) createGoogleApiClient()
            googleMap!!.mapType = GoogleMap.MAP_TYPE_NORMAL
            googleMap!!.uiSettings.setCompassEnabled(false)
            googleMap!!.uiSettings.setMapToolbarEnabled(false)
        }

        btnCurrentPosition.setOnClickListener {
            Log.d("currentAddress", "onClick Map Ready")

            requestCurrentLocation()
        }

        // Redraws the last known position on a map that has just been rebuilt.
        currentLocation?.let { it -> updateMapMarker(it) }
    }

    @SuppressLint("MissingPermission")
    override fun onLocationChanged(location: Location) {
        if (isFragmentUsable()) {
            android.util.Log.d("googleMap", location.toString())
            currentLocation = location

            updateMapMarker(location)

            googleApiClient?.let {
                if (googleApiClient!!.isConnected) {
                    // Removing updates after the first fix turns each requestLocationUpdates into
                    // a single fix.
                    LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this)
                }
            }
        }
    }

    /**
     * Does nothing while the map is null. Removing the old marker first keeps at most one marker
     * on the map. The camera jumps to zoom 15 without animation.
     */
    private fun updateMapMarker(location: Location) {

        if(googleMap != null) {

            if (currentMarker != null) {
                currentMarker!!.remove()
            }

            val userLocation = LatLng(location.latitude, location.longitude)

            val options = MarkerOptions().apply {
                position(userLocation)
                title("Current Position")
            }

            currentMarker = googleMap!!.addMarker(options)

            val cameraUpdate = CameraUpdateFactory.newLatLngZoom(userLocation, 15f)
            googleMap!!.moveCamera(cameraUpdate)
        }
    }

    /**
     * Synchronized on the fragment instance. Each call replaces googleApiClient with a newly
     * connected client, so callers build one only where there is none.
     */
    @Synchronized
    private fun createGoogleApiClient() {
        // connect() returns at once. onConnected or onConnectionFailed reports the outcome later.
        googleApiClient = GoogleApiClient.Builder(activity!!)
            .addConnectionCallbacks(this)
            .addOnConnectionFailedListener(this)
            .addApi(LocationServices.API)
            .build()

        googleApiClient!!.connect()
    }

    /**
     * Does nothing when permission is already granted. The rationale dialog has only a positive
     * button, so closing it any other way sends no request.
     */
    private fun requestLocationPermission() {
        if (ContextCompat.checkSelfPermission(activity!!, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity!!, Manifest.permission.ACCESS_FINE_LOCATION)) {
                // Show an explanation to the user and request permission

                AlertDialog.Builder(activity)
                    .setTitle(resources.getString(R.string.alert_permission_title))
                    .setMessage(resources.getString(R.string.alert_permission_needed))
                    .setPositiveButton(resources.getString(R.string.alert_accept)) { dialog, which ->
                        // Request location permission; the fragment asks, so that the answer
                        // reaches its onRequestPermissionsResult.
                        requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), permissionRequestCode)
                    }
                    .create()
                    .show()

            } else {
                // Requested through the fragment, so the result reaches this fragment's
                // onRequestPermissionsResult.
                requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), permissionRequestCode)
            }
        }
    }

    private fun initActionBar() {
        setupActionBar(title, false, true, navController)
    }

    /**
     * Rebuilds the action bar and re-reads the last-known location. It also replaces
     * ArcadeRepository.newArcade with a blank Arcade, dropping any arcade stored by an earlier
     * save.
     */
    override fun refresh() {
        initActionBar()
        updateCurrentLocation()
        val arcade = Arcade()
        ArcadeRepository.newArcade = arcade
    }

    /**
     * Any other request code, and a negative answer, are ignored. A positive answer opens the
     * system location settings.
     */
    override fun onResult(requestCode: Int, success: Boolean, editText: String) {
        if (requestCode == gpsRequestCode) {
            if (success) {
                val callGPSSettings = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                startActivity(callGPSSettings)
            }
        }
    }

    /**
     * Re-reads GPS state each call. When GPS is off it only asks to open the settings and leaves
     * currentLocation alone. When GPS is on, a null best fix also keeps the previous
     * currentLocation.
     */
    private fun updateCurrentLocation() {
        locationManager = activity!!.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        gpsEnabled = locationManager!!.isProviderEnabled(LocationManager.GPS_PROVIDER)

        if (gpsEnabled == false) {
            alertDialog.showConfirm(activity!!, resources.getString(R.string.alert_permission_text), resources.getString(R.string.alert_permission_title), gpsRequestCode)
        } else {
            val location = findBestLastLocation()
            if (location != null) {
                currentLocation = location
            }
            android.util.Log.d("googleMap", "userLocation: $currentLocation")
        }
    }

    private fun searchAddressFromLocation(address: String): Location?{
        val geocoder = Geocoder(activity, Locale.getDefault())
        var searchLocation: Location? = null

        try {
            // Asks for up to 3 matches but uses only the first one. A null list throws at !!, and
            // the catch below turns that into a null result.
            val addresses = geocoder.getFromLocationName(address, 3)
            if (addresses!!.size != 0) {
                val match = addresses[0]
                // "searchAddress" is only the provider label of this synthetic Location; only
                // latitude and longitude are set.
                searchLocation = Location("searchAddress").apply {
                    latitude = match.latitude
                    longitude = match.longitude
                }
                this.searchLocation = searchLocation
            }
        } catch (ex: Exception) {
            Log.d("search", ex.toString())
        }

        return searchLocation
    }

    @SuppressLint("SetTextI18n")
    private fun updateAddressFromLocation() {
        // Update the address fields based on the current location
        val geocoder = Geocoder(activity, Locale.getDefault())
        // The only caller runs this inside currentLocation?.let, so currentLocation is non-null
        // here.
        // A failed lookup (no network or no geocoder service) counts as no address found.
        val addresses = try {
            geocoder.getFromLocation(currentLocation!!.latitude, currentLocation!!.longitude, 1)
        } catch (ex: Exception) {
            Log.d("currentAddress", ex.toString())
            null
        }

        // A null list (failed lookup) and an empty list both show this toast and leave the fields
        // as they are.
        if (addresses.isNullOrEmpty()) {
            Toast.makeText(activity!!, "No address found for the location", Toast.LENGTH_SHORT).show()
        } else {

            // Any of these Address parts can be null. For example, thoroughfare "Main" and
            // featureName "5" fill the street field with "Main 5".
            val city: String? = addresses!![0].locality
            val zip = addresses[0].postalCode
            val street = addresses[0].thoroughfare
            val housenumber = addresses[0].featureName

            Log.d("currentAddress", "$street $housenumber" )

            adressEditText.setText("$street $housenumber")
            postcodeEditText.setText(zip)
            cityEditText.setText(city)
        }
    }

    /**
     * Considers only enabled providers and keeps the fix with the smallest accuracy radius. For
     * example, gps at 20 m beats network at 500 m. Without fine location permission no provider is
     * read and it returns null. locationManager must already be set, which onViewCreated and
     * updateCurrentLocation do.
     */
    private fun findBestLastLocation(): Location? {

        // Get the most accurate last known location of the device, which may be null in rare cases when a location is not available.

        val mLocationManager = locationManager
        var bestLocation: Location? = null

        val providers = mLocationManager!!.getProviders(true)

        for (provider in providers) {
            if (ActivityCompat.checkSelfPermission(activity!!, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED){
                val location = mLocationManager.getLastKnownLocation(provider)

                if (location == null) {
                    continue
                }
                // A provider with no cached fix is skipped, so the result is null only when every
                // provider lacks a fix.
                if (bestLocation == null || location.accuracy < bestLocation.accuracy) {
                    bestLocation = location
                }
            }
        }

        android.util.Log.d("googleMap", "bestLocation $bestLocation")

        return bestLocation
    }

    /**
     * First refreshes currentLocation from last-known fixes, then requests a fused update. That
     * update arrives later in onLocationChanged, so the address and marker below use the fix
     * available right now.
     */
    private fun requestCurrentLocation() {
        Log.d("currentAddress", "onClick")
        updateCurrentLocation()
        // Request the current location
        if (ActivityCompat.checkSelfPermission(activity!!, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // locationRequest stays null until onConnected has run at least once, so a press before
            // the first connect requests no updates and only uses the last-known fix.
            if (googleApiClient?.isConnected == true && locationRequest != null) {
                LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this)
            }
            currentLocation?.let {
                Log.d("currentAddress", it.toString())
                updateAddressFromLocation()
                // currentLocation is still non-null here, because nothing between the let check
                // and this line reassigns it.
                updateMapMarker(currentLocation!!)
            }
        }
    }
}
