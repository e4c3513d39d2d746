package de.jalneto.markterhebung.ui.fragments.ixvemex

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.style.StyleSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.arcade.Arcade
import app.arcade.ArcadeRepository
import app.arcade.sync.AlertDialogs
import app.arcade.sync.DataFetchListener
import app.arcade.sync.DataRequester
import app.arcade.sync.ResultCallback
import app.ixvemex.AmusementArcadeAdapter
import app.ixvemex.IxvemexDelegate
import app.ixvemex.IxvemexSearchListener
import app.ixvemex.PlaceSuggestionAdapter
import app.ui.RequestCallback
import app.ui.isAncestorVisible
import app.ui.isFragmentUsable
import app.ui.setupActionBar
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse
import com.google.android.libraries.places.api.net.PlacesClient
import com.karumi.dexter.Dexter
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.PermissionListener
import de.jalneto.markterhebung.App
import de.jalneto.markterhebung.R
import app.arcade.sync.PrefsStore
import org.json.JSONException
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class IxvemexFragment : Fragment(), RequestCallback, IxvemexDelegate, DataFetchListener, ResultCallback,
        OnMapReadyCallback, IxvemexSearchListener {

    private val fetchIxvemexTag = IxvemexFragment::class.java.simpleName
    /**
     * Request codes tell onResult which dialog a result belongs to.
     */
    private val locationRequestCode = 100
    private val filterRequestCode = 1

    private lateinit var webService : DataRequester
    private lateinit var alertDialog : AlertDialogs
    private var layoutManager : LinearLayoutManager? = null
    private var adapter : AmusementArcadeAdapter? = null
    private var googleMap : GoogleMap? = null
    private lateinit var navController : NavController
    private var locationManager : LocationManager? = null
    private var gpsEnabled : Boolean? = null
    private var dataLoaded = false
    private var currentLatLng : LatLng? = null
    private lateinit var fusedLocationClient : FusedLocationProviderClient
    private lateinit var placesClient : PlacesClient
    /**
     * The title is read once from the arguments and is empty if none was given.
     */
    private val title: String by lazy { arguments?.getString("title") ?: "" }

    companion object {
        /**
         * These fields live in the companion object and are shared by every instance of the
         * fragment. A recreated fragment therefore shows the previous list at once in
         * onViewCreated.
         */
        var ixvemex: List<Arcade> = emptyList()
        private var cameraLocation : Location? = null
        var lastLocation : Location? = null
        var searchQuery = ""
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_ixvemex, container, false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Initialisiere den AlertDialogs
        alertDialog = AlertDialogs(this)

        // Initialisiere WebDienst

        webService = DataRequester(this)
        dataLoaded = false
        // searchQuery is shared, so it is reset here to keep a search from an earlier instance
        // from adding a search marker.
        searchQuery = ""
        checkGpsEnabled()

        // Versuche Zugriff auf den Standort
        requestLocationPermission()

        // Places may only be initialised once per process, and the client below depends on it.
        if(!Places.isInitialized()){
            Places.initialize(activity!!.applicationContext, getString(R.string.google_maps_key))
        }
        placesClient = Places.createClient(activity!!.applicationContext)

    }

    override fun onStop() {
        super.onStop()
        // Fetches still pending with this tag are cancelled so they do not complete after the
        // fragment stops. onFetchSuccess also checks isFragmentUsable for responses that still
        // arrive.
        App.companion.app?.cancelAll(fetchIxvemexTag)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        navController = findNavController()

        if (isAncestorVisible()){
            refresh()
        }

        // The loader stays visible until onFetchSuccess or onFetchFailure sets dataLoaded.
        if (!dataLoaded){
            requireView().findViewById<ConstraintLayout>(R.id.llLoader).visibility = View.VISIBLE
        }

        locationManager = activity!!.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        gpsEnabled = locationManager!!.isProviderEnabled(LocationManager.GPS_PROVIDER)

        // create an instance of the supportMapFragment class and get notified when the map is ready to be used
        val mapFragment = childFragmentManager.findFragmentById(R.id.mapView) as SupportMapFragment
        mapFragment.getMapAsync(this)

        fusedLocationClient = LocationServices.getFusedLocationProviderClient(activity!!)

        // Initialize RecyclerView into fragment and add options to the RecyclerView
        layoutManager = LinearLayoutManager(activity!!.applicationContext)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager

        // Initialise the RecyclerView's performance properties
        requireView().findViewById<RecyclerView>(R.id.recyclerView).setHasFixedSize(false)

        // Initiate AdapterView
        adapter = AmusementArcadeAdapter(this, ixvemex)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        // Initiate the SwipeRefreshLayout
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener { // Refresh Contents
            // Pulling to refresh only clears the indicator; new data is fetched when the camera
            // comes to rest.
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        }

        requireView().findViewById<RecyclerView>(R.id.placesRecyclerView).layoutManager = LinearLayoutManager(App.companion.app!!, LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.placesRecyclerView).setHasFixedSize(false)
    }

    override fun refresh() {
        navController = findNavController()
        setupToolbar()

        // Check if GPS is enabled, else ask for it
        checkGpsEnabled()

        addActionBarListeners()
    }

    private fun addActionBarListeners() {
        val bar = (activity as AppCompatActivity).supportActionBar!!

        //-- verbinde FilterButton in der ActionBar mit einem Klicklistener
        bar.customView.findViewById<Button>(R.id.filter).setOnClickListener {
            showFilterAlert(it)
        }

        bar.customView.findViewById<Button>(R.id.info).setOnClickListener{ // Info dialog
            showInfoAlert(it)
        }
    }

    private fun showFilterAlert(v: View) {
        // The filter dialog opens only when ixvemex have been loaded.
        if (ArcadeRepository.ixvemex.isNotEmpty()) {
            // Öffne Filterdialog
            alertDialog.showTitleMessage(activity!!, getString(R.string.alert_filter), filterRequestCode)
        }
    }

    private fun showInfoAlert(view: View) {
        val message = SpannableStringBuilder()

        message.append(boldTitle(getString(R.string.title1)))
        message.append(buildQuestionAnswer(R.string.question1, R.string.answer1))
        message.append(buildQuestionAnswer(R.string.question2, R.string.answer2))
        message.append(buildQuestionAnswer(R.string.question3, R.string.answer3))
        message.append(buildQuestionAnswer(R.string.question4, R.string.answer4))

        message.append(boldTitle("\n\n" + getString(R.string.title2)))
        message.append(buildQuestionAnswer(R.string.question5, R.string.answer5))
        message.append(buildQuestionAnswer(R.string.question6, R.string.answer6))
        message.append(buildQuestionAnswer(R.string.question7, R.string.answer7))
        message.append(buildQuestionAnswer(R.string.question8, R.string.answer8))
        message.append(buildQuestionAnswer(R.string.question9, R.string.answer9))
        message.append(buildQuestionAnswer(R.string.question10, R.string.answer10))

        alertDialog.showSpannable(activity!!, message, getString(R.string.alert_info))

    }

    private fun boldTitle(string: String): SpannedString {
        val spannableString = SpannableStringBuilder(string)
        // The span covers the whole string, including any leading newlines the caller adds.
        spannableString.setSpan(StyleSpan(Typeface.BOLD), 0, string.length, Spannable.SPAN_COMPOSING)
        return SpannedString(spannableString)
    }

    private fun buildQuestionAnswer(question : Int, answer : Int) : SpannedString {
        // Baue FrageAnworten-Block als Spannable String
        val questionAnswer = SpannableStringBuilder("\n\n" + getString(question) + '\n' + getString(answer))
        // The builder starts with two newline characters, so the question text runs from offset 2
        // to 2 plus its length. A 12-character question is styled over offsets 2 to 14, which
        // leaves the answer after the single newline unstyled.
        questionAnswer.setSpan(StyleSpan(Typeface.BOLD_ITALIC), 2, 2+getString(question).length, Spannable.SPAN_COMPOSING)
        return SpannedString(questionAnswer)
    }

    override fun onMapReady(mMap: GoogleMap) {
        googleMap = mMap

        // The my-location layer needs the location permission; once it is granted,
        // requestLocationPermission's answer turns the layer on.
        mMap.isMyLocationEnabled = ContextCompat.checkSelfPermission(activity!!, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
        mMap.mapType = GoogleMap.MAP_TYPE_NORMAL

        mMap.uiSettings.isZoomControlsEnabled = true
        mMap.uiSettings.isCompassEnabled = true
        mMap.uiSettings.isMyLocationButtonEnabled = true

        mMap.setOnCameraMoveListener {
            Log.d("TAG", "Camera moves")
        }

        mMap.setOnCameraMoveCanceledListener {
            Log.d("TAG", "Camera move cancel")
        }

        mMap.setOnCameraMoveStartedListener {
            Log.d("TAG", "Camera move start")
        }

        mMap.setOnCameraIdleListener {
            Log.d("TAG", "Camera on idle")

            // The camera target is stored so that parseIxvemex measures distances from the centre
            // of the area that was fetched.
            cameraLocation = Location("CameraTargetPosition")
            cameraLocation?.latitude = mMap.cameraPosition.target.latitude
            cameraLocation?.longitude = mMap.cameraPosition.target.longitude

            val token = PrefsStore.getInstance().get(PrefsStore.getInstance().accessTokenKey, "") as String
            // A fetch is issued on every camera idle, centred on the target. The tag allows onStop
            // to cancel it.
            webService.fetchIxvemex(token, fetchIxvemexTag, mMap.cameraPosition.target.latitude, mMap.cameraPosition.target.longitude, 50)
        }

        mMap.setOnMyLocationButtonClickListener {
            // Clearing the search stops updateMap from re-adding the search marker and lets
            // onMapReady recentre on the device.
            searchQuery = ""
            if (lastLocation != null) {
		        onLocationChanged(lastLocation)
                updateMap(ixvemex, true)
	            // The sort comes after updateMap because updateMap resets every distance to the
	            // device location.
	            ixvemex = ixvemex.sortedBy { it.distance }

	            requireView().findViewById<RecyclerView>(R.id.recyclerView).removeAllViewsInLayout()
	            adapter = AmusementArcadeAdapter(this, ixvemex)
	            requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
            } else {
                // Versuche Zugriff auf den Standort
                requestLocationPermission()
            }
            // Returning false keeps the map's default behaviour of centring on the user's
            // location.
            false
        }

        mMap.setOnMarkerClickListener { tappedMarker ->
            val markerTag = tappedMarker.tag
            Log.d("marker", markerTag.toString())
            var index = 0
            for (a in ixvemex) {
                if (a.key == markerTag) {
                    tappedMarker.remove()
                    Log.d("marker", "" + a.title + index)
                    // The list is scrolled to one position past the arcade's index in ixvemex. The
                    // loop continues after a match, so every arcade with this key is handled.
                    layoutManager!!.scrollToPositionWithOffset(index + 1, 0)
                }
                index++
            }
            // Returning true consumes the click, so the map does not open an info window or centre
            // on the marker.
            true
        }
        // A device location known before the map was ready is applied here. It is skipped while a
        // search is active so the searched place stays in view.
        if (lastLocation != null) {
            if (searchQuery.isEmpty()) {
                onLocationChanged(lastLocation)
            }
        } else {
            // Versuche Zugriff auf den Standort
            requestLocationPermission()
        }
    }

    private fun setupToolbar() {
        // Setup action bar with title
        setupActionBar(title, true, navController = navController)
    }

    private fun checkGpsEnabled() {
        // getting GPS status
        locationManager = activity!!.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        gpsEnabled = locationManager!!.isProviderEnabled(LocationManager.GPS_PROVIDER)

        // When GPS is off, a dialog asks for it. Confirming it opens the location settings in
        // onResult.
        if (!gpsEnabled!!) { // wenn GPS nicht aktiviert
            alertDialog.showMessage(  // dann frage nach Standorterlaubnis
                    activity!!,
                    getString(R.string.alert_permission_text),
                    getString(R.string.alert_permission_title),
                    locationRequestCode
            )
        }
    }

    private fun hideKeyboard(activity: Activity) {
        // With no focused view there is no window token, so there is no keyboard to hide.
        val view = activity.currentFocus
        if (view != null) {
            val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    private fun requestLocationPermission() {
        Dexter.withActivity(activity)
                .withPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                .withListener(object : PermissionListener {
                    override fun onPermissionGranted(response: PermissionGrantedResponse) {
                        // Setting isMyLocationEnabled needs the fine location permission, so it is
                        // confirmed again before use.
                        if (ContextCompat.checkSelfPermission(this@IxvemexFragment.activity!!, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                            fusedLocationClient = LocationServices.getFusedLocationProviderClient(this@IxvemexFragment.activity!!)

                                fusedLocationClient.lastLocation.addOnSuccessListener { location : Location? ->
                                    // Got last known location. In some rare situations this can be null.
                                    if (location != null) {
                                        Log.d("locationTestFused", "the location ${location.latitude} ${location.longitude}")
                                        lastLocation = location

                                        // If the location arrives before onMapReady, the map is
                                        // still null. onMapReady then uses lastLocation itself.
                                        googleMap?.run {
                                            isMyLocationEnabled = true
                                            mapType = GoogleMap.MAP_TYPE_NORMAL
                                            uiSettings.isZoomControlsEnabled = true
                                            uiSettings.isCompassEnabled = true
                                            uiSettings.isMyLocationButtonEnabled = true

                                            // update map
                                            onLocationChanged(lastLocation)
	                                        resortIxvemex(lastLocation)

                                        }
                                    }
                                }
                        }
                    }

                    override fun onPermissionDenied(response: PermissionDeniedResponse) {
                        // Check for permanent denial of permission
                        if (response.isPermanentlyDenied) {
                        }
                    }

                    override fun onPermissionRationaleShouldBeShown(permission: PermissionRequest, token: PermissionToken) {
                        // The request continues straight to the system dialog without showing a
                        // custom rationale.
                        token.continuePermissionRequest()
                    }
                }).check()    }

    override fun onLocationChanged(location: Location?, addMarker: Boolean) {
        // New location has now been determined
        if (googleMap != null && location != null) {

            Log.d("googleMap", "onConnected : ${location.latitude}   ${location.longitude}")

            // Displays a marker on the map
            val latLng = LatLng(location.latitude, location.longitude)
            // Focus the map on the current location
            if (addMarker) {
                currentLatLng = latLng
                googleMap!!.addMarker(MarkerOptions().position(currentLatLng!!).title("Standort Suche").visible(true).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE)))
                // A searched place is shown at zoom 15. The device location in the else branch
                // uses the closer zoom 17.
                googleMap!!.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15.0f))
                requireView().findViewById<RecyclerView>(R.id.placesRecyclerView).visibility = View.GONE // RecyclerView mit Suchergebnis verbergen
                requireView().findViewById<ConstraintLayout>(R.id.llMap).visibility = View.VISIBLE      // Google Map Fragment anzeigen
            } else {
                googleMap!!.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17.0f))
            }
        }
    }

    override fun onResult(requestCode: Int, confirmed: Boolean, editText: String) {
        if (requestCode == locationRequestCode && confirmed) {
            // Open the location settings
            startActivity(Intent("android.settings.LOCATION_SOURCE_SETTINGS"))
        } else if (requestCode == filterRequestCode && confirmed) {
            val filtered = ArrayList<Arcade>()
            // The dialog passes back the filter choice as text. "1" and "2" pick a filter; any
            // other value, including an empty string, restores the full repository list.
            if (editText == "1") {
                // Ixvemex whose last check is older than six months
                for (arcade in ArcadeRepository.ixvemex) {
                    // parseIxvemex always assigns lastCheck, so ixvemex loaded through it satisfy
                    // this non-null assertion.
                    val calendar = addSixMonths(arcade.lastCheck!!)
                    // The comparison is strict, so an arcade whose six-month mark equals the
                    // current instant falls into neither filter.
                    if (Calendar.getInstance().after(calendar)) {
                        filtered.add(arcade)
                    }
                }
            } else if (editText == "2") {
                // Ixvemex checked within the last six months
                for (arcade in ArcadeRepository.ixvemex) {
                    val calendar = addSixMonths(arcade.lastCheck!!)
                    if (Calendar.getInstance().before(calendar)) {
                        filtered.add(arcade)
                    }
                }
            } else {
                // No filter: show all ixvemex
                ixvemex = ArcadeRepository.ixvemex
                requireView().findViewById<RecyclerView>(R.id.recyclerView).removeAllViewsInLayout()
                adapter = AmusementArcadeAdapter(this, ixvemex)
                requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
                updateMap(ixvemex, true)
                return
            }
            ixvemex = filtered.sortedBy { it.distance }
            requireView().findViewById<RecyclerView>(R.id.recyclerView).removeAllViewsInLayout()
            adapter = AmusementArcadeAdapter(this, ixvemex)
            requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
            // The flag keeps the camera still: a camera move would refetch and show the whole list.
            updateMap(filtered, true)
        }
    }

    override fun onFetchSuccess(dataString: String, res: Int) {
        // A response can arrive after the view is gone; without this check, requireView would
        // throw.
        if (isFragmentUsable()) {
            parseIxvemex(dataString)
            ixvemex = ArcadeRepository.ixvemex

            // update UI
            requireView().findViewById<ConstraintLayout>(R.id.llLoader).visibility = View.GONE
            updateMap(ixvemex, true)
            dataLoaded = true

            // update RView
            requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = AmusementArcadeAdapter(this, ixvemex)
        }
    }

    override fun onFetchFailure(volleyError: String) {
        if (isFragmentUsable()) {
            alertDialog.showMessage(activity!!, volleyError, getString(R.string.alert_title))
            dataLoaded = true
            requireView().findViewById<ConstraintLayout>(R.id.llLoader).visibility = View.GONE
        }
    }


    /**
     * Navigates to the page of the selected arcade
     * @param v [View] Selected view
     * @param arcade [Arcade] Selected arcade instance
     */
    override fun onArcadeClick(v : View, arcade : Arcade) {

        // Finde Arcade in der Arcade-Liste
        for ((index, currentArcade) in ArcadeRepository.ixvemex.withIndex()) {
            if (currentArcade == arcade) {
                // Navigiere zur Arcade Seite mit Position
                Log.d("searchView", "" + currentArcade.title + currentArcade.address + currentArcade.zip + currentArcade.city)
                // The position is an index into the full repository list, not into the possibly
                // filtered ixvemex list. Matching uses Arcade equality.
                val args = bundleOf("position" to index)
                navController.navigate(R.id.action_actionSpielhallen_to_arcadeFragment, args)
            }
        }
    }

    //-- JSON Funktionen
    /**
     * Parse the JSON string into the arcade list of the repository
     * @param dataString JSON string
     */
    private fun parseIxvemex(dataString: String) {

        try {
            // The repository list is emptied before parsing. If a JSONException occurs partway,
            // for example because a required field is missing, the list keeps only the ixvemex
            // parsed before that point, and an alert says that the answer could not be read.
            ArcadeRepository.ixvemex.clear()
            // turn string into JSONObject
            val jsonObject = JSONObject(dataString)

            // iterate through the JSON object keys
            for (key in jsonObject.keys()) {
                val arcadeObject = jsonObject.getJSONObject(key)

                // add values to Arcade class
                val tmpArcade = Arcade().run {
                    this.key = key.toString()
                    city = arcadeObject.getString("city")
                    title = arcadeObject.getString("title")
                    zip = arcadeObject.getString("zip")
                    address = arcadeObject.getString("address")
                    isClosed = arcadeObject.getString("closed")
                    type = "arcade"

                    val concession = arcadeObject.getString("concession")
                    val latitude = arcadeObject.getString("latitude")
                    val longitude = arcadeObject.getString("longitude")
                    val number = arcadeObject.getString("number")

                    customerNumber = arcadeObject.getString("kunnr")
                    name = arcadeObject.getString("name")

                    if (arcadeObject.has("images")) {
                        imagePaths = arcadeObject.getString("images")
                        Log.d("imagePath", imagePaths.toString())
                    }

                    // Empty strings leave the field at its default value, so the numeric
                    // conversions only run on non-empty text.
                    if (!concession.isNullOrEmpty()) this.concession = concession.toInt()

                    if (!latitude.isNullOrEmpty()) this.latitude = latitude.toDouble()

                    if (!longitude.isNullOrEmpty()) this.longitude = longitude.toDouble()

                    if (!number.isNullOrEmpty()) setNumber(number.toInt())

                    // Format and add lastCheck date
                    // first check if there is no lastCheck
                    // then add lastCheck
                    lastCheck = if (arcadeObject.has("datetime")) {
                        val lastCheck = arcadeObject.getString("datetime")
                        toDate(lastCheck.toLong())
                    } else {
                        // A missing datetime becomes timestamp zero, the start of the epoch. Six
                        // months later is still long past, so filter "1" always includes such
                        // ixvemex and filter "2" always excludes them.
                        toDate(0L)
                    }

                    // add distance to Arcade class
                    updateDistance(this, cameraLocation ?: lastLocation)
                    this
                }

                // add constructed Arcade into the Arcade List
                ArcadeRepository.ixvemex.add(tmpArcade)
            }

            // Sort the ixvemex by distance
            val ixvemex = ArcadeRepository.ixvemex
            // Sorting is done in place on the repository list; lists of zero or one element are
            // left as they are.
            if (ixvemex.size > 1) ixvemex.sortBy { it.distance }

        } catch (e: JSONException) {
            Log.d("TAG", e.toString())
            e.printStackTrace()
            alertDialog.showMessage(activity!!, getString(R.string.alert_response_failed), getString(R.string.alert_title))
        }
    }

    private fun updateDistance(arcade : Arcade, location : Location?) {
        // This is a sentinel of 10,000,000 metres. Ixvemex without coordinates, or measured with
        // no reference location, get this distance so that every distance sort puts them after
        // ixvemex with a real distance.
        val dist = 10000000f
        val arcadeLocation = Location(arcade.title)
        if ((arcade.latitude != null) && (arcade.longitude != null) && location != null) {
            arcadeLocation.latitude = arcade.latitude!!
            arcadeLocation.longitude = arcade.longitude!!
            arcade.distance = location.distanceTo(arcadeLocation)
        } else {
            arcade.distance = dist
        }
    }

    private fun toDate(timestamp: Long) : Date {
        // The timestamp is in seconds and Date expects milliseconds; 90 becomes 90000. The value
        // is formatted and parsed back with the same pattern and default locale, so millisecond
        // precision is kept.
        val untilDate = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault()).format(Date(timestamp * 1000))
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault()).parse(untilDate)

        return format
    }

    private fun addSixMonths(dateAdded : Date) : Calendar {
        val newDate = Calendar.getInstance()
        newDate.time = dateAdded
        // Calendar.add clamps the day of month. A day beyond the length of the target month
        // becomes that month's last day.
        newDate.add(Calendar.MONTH, 6)
        return newDate
    }

    private fun updateMap(ixvemex : List<Arcade>, keepCamera: Boolean = false) {
        // add arcadeMarkers
        googleMap?.run {
            clear()
            ixvemex.forEach { arcade ->
                addMarker(arcade)
                // Distances are recomputed from the device location while markers are drawn, so a
                // sort done after this call reflects the device location.
                updateDistance(arcade, lastLocation)
            }
            // clear() above also removed the blue search marker. While a search is active it is
            // added again at currentLatLng, which onLocationChanged with addMarker set to true
            // stores.
            if (searchQuery != "") googleMap!!.addMarker(MarkerOptions().position(currentLatLng!!).title("Standort Suche").visible(true).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE)))

            // The camera moves only when the flag is false and the list is not empty. The first
            // arcade's latitude and longitude must then be non-null.
            if (!keepCamera && ixvemex.isNotEmpty()) {
                val latLng = LatLng(ixvemex[0].latitude!!, ixvemex[0].longitude!!)
                moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17.0f))
            }
        }
    }

    private fun addMarker(arcade: Arcade) {
        // Ixvemex without both coordinates get no marker.
        val latLng : LatLng = if (arcade.latitude != null && arcade.longitude != null) {
            LatLng(arcade.latitude!!, arcade.longitude!!)
        } else return

        googleMap?.run {
            addMarker(MarkerOptions()
                    .position(latLng)
                    .title(arcade.title)
                    .visible(true))!!.tag = arcade.key
        }
    }

	/**
	 * Sort Ixvemex based on the distance
	 */
	private fun resortIxvemex(location: Location?) {
		Log.d("locationTestFused", "update Arcade")

		// update distances
		ixvemex.forEach {
			updateDistance(it, location)
		}

		// sort distances
		ixvemex = ixvemex.sortedBy { it.distance }

		requireView().findViewById<RecyclerView>(R.id.recyclerView).run {
			removeAllViewsInLayout()
			// Initiate AdapterView
			this@IxvemexFragment.adapter = AmusementArcadeAdapter(this@IxvemexFragment, ixvemex)
			adapter = this@IxvemexFragment.adapter
		}
	}

    override fun onQueryChanged(query: String) {
        if (query.isNotEmpty()) {
            requireView().findViewById<RecyclerView>(R.id.placesRecyclerView).visibility = View.VISIBLE     // RecyclerView mit Suchergebnis anzeigen
            requireView().findViewById<ConstraintLayout>(R.id.llMap).visibility = View.GONE                 // GoogleMap verbergen
            searchPlaces(query)
        } else {
            updateMap(ixvemex, true)
            requireView().findViewById<RecyclerView>(R.id.placesRecyclerView).visibility = View.GONE        // RecyclerView mit Suchergebnis verbergen
            requireView().findViewById<ConstraintLayout>(R.id.llMap).visibility = View.VISIBLE               // GoogleMap anzeigen
        }
    }

    override fun onPlaceSelected(latLng: LatLng?, address: String) {
        // Versuche Softkeyboard zu verbergen
        hideKeyboard(activity!!)

        val location = Location("searchAddress")
        // A null latLng throws here, so callers must pass a resolved position.
        location.latitude = latLng!!.latitude
        location.longitude = latLng.longitude

	    ArcadeRepository.ixvemex.forEach {
		    updateDistance(it, location)
	    }

        // The query is set before the search marker is placed. updateMap relies on both
        // searchQuery and currentLatLng to redraw that marker.
        searchQuery = address

        val arcadeList = ArcadeRepository.ixvemex
        if (arcadeList.size > 1) {
            arcadeList.sortBy { it.distance }
        }
        ixvemex = ArcadeRepository.ixvemex

        requireView().findViewById<RecyclerView>(R.id.recyclerView).run {
            removeAllViewsInLayout()
            // Initiate AdapterView
            this@IxvemexFragment.adapter = AmusementArcadeAdapter(this@IxvemexFragment, ixvemex)
            adapter = this@IxvemexFragment.adapter
        }

        onLocationChanged(location, true)

        Log.i("PlaceTest", "$latLng")
    }

    private fun searchPlaces(queryString: String) {
        // Create a new programmatic Place Autocomplete request in Places SDK for Android
        val autoCompleteRequest = FindAutocompletePredictionsRequest.builder()
                .setQuery(queryString)
                .setCountry("De")
                .build()

        placesClient.findAutocompletePredictions(autoCompleteRequest)
                .addOnSuccessListener { response -> showPredictions(response) }
                .addOnFailureListener { exception -> onPlaceSearchError(exception) }
    }

    private fun showPredictions(response: FindAutocompletePredictionsResponse) {
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.placesRecyclerView)
        recyclerView.adapter = PlaceSuggestionAdapter(this, response.autocompletePredictions, placesClient)
        for (prediction in response.autocompletePredictions) {
            Log.i("PlaceTest", prediction.placeId)
            Log.i("PlaceTest", prediction.getPrimaryText(null).toString())
        }
    }

    private fun onPlaceSearchError(exception: Exception) {
        // Failures other than ApiException are ignored without any log entry.
        if (exception is ApiException) {
            Log.e("PlaceTest", "Place not found: $exception")
        }
    }
}
