/*
 * Shows the details of one arcade, picked from ArcadeRepository.ixvemex by the navigation
 * position, and lets the user report it as closed. onViewCreated fills the views, asks the user to
 * turn on GPS if it is off, and requests fine location permission. Once permission is granted, the
 * fused client's last known location is stored asynchronously in lastLocation. The close button
 * opens a confirm dialog, and the answer comes back through onResult. onResult checks the stored
 * location against the arcade's coordinates and, if close enough, sends the arcade through
 * DataRequester, whose callbacks dismiss the progress dialog and show the outcome. The closed
 * state is held as the string flags "0" and "1".
 */
package de.jalneto.markterhebung.ui.fragments.ixvemex

import android.Manifest
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.karumi.dexter.Dexter
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.PermissionListener
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import de.jalneto.markterhebung.R
import app.arcade.Arcade
import app.arcade.ArcadeRepository
import app.arcade.sync.AlertDialogs
import app.arcade.sync.DataFetchListener
import app.arcade.sync.DataRequester
import app.arcade.sync.ResultCallback
import app.ui.RequestCallback
import app.ui.isAncestorVisible
import app.ui.isFragmentUsable
import app.ui.setupActionBar
import app.arcade.sync.PrefsStore
import app.views.ViewIds
import app.ext.getColorCompat
import org.jetbrains.anko.indeterminateProgressDialog
import java.util.Date

