/*
 * Runs the login screen. On creation it restores the saved username, and the password when
 * remember-me was ticked; it then asks for fine location permission and offers location settings
 * if GPS is off. A valid login shows a loading layout and asks DataRequester for a token. The
 * token reply stores the token fields and credentials and requests user data under
 * loginRequestCode. That second reply stores the user group and opens NavigationActivity. The
 * paused flag is set at stop and cleared when a login starts, so onFetchSuccess drops replies that
 * arrive while the screen is stopped.
 */
package de.jalneto.markterhebung.ui.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.Spanned
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import app.arcade.sync.AlertDialogs
import app.arcade.sync.DataFetchListener
import app.arcade.sync.DataRequester
import app.arcade.sync.PermissionListener2
import app.ext.getColorCompat
import app.ext.getDrawableCompat
import app.ext.hideKeyboard
import app.fullscreen.BaseFullscreenActivity
import app.keyboard.observeKeyboard

import de.jalneto.markterhebung.App
import app.arcade.sync.PrefsStore
import de.jalneto.markterhebung.R
import app.views.ViewIds

import org.json.JSONException
import org.json.JSONObject

class LoginActivity : BaseFullscreenActivity(), DataFetchListener, PermissionListener2 {

    /**
     * Tag given to every login request, so onDestroy can cancel those requests by the same value.
     */
    private val fetchDataTag = LoginActivity::class.java.simpleName
    private var alertHelper: AlertDialogs? = null
    private lateinit var webService: DataRequester
    /**
     * Passed to showConfirm for the GPS dialog; onResult opens location settings only for this
     * code and a positive answer.
     */
    private var gpsRequestCode = 100
    /**
     * Given to fetchUserData; onFetchSuccess treats a reply with this code as user data and any
     * other code as the token reply.
     */
    private var loginRequestCode = 215
    private var paused = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        constraintLayout = findViewById(R.id.content)
        // constraintLayout must be assigned first, because it is passed here with !!, which throws
        // on null.
        observeKeyboard(this, constraintLayout!!)

        // Created before initViews and the checks, since checkGpsEnabled and the listeners use it
        // through !!.
        alertHelper = AlertDialogs(this)

        // initViews fills the fields before the listeners below are attached. Restoring the box
        // and password therefore neither stores anything nor unticks the box.
        initViews()
        checkLocationPermission()
        checkGpsEnabled()

        // Ticking stores true and the current password. Unticking only stores false and leaves any
        // saved password in prefs.
        findViewById<CheckBox>(ViewIds.rememberMeCheckBox).setOnCheckedChangeListener { buttonView, isChecked ->
            PrefsStore.getInstance().put(PrefsStore.getInstance().storePasswordKey, isChecked)
            if(isChecked) {
                PrefsStore.getInstance().put(PrefsStore.getInstance().passwordKey, findViewById<EditText>(ViewIds.passwordInput).text.toString())
            }
        }

