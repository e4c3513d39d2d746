package de.jalneto.markterhebung.ui.fragments.ixvemex

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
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
import android.widget.TextView
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController
import app.arcade.Arcade
import app.arcade.ArcadeRepository
import app.arcade.sync.PrefsStore
import app.views.ViewIds
import app.ext.showToast
import app.arcade.sync.AlertDialogs
import app.arcade.sync.DataFetchListener
import app.arcade.sync.DataRequester
import app.arcade.sync.ResultCallback
import app.ui.RequestCallback
import app.ui.isAncestorVisible
import app.ui.isFragmentUsable
import app.ui.setupActionBar
import com.alphamovie.lib.AlphaMovieView
import com.google.android.gms.location.LocationServices
import de.jalneto.markterhebung.R
import java.util.Date
import org.jetbrains.anko.indeterminateProgressDialog
import org.json.JSONException
import org.json.JSONObject

class CheckInputFragment :
    Fragment(),
    RequestCallback,
    ResultCallback,
    DataFetchListener {

    private lateinit var alertDialog : AlertDialogs
    private lateinit var locationManager : LocationManager
    /**
     * An empty title is used when no arguments or no "title" are given.
     */
    private val title: String by lazy {
        arguments?.getString("title") ?: ""
    }
    private var location: Location? = null
    private var gastroEntry: Arcade? = null
    /**
     * Stays -1 for new ixvemex, which are not looked up by index.
     */
    private var position = -1
    private var newArcade = false
    private lateinit var progressDialog: Dialog
    /**
     * The same tag is passed for both new-arcade and check submits.
     */
    private val fetchDataTag = CheckInputFragment::class.java.simpleName
    lateinit var navController: NavController
    private val settingsRequestCode = 100
    private val permissionRequestCode = 250

    /**
     * The unused parameters match DialogInterface.OnClickListener, so the method can be passed by
     * reference to setPositiveButton.
     */
    private fun onPermissionRationaleAccepted(di: DialogInterface, i: Int) {
        requestPermissions(
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
            permissionRequestCode)
    }

    /**
     * @param entry the [Arcade] containing the coordinates
     * @param location the [Location] to measure the distance from
     * @return distance from [entry] to [location]
     */
    private fun distanceFrom(entry: Arcade, location: Location?): Float {
        return if (entry.latitude == null ||
            entry.longitude == null ||
            location == null) {
            // The sentinel of 10,000 km always exceeds the 5,000 m submit radius. An entry without
            // coordinates, or no known device location, therefore counts as too far away.
            10000000.0f
        } else {
            // The provider name is only a label. Only the coordinates matter for distanceTo.
            val arcadeLocation = Location(entry.title)
            arcadeLocation.latitude = entry.latitude!!
            arcadeLocation.longitude = entry.longitude!!
            return location.distanceTo(arcadeLocation)
        }
    }

    /**
     * Shows an alert dialog asking the user to go to the GPS settings and switch the location
     * service on, if it currently is off
     */
    private fun showGpsAlert() {

        /* Show an alert asking the user to turn on the GPS service */
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            alertDialog.showConfirm(requireActivity(),
                resources.getString(R.string.alert_permission_needed),
                resources.getString(R.string.alert_title),
                settingsRequestCode)
        }
    }

    /**
     * Checks location permission. If the permission is missing, request it. If the permission is
     * granted or already granted, try fetching the last location.
     */
    private fun checkLocationPermission() {

        // Below API 23, permissions are granted at install time, so fetching can start right away.
        if (Build.VERSION.SDK_INT >= 23) {

            val permCheck = ContextCompat.checkSelfPermission(
                requireActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION)

            if (permCheck != PackageManager.PERMISSION_GRANTED) {
                requestLocationPermission()
                return
            }
        }
        fetchLastLocation()
    }

    /**
     * Asynchronously tries fetching the last known location from the fused location provider
     */
    @SuppressLint("MissingPermission")
    private fun fetchLastLocation() {

        // The lint warning is suppressed, so this runtime check is what guards the lastLocation
        // call against a missing permission.
        val permCheck1 = ContextCompat.checkSelfPermission(
            requireActivity(),
            Manifest.permission.ACCESS_FINE_LOCATION)

        if (permCheck1 == PackageManager.PERMISSION_GRANTED) {
            LocationServices.getFusedLocationProviderClient(requireActivity())
                .lastLocation
                .addOnSuccessListener { location -> onLocationReceived(location) }
                .addOnFailureListener { e -> onLocationFailed(e) }
        }

    }

    /**
     * Gets called with the last known location
     *
     * @param location The new location
     */
    private fun onLocationReceived(location: Location?) {
        // lastLocation can be null when no fix is cached. The previously stored location is then
        // kept.
        if (location != null) {
            setLocation(location)
        }
    }

    /**
     * Called when the last location could not be obtained
     * @param e Exception with results of the operation
     */
    private fun onLocationFailed(e: Exception) {
        Log.d("MapDemoActivity", "Error trying to get last GPS location")
        e.printStackTrace()
    }

    private fun playMoneyVideo(){
        //Show video
        val id = ViewIds.submitButton
        // The button is hidden so it cannot trigger another submit while the video plays.
        requireView().findViewById<Button>(id).visibility = View.INVISIBLE
        val videoId = ViewIds.moneyVideo
        requireView().findViewById<AlphaMovieView>(videoId).setVideoFromAssets("money.m4v")
        requireView().findViewById<AlphaMovieView>(videoId).visibility = View.VISIBLE
        // Looping is off so the video reaches its end and the ended listener navigates back.
        requireView().findViewById<AlphaMovieView>(videoId).setLooping(false)
        requireView().findViewById<AlphaMovieView>(videoId).setOnVideoEndedListener {
            onMoneyVideoEnded()
        }
    }

    private fun onMoneyVideoEnded() {
        // inclusive = false keeps the target destination, so the user lands on the new-arcade or
        // list screen.
        navController.popBackStack(
            if (newArcade) R.id.actionNew else R.id.actionIxvemex,
            false)
    }

    /**
     * Called when the submit button is clicked
     * @param v The view that was clicked. In this case the submit button.
     */
    private fun onSubmitClicked(v : View) {

        val alertMsg: String

        /* No current location or GPS is turned off */
        if (location == null) {
            // With no fix and GPS off, the user is prompted to enable GPS and permission is
            // re-checked. With GPS on but no fix yet, the user is asked to try again.
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                showGpsAlert()
                checkLocationPermission()
                return
            }
            // A new fetch, so that the next try finds the fix the device has by then.
            checkLocationPermission()
            alertMsg = resources.getString(R.string.alert_try_again)
        } else {
            /* Get the current reference location to check against */
            val entry = gastroEntry!!

            // Without coordinates the entry can't be found near the device.
            if (entry.latitude == null) {
                return alertDialog.showMessage(requireActivity(), resources.getString(R.string.alert_next_to_arcade), resources.getString(R.string.alert_title))
            }
            if (entry.longitude == null) {
                return alertDialog.showMessage(requireActivity(), resources.getString(R.string.alert_next_to_arcade), resources.getString(R.string.alert_title))
            }

            // distanceTo yields metres, so the entry must be within 5 km of the device. Three
            // account names, compared against the stored account preference, skip this distance
            // check and may submit from anywhere.
            if (distanceFrom(entry, location) > 5000f &&
            PrefsStore.getInstance().get(PrefsStore.getInstance().userGroupKey, "") != "SH Tracker - GVL" &&
                PrefsStore.getInstance().get(PrefsStore.getInstance().userGroupKey, "") != "LCS - Techniker" &&
                PrefsStore.getInstance().get(PrefsStore.getInstance().userGroupKey, "") != "SH Tracker - LCS") {
                alertMsg = resources.getString(R.string.alert_next_to_arcade)
            } else {
                // progressDialog is assigned only here. onFetchSuccess and onFetchFailure dismiss
                // it, so they are expected only after a submit.
                progressDialog = requireActivity().indeterminateProgressDialog(
                    resources.getString(R.string.progress_submit_data))
                progressDialog.setCancelable(false)

                if (newArcade) {
                    val dataRequester = DataRequester(this)
                    dataRequester.submitNewArcade(fetchDataTag, entry, PrefsStore.getInstance().get(PrefsStore.getInstance().accessTokenKey, "") as String)
                }
                else {
                    val dataRequester = DataRequester(this)
                    dataRequester.submitCheck(entry, fetchDataTag)
                }
                return
            }
        }
        alertDialog.showMessage(requireActivity(), alertMsg,
            resources.getString(R.string.alert_title))
    }

    /**
     * Sets up the action bar with the title
     */
    private fun showTitleScreen() {
        setupActionBar(title, navController = navController)
    }

    /**
     * Sets a new location
     * @param l The location to set
     */
    private fun setLocation(l: Location) {
        location = l
        Log.d("location", " " + l.longitude + ": " + l.latitude)    }

    /**
     * Requests permission to get the fine location
     */
    private fun requestLocationPermission() {

        val permCheck = ContextCompat.checkSelfPermission(
            requireActivity(),
            Manifest.permission.ACCESS_FINE_LOCATION)

        if (permCheck != PackageManager.PERMISSION_GRANTED) {
            /* Display an explanation to the user if permission is denied */
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    requireActivity(),
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                AlertDialog.Builder(requireActivity())
                    .setTitle(resources.getString(R.string.alert_permission_title))
                    .setMessage(resources.getString(R.string.alert_permission_text))
                    .setPositiveButton(resources.getString(R.string.alert_accept), ::onPermissionRationaleAccepted)
                    .create()
                    .show()
            } else {
                /* No explanation needed, request the permission. The fragment asks, so that the
                 * answer reaches its onRequestPermissionsResult. */
                requestPermissions(
                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                    permissionRequestCode)
            }
        }    }

    override fun onFetchFailure(volleyError: String) {
        // Responses can arrive after the fragment is detached, and requireActivity and resources
        // would then throw.
        if (isFragmentUsable()) {
            progressDialog.dismiss()

            var alertMsg = volleyError

            // New-arcade failures show a fixed message. Check failures show the error text passed
            // in.
            if (newArcade) {
                alertMsg = resources.getString(R.string.alert_arcade_failed)
            }

            alertDialog.showMessage(requireActivity(), alertMsg, resources.getString(R.string.alert_title))
        }
    }

    override fun onResult(requestCode: Int, success: Boolean, editText: String) {
        // Only the confirmation shown by showGpsAlert with settingsRequestCode opens the location
        // settings. A declined confirmation does nothing.
        if (requestCode == settingsRequestCode &&
            success) {
            val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
            startActivity(intent)
        }
    }

    /**
     * Gets called on successful data fetch while interacting with the location collection on
     * server side, when a location was successfully checked.
     * Starts animation or navigates back to the ixvemex.
     * @param dataString The data payload received from server
     * @param requestCode The code for the origin of this request
     */
    override fun onFetchSuccess(dataString: String, requestCode: Int) {
        if (isFragmentUsable()) {
            progressDialog.dismiss()

            Log.d("webservice", dataString)
            var shouldShowErrorAlert = true

            try {
                val json = JSONObject(dataString)
                if (newArcade){
                    // The raw payload is searched for this marker before the success flag is read.
                    // Any response containing it is treated as a duplicate report, whatever its
                    // other fields say.
                    if (!dataString.contains("locationAlreadyExists")) {
                        // json.get throws JSONException when "success" is absent, which leads to
                        // the response-failed alert. Only a Boolean true matches here, not the
                        // string "true".
                        if (json.get("success") == true) {
                            // The check time is set only once the server has recorded it.
                            gastroEntry!!.lastCheck = Date()
                            requireContext().showToast(resources.getString(R.string.alert_arcade_success), Toast.LENGTH_LONG)
                            //Show video
                            playMoneyVideo()
                        }
                    } else {
                        alertDialog.showMessage(requireActivity(),
                            "Diese Spielhalle wurde schon gemeldet",
                            resources.getString(R.string.alert_title))
                    }
                } else {
                    if (json.has("error")) {
                        val errorMsg = json["error"] as String

                        // This error value gets the submit-failed message; any other shows the
                        // server's error text.
                        if (errorMsg == "locationNotFound") {
                            val alertMsg = resources.getString(R.string.alert_submit_data_failed)
                            alertDialog.showMessage(requireActivity(),
                                alertMsg,
                                resources.getString(R.string.alert_title))
                        } else {
                            alertDialog.showMessage(requireActivity(), errorMsg, resources.getString(R.string.alert_title))
                        }
                } else {
                    if (json.has("success")) {
                        if (json["success"] == true) {
                            val entry = gastroEntry!!
                            entry.lastCheck = Date()
                            // The first successful check of an entry plays the video, which then
                            // pops back. A later check of the same entry returns to the arcade
                            // list directly.
                            if (!entry.isAlreadyChecked) {
                                entry.isAlreadyChecked = true
                                //Show video
                                playMoneyVideo()
                            } else {
                                navController.popBackStack(R.id.actionIxvemex, false)
                            }
                        }
                    }

                }
                }
                // This is reached only if no JSONException was thrown. Any parsed response,
                // including a "success" that is not true, ends without the generic alert.
                shouldShowErrorAlert = false
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            // The response could not be parsed
            if (shouldShowErrorAlert) {
                val alertMsg = resources.getString(R.string.alert_response_failed)
                alertDialog.showMessage(requireActivity(),
                    alertMsg,
                    resources.getString(R.string.alert_title))
            }
        }
    }

    // === Fragment callbacks ===

    /**
     * Initializes the title screen UI when it becomes visible
     */
    override fun refresh() {
        // The GPS alert and the permission check repeat every time the screen becomes visible.
        showTitleScreen()
        showGpsAlert()
        checkLocationPermission()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created here, before any view callback uses it. This fragment receives the dialog
        // results through onResult.
        alertDialog = AlertDialogs(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_check_input, container, false)
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray) {

        /* If request is cancelled, the result arrays are empty. */
        when(requestCode) {
            permissionRequestCode -> {
                if ((grantResults.isNotEmpty()) &&
                    (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    /* Permission was granted. Carry out the task that required the permission. */
                    val permCheck = ContextCompat.checkSelfPermission(
                        requireActivity(),
                        Manifest.permission.ACCESS_FINE_LOCATION)

                    // The permission is re-checked before fetching, even though the result array
                    // already reported a grant.
                    if (permCheck == PackageManager.PERMISSION_GRANTED) {
                        fetchLastLocation()
                    }
                } else {
                    /* Permission denied. Disable the functionality that depends on this permission. */
                    Toast.makeText(
                        requireActivity(),
                        resources.getString(R.string.toast_permission_denied),
                        Toast.LENGTH_LONG)
                        .show()
                }
            }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // New ixvemex come from ArcadeRepository.newArcade. Existing ones are looked up by the
        // "position" argument, which getInt reads as 0 when absent.
        newArcade = requireArguments().getBoolean("isNewArcade", false)

        if (newArcade) {
            gastroEntry = ArcadeRepository.newArcade
        } else {
            position = requireArguments().getInt("position")
            gastroEntry = ArcadeRepository.ixvemex[position]
        }

        navController = findNavController()
        locationManager = requireActivity().getSystemService(Context.LOCATION_SERVICE) as LocationManager

        // If no ancestor is visible yet, the action bar is set up later in refresh.
        if (isAncestorVisible()) {
            showTitleScreen()
        }
        showGpsAlert()
        checkLocationPermission()

        requireView().findViewById<TextView>(ViewIds.concessionText).text = gastroEntry!!.concession.toString()
        requireView().findViewById<TextView>(ViewIds.slotNovolineText).text = gastroEntry!!.slotNovoline.toString()
        requireView().findViewById<TextView>(ViewIds.slotGauselmannText).text = gastroEntry!!.slotGauselmann.toString()
        requireView().findViewById<TextView>(ViewIds.slotBallyText).text = gastroEntry!!.slotBally.toString()
        requireView().findViewById<TextView>(ViewIds.slotPsmtecText).text = gastroEntry!!.slotPsmtec.toString()
        requireView().findViewById<TextView>(ViewIds.slotOtherText).text = gastroEntry!!.slotOther.toString()
        requireView().findViewById<TextView>(ViewIds.changer1Text).text = gastroEntry!!.changer1.toString()
        requireView().findViewById<TextView>(ViewIds.changer2Text).text = gastroEntry!!.changer2.toString()
        requireView().findViewById<TextView>(ViewIds.changer3Text).text = gastroEntry!!.changer3.toString()
        requireView().findViewById<TextView>(ViewIds.changer4Text).text = gastroEntry!!.changer4.toString()
        requireView().findViewById<TextView>(ViewIds.changer5Text).text = gastroEntry!!.changer5.toString()

        val entry = this.gastroEntry
        if (entry != null) {
            requireView().findViewById<TextView>(ViewIds.terminalLoewenText).text = entry.terminalLoewen.toString()
            requireView().findViewById<TextView>(ViewIds.terminalAdpText).text = entry.terminalAdp.toString()
            requireView().findViewById<TextView>(ViewIds.terminalOtherText).text = entry.terminalOther.toString()
        }

        // After the counts, so that a Gastro's dashes are not overwritten by them.
        if (newArcade && ArcadeRepository.newArcade.type == "Gastro") {
            requireView().findViewById<TextView>(ViewIds.headlineText).text = "NOVO WALL"
            requireView().findViewById<TextView>(ViewIds.concessionText).text = "-"
            requireView().findViewById<TextView>(ViewIds.changer1Text).text = "-"
            requireView().findViewById<TextView>(ViewIds.changer2Text).text = "-"
            requireView().findViewById<TextView>(ViewIds.changer3Text).text = "-"
            requireView().findViewById<TextView>(ViewIds.changer4Text).text = "-"
            requireView().findViewById<TextView>(ViewIds.changer5Text).text = "-"
        }

        requireView().findViewById<Button>(ViewIds.submitButton).setOnClickListener(this::onSubmitClicked)
    }
}