class ArcadeFragment : Fragment(), RequestCallback, DataFetchListener,
    ResultCallback {
    /**
     * Index into ArcadeRepository.ixvemex, read from the arguments and passed on unchanged to the
     * slot screen.
     */
    private var position: Int? = null
    /**
     * isClosed and lastCheck are changed on the object returned by the repository lookup, and that
     * same object is what the close request sends.
     */
    private var arcade: Arcade? = null
    lateinit var navController: NavController
    private lateinit var alertDialog: AlertDialogs

    private val fetchArcadeTag = ArcadeFragment::class.java.simpleName
    /**
     * Assigned only in onResult just before the request, so onFetchSuccess and onFetchFailure
     * depend on that assignment having happened first.
     */
    private lateinit var dialog: Dialog

    /**
     * Stays null until the fused client returns a non-null fix, and onResult treats null as
     * "position not known yet".
     */
    private var lastLocation: Location? = null
    /**
     * Request codes tell onResult which confirm dialog answered: 200 for the close confirmation,
     * 100 for the GPS settings prompt.
     */
    private val closeRequestCode = 200
    private val settingsRequestCode = 100
    private lateinit var fusedLocationClient: FusedLocationProviderClient
    private var locationManager: LocationManager? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_arcade, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        navController = findNavController()

        // getInt returns 0 when the key is absent, so a missing position silently selects the
        // first arcade.
        position = arguments!!.getInt("position")
        arcade = ArcadeRepository.ixvemex[position!!]
        alertDialog = AlertDialogs(this)
        locationManager = activity!!.getSystemService(Context.LOCATION_SERVICE) as LocationManager

        if (true == isAncestorVisible()) loadArcadeStatus()

        showArcadeDetails()
        showGpsDisabledAlert()
        requestLocationPermission()

        // An arcade already flagged "1" gets the same greyed button styling that onFetchSuccess
        // applies after a successful report.
        if ("1" == arcade!!.isClosed) {
            requireView().findViewById<Button>(ViewIds.arcadeClosedButton).apply {
                this.setTextColor(requireContext().getColorCompat(R.color.black))
                background = ResourcesCompat.getDrawable(this@ArcadeFragment.resources, R.color.grey_light, null)
            }
        }


        requireView().findViewById<Button>(ViewIds.arcadeSlotsButton).run {
            setOnClickListener {
                val bundle = bundleOf("position" to position)
                navController.navigate(R.id.action_arcadeFragment_to_slotFragment, bundle)
            }
        }

        requireView().findViewById<Button>(ViewIds.arcadeClosedButton).run {
            setOnClickListener {

                // Only "0" opens the confirm dialog; any other value, including null, shows the
                // already-reported message.
                if ("0" == arcade!!.isClosed) {
                    alertDialog.showConfirm(
                        activity!!,
                        this@ArcadeFragment.resources.getString(R.string.alert_arcade_close_confirm),
                        this@ArcadeFragment.resources.getString(R.string.alert_title),
                        closeRequestCode
                    )
                } else {
                    alertDialog.showMessage(
                        activity!!,
                        "Die Spielhalle wurde bereits als geschlossen gemeldet.",
                        this@ArcadeFragment.resources.getString(R.string.alert_title)
                    )
                }
            }
        }
    }

    private fun requestLocationPermission() {
        Dexter.withActivity(activity)

            .withPermission(Manifest.permission.ACCESS_FINE_LOCATION)

            .withListener(object : PermissionListener {
                override fun onPermissionDenied(response: PermissionDeniedResponse) {
                    response.isPermanentlyDenied
                }

                override fun onPermissionGranted(response: PermissionGrantedResponse) {
                    if (ContextCompat.checkSelfPermission(activity!!, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        fusedLocationClient = LocationServices.getFusedLocationProviderClient(activity!!)

                        // The task completes after check() has returned; when the device has no
                        // cached fix the location is null and lastLocation keeps its previous
                        // value.
                        fusedLocationClient.lastLocation.addOnSuccessListener { location : Location? ->

                            location?.let {
                                Log.d("locationTestFused", "${it.latitude} ${it.longitude}")
                                lastLocation = location
                            }
                        }
                    }
                }

                override fun onPermissionRationaleShouldBeShown(
                    permission: PermissionRequest,
                    token: PermissionToken
                ) {
                    // Continuing without a custom rationale lets the system permission dialog
                    // appear directly.
                    token.continuePermissionRequest()
                }
            })

            .check()
    }

    override fun onFetchSuccess(dataString: String, requestCode: Int) {
        // The model flag is set even when the view is gone, so the arcade stays marked closed for
        // later screens.
        arcade!!.isClosed = "1"
        if (isFragmentUsable()) {
            dialog.dismiss()

            alertDialog.showMessage(
                activity!!,
                resources.getString(R.string.alert_arcade_close_text),
                resources.getString(R.string.alert_title)
            )

            val closeArcadeButton = requireView().findViewById<Button>(ViewIds.arcadeClosedButton)
            closeArcadeButton.setTextColor(requireContext().getColorCompat(R.color.black))
            closeArcadeButton.background = ResourcesCompat.getDrawable(resources, R.color.grey_light, null)
        }
    }

    override fun onFetchFailure(volleyError: String) {
        if (isFragmentUsable()) {
            dialog.dismiss()

            alertDialog.showMessage(
                activity!!,
                volleyError,
                resources.getString(R.string.alert_title)
            )
        }
    }

    /**
     * Reloading only resets the action bar title, since loadArcadeStatus does nothing else.
     */
    override fun refresh() {
        loadArcadeStatus()
    }

    override fun onResult(requestCode: Int, isPositive: Boolean, editText: String) {
        if (closeRequestCode == requestCode && isPositive == true) {
            val userMessage: String = if (lastLocation == null) {
                // With GPS off, the user is sent to the settings prompt and permission is
                // requested again; no message is shown.
                if (!locationManager!!.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    showGpsDisabledAlert()
                    requestLocationPermission()
                    return
                } else {
                    // With GPS on but no fix stored, asking again re-reads the last location once
                    // permission is granted, and the user is told to retry.
                    requestLocationPermission()
                    resources.getString(R.string.alert_try_again)
                }
            } else {
                // Without arcade coordinates the method returns silently, with no message.
                if (arcade!!.latitude == null || arcade!!.longitude == null) return
                // a closure can only be reported within 5 km of the arcade
                if (distanceFrom(arcade!!, lastLocation) > 5000f) {
                    resources.getString(R.string.alert_next_to_arcade)
                } else {
                    // The timestamp is set before the request, so it goes out with the arcade
                    // object.
                    arcade!!.lastCheck = Date()

                    dialog = this.activity!!.indeterminateProgressDialog(
                        resources.getString(R.string.progress_submit_data)
                    ).apply {
                        // Not cancelable, so only the fetch callbacks can close it.
                        setCancelable(false)
                    }

                    // The access token comes from PrefsStore with an empty default, and the class
                    // tag is passed as the request tag.
                    DataRequester(this)
                        .fetchArcade(
                            PrefsStore.getInstance().get(PrefsStore.getInstance().accessTokenKey, "") as String,
                            arcade!!,
                            fetchArcadeTag
                        )

                    return
                }
            }
            // Reached for the try-again and too-far cases only.
            alertDialog.showMessage(activity!!, userMessage, resources.getString(R.string.alert_title))

        } else if (settingsRequestCode == requestCode && isPositive == true) {
            startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
        }
    }

    private fun loadArcadeStatus() {
        setupActionBar(arcade!!.title!!, navController = navController)
    }

    /**
     * The 10,000,000 fallback is far above the 5000 m limit, so missing data always counts as too
     * far; the provider name given to Location is just a label.
     */
    private fun distanceFrom(arcade: Arcade, lastLocation: Location?): Float {
        // large fallback distance when coordinates or the current location are missing
        return if (arcade.latitude == null || arcade.longitude == null || lastLocation == null) 10000000f else lastLocation.distanceTo(Location(
            arcade.title
        ).apply {
            this.latitude = arcade.latitude!!
            this.longitude = arcade.longitude!!
        })
    }

    private fun showGpsDisabledAlert() {
        // Answering this prompt returns settingsRequestCode to onResult, which opens the system
        // location settings.
        if (!locationManager!!.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            alertDialog.showConfirm(
                activity!!,
                resources.getString(R.string.alert_permission_needed),
                resources.getString(R.string.alert_title),
                settingsRequestCode
            )
        }
    }

    @SuppressLint("SetTextI18n")
    private fun showArcadeDetails() {
        requireView().findViewById<TextView>(ViewIds.arcadeTitle).text = arcade?.title ?: ""
        requireView().findViewById<TextView>(ViewIds.arcadeCustomerNumber).text =  arcade?.customerNumber ?: ""
        requireView().findViewById<TextView>(ViewIds.arcadeName).text = arcade?.name ?: ""
        requireView().findViewById<TextView>(ViewIds.arcadeAddress).text = arcade!!.address
        requireView().findViewById<TextView>(ViewIds.arcadeZipCity).text = "${arcade!!.zip} ${arcade?.city}"
        // Converts metres to kilometres with one decimal in the default locale, so 2345 shows as
        // 2.3 km, or 2,3 km under a German locale.
        requireView().findViewById<TextView>(ViewIds.arcadeDistance).text = String.format("%.1f km", (arcade!!.distance?.div(1000)))
        requireView().findViewById<TextView>(ViewIds.arcadeConcession).text = "${arcade!!.concession}"

        val imagePaths = arcade!!.imagePaths
        if (!imagePaths.isNullOrEmpty()) {
            // Removes escaping backslashes and the outer ["…"] pair, so a one-element JSON array
            // string such as ["x\/y.jpg"] becomes x/y.jpg.
            var imagePath = imagePaths.replace("\\", "")
            imagePath = imagePath.replace("[\"", "")
            imagePath = imagePath.replace("\"]", "")
            Log.d("imagePath", imagePaths)
            Log.d("imagePath", imagePath)
            Picasso.get()
                .load(imagePath)
                .into(requireView().findViewById<ImageView>(ViewIds.arcadeImage), ImageLoadCallback(imagePaths))
        }

    }

    /**
     * Only logs: the raw path string on success, or the exception text on failure.
     */
    internal class ImageLoadCallback(private val imagePath: String) : Callback {
        override fun onSuccess() {
            Log.d("imagePath", imagePath)
        }

        override fun onError(e: Exception?) {
            Log.d("imagePath", e.toString())
        }
    }

}