        findViewById<EditText>(ViewIds.passwordInput).addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Any edit to the password unticks the box, which through the listener above
                // stores false, so a changed password is not kept until the box is ticked again.
                findViewById<CheckBox>(ViewIds.rememberMeCheckBox).isChecked = false
            }
        })

        findViewById<Button>(ViewIds.loginButton).setOnClickListener {
            val username = findViewById<EditText>(ViewIds.usernameInput).text.toString()
            val password = findViewById<EditText>(ViewIds.passwordInput).text.toString()

            if(validateInput(username, password)) {
                hideKeyboard()

                showLoadingScreen(resources.getString(R.string.progress_wait))
                // Cleared so the reply to this attempt is handled even if the screen was stopped
                // before.
                paused = false
                // Empties the stored group before the attempt; it is set again only when the
                // user-data reply is parsed.
                PrefsStore.getInstance().put(PrefsStore.getInstance().userGroupKey, "")
                // A new DataRequester for each attempt. onFetchSuccess relies on this lateinit
                // being set, which holds because only this click starts fetchToken.
                webService = DataRequester(this)
                webService.fetchToken(username, password, fetchDataTag)
            }
        }
    }

    private fun validateInput(userName: String, password: String): Boolean {
        // Empty fields are reported first; termsKey is written, with the checkbox state, only when
        // both fields are filled.
        return if(userName.isNotEmpty() && password.isNotEmpty()) {
            if(findViewById<CheckBox>(ViewIds.privacyCheckBox).isChecked) {
                PrefsStore.getInstance().put(PrefsStore.getInstance().termsKey, true)
                true
            } else {
                PrefsStore.getInstance().put(PrefsStore.getInstance().termsKey, false)
                val msg = resources.getString(R.string.errorCheckbox)
                val title = resources.getString(R.string.login_alertTitle_notice)
                alertHelper!!.showMessage(this, msg, title)
                false
            }
        } else {
            val msg = resources.getString(R.string.login_alertBody_validate_user_input)
            val title = resources.getString(R.string.login_alertTitle_notice)
            alertHelper!!.showMessage(this, msg, title)
            false
        }
    }

    override fun onPause() {
        super.onPause()
        App.companion.markBackground()
    }

    override fun onResume() {
        super.onResume()
        // Every return to this screen marks the user as not logged in until a new token is stored.
        PrefsStore.getInstance().put(PrefsStore.getInstance().loginKey, false)

        // Drops anything still queued on the app's handler, as onDestroy does as well.
        App.companion.handler?.removeCallbacksAndMessages(null)
        App.companion.markForeground()
    }

    override fun onDestroy() {
        super.onDestroy()
        App.companion.handler?.removeCallbacksAndMessages(null)
        // On App's queue, where the login requests are; a request still pending is cancelled here,
        // not at stop, because nothing sends it again on resume.
        App.companion.app?.cancelAll(fetchDataTag)
    }

    override fun onStop() {
        super.onStop()
        paused = true
    }

    override fun onPermissionResult(granted: Boolean) {}

    override fun onResult(requestCode: Int, ok: Boolean, editText: String) {
        if(ok && requestCode == gpsRequestCode) {
            startActivity(Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS))
        }
    }

    override fun onFetchSuccess(dataString: String, requestCode: Int) {
        // Guards the whole if/else, so a reply arriving while stopped is ignored and the loading
        // layout stays up.
        if(!paused)
        if(requestCode != loginRequestCode) {
            try {
                val jObj = JSONObject(dataString)
                // optString yields an empty string when access_token is absent, which leads to the
                // response-failed alert below.
                val token: String = jObj.optString("access_token")

                // The raw text is checked before the token, so a body naming invalid_grant or
                // invalid_request counts as a failed login even if it also carries a token.
                if(dataString.contains("invalid_grant", true) || dataString.contains("invalid_request", true)) {
                    removeLoadingLayout()
                    val msg = resources.getString(R.string.alert_login_failed)
                    val title = resources.getString(R.string.alert_title)
                    alertHelper!!.showMessage(this, msg, title)
                } else if(token != "") {
                    PrefsStore.getInstance().put(PrefsStore.getInstance().accessTokenKey, token)
                    // getString throws JSONException when refresh_token, expires_in or token_type
                    // is missing. The catch then shows the message after the keys before it are
                    // already stored.
                    PrefsStore.getInstance().put(PrefsStore.getInstance().refreshTokenKey, jObj.getString("refresh_token"))
                    PrefsStore.getInstance().put(PrefsStore.getInstance().expiresInKey, jObj.getString("expires_in"))
                    PrefsStore.getInstance().put(PrefsStore.getInstance().tokenTypeKey, jObj.getString("token_type"))
                    PrefsStore.getInstance().put(PrefsStore.getInstance().userNameKey, findViewById<EditText>(ViewIds.usernameInput).text.toString())
                    PrefsStore.getInstance().put(PrefsStore.getInstance().passwordKey, findViewById<EditText>(ViewIds.passwordInput).text.toString())
                    PrefsStore.getInstance().put(PrefsStore.getInstance().loginKey, true)

                    // Second request of the chain; its reply comes back with loginRequestCode and
                    // takes the else branch.
                    webService.fetchUserData(fetchDataTag, loginRequestCode)
                } else {
                    removeLoadingLayout()
                    val msg = resources.getString(R.string.alert_response_failed)
                    val title = resources.getString(R.string.alert_title)
                    alertHelper!!.showMessage(this, msg, title)
                }
            } catch (ex: JSONException) {
                removeLoadingLayout()
                val msg = ex.message!!
                val title = resources.getString(R.string.alert_title)
                alertHelper!!.showMessage(this, msg, title)
            }
        } else {
            // If the group cannot be parsed, saveUserGroup shows an alert, but navigation still
            // goes ahead.
            saveUserGroup(dataString)
            removeLoadingLayout()
            startActivity(Intent(this, NavigationActivity::class.java))
        }
    }

    /**
     * Not guarded by paused, so a failure alert is shown even while the screen is stopped.
     */
    override fun onFetchFailure(volleyError: String) {
        val title = resources.getString(R.string.alert_title)
        val msg: String

        removeLoadingLayout()

        // A text containing ClientError gets the check-your-input message; any other failure gets
        // the no-connection message.
        if(volleyError.contains("ClientError", true)) {
            msg = "Bitte Eingaben überprüfen"
        } else {
            msg = "Es konnte keine Verbindung zum Server aufgebaut werden."
        }

        alertHelper!!.showMessage(this, msg, title)
    }

    private fun initViews() {
        findViewById<ImageView>(ViewIds.backgroundImage).setImageDrawable(getDrawableCompat(R.drawable.admiral_hintergrund))
        findViewById<TextView>(ViewIds.textViewTerms).setTextColor(getColorCompat(R.color.textColorWhite))
        findViewById<TextView>(ViewIds.textViewTerms).text = toSpanned(resources.getString(R.string.accept_privacy))
        findViewById<TextView>(ViewIds.textViewTerms).movementMethod = LinkMovementMethod.getInstance()
        findViewById<TextView>(ViewIds.TextViewPasswordForgot).setTextColor(getColorCompat(R.color.textColorWhite))
        findViewById<TextView>(ViewIds.TextViewPasswordForgot).text = toSpanned(resources.getString(R.string.reset_password))
        findViewById<TextView>(ViewIds.TextViewPasswordForgot).movementMethod = LinkMovementMethod.getInstance()

        // get returns an untyped value, and this cast throws if the key holds something other than
        // a String.
        val savedUserName: String = PrefsStore.getInstance().get(PrefsStore.getInstance().userNameKey, "") as String
        if(savedUserName != "") {
            findViewById<EditText>(ViewIds.usernameInput).setText(savedUserName)
        }

        val rememberCredentials: Boolean = PrefsStore.getInstance().get(PrefsStore.getInstance().storePasswordKey, false) as Boolean
        findViewById<CheckBox>(ViewIds.rememberMeCheckBox).isChecked = rememberCredentials

        if(rememberCredentials) {
            val savedPassword: String = PrefsStore.getInstance().get(PrefsStore.getInstance().passwordKey, "") as String
            findViewById<EditText>(ViewIds.passwordInput).setText(savedPassword)
        }
    }

    private fun toSpanned(html: String): Spanned {
        // From Android N on, the flag-taking overload is used; older versions only have the
        // deprecated one-argument call.
        return if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
        } else {
            @Suppress("DEPRECATION")
            Html.fromHtml(html)
        }
    }

    private fun checkGpsEnabled() {
        val manager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Only the GPS provider is checked, so network-only location still triggers the dialog.
        if(!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            val message = resources.getString(R.string.alert_permission_text)
            val title = resources.getString(R.string.alert_permission_title)
            alertHelper!!.showConfirm(this, message, title, gpsRequestCode)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun saveUserGroup(dataString: String) {
        try {
            val jObj = JSONObject(dataString)
            val groupObj = jObj.getJSONObject("usergroup")
            // Takes the value under whichever key the usergroup object's iterator yields first.
            val groupKey = groupObj.keys().next()
            val group = groupObj.getString(groupKey)

            PrefsStore.getInstance().put(PrefsStore.getInstance().userGroupKey, group)
        } catch (ex: JSONException) {
            val msg = ex.message!!
            val title = resources.getString(R.string.alert_title)
            alertHelper!!.showMessage(this, msg, title)
        }
    }

    private fun checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {

            // When the system says a rationale should be shown, the request waits until the user
            // accepts the explanation dialog. Otherwise it is sent at once. Both paths use request
            // code 0.
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    this,
                    Manifest.permission.ACCESS_FINE_LOCATION
                )
            ) {
                AlertDialog.Builder(this)
                    .setTitle(resources.getString(R.string.alert_permission_title))
                    .setMessage(resources.getString(R.string.alert_permission_needed))
                    .setPositiveButton(resources.getString(R.string.alert_accept), { _: DialogInterface?, _: Int ->
                        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 0)
                    })
                    .create()
                    .show()
            } else {
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 0)
            }
        }
    }
}
