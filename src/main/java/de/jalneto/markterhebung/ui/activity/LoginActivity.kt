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

import com.android.volley.toolbox.Volley

import app.arcade.sync.AlertDialogs
import app.arcade.sync.DataFetchListener
import app.arcade.sync.DataRequester
import app.arcade.sync.PermissionListener2
import ext.getColorCompat
import ext.getDrawableCompat
import ext.hideKeyboard
import app.fullscreen.BaseFullscreenActivity
import keyboard.observeKeyboard

import de.jalneto.markterhebung.App
import common.PreferenceStore
import de.jalneto.markterhebung.R
import common.ViewIds

import views.setColor
import intents.IntentLauncher

import org.json.JSONException
import org.json.JSONObject

class LoginActivity : BaseFullscreenActivity(), DataFetchListener, PermissionListener2 {

    private val fetchDataTag = LoginActivity::class.java.simpleName
    private var alertHelper: AlertDialogs? = null
    private lateinit var webService: DataRequester
    private var gpsRequestCode = 100
    private var loginRequestCode = 215
    private var paused = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        constraintLayout = findViewById(R.id.content)
        observeKeyboard(this, constraintLayout!!)

        alertHelper = AlertDialogs(this)

        initViews()
        checkLocationPermission()
        checkGpsEnabled()

        findViewById<CheckBox>(ViewIds.rememberMeCheckBox).setOnCheckedChangeListener { buttonView, isChecked ->
            PreferenceStore.getInstance().put(PreferenceStore.getInstance().rememberMeKey(), isChecked)
            if(isChecked) {
                PreferenceStore.getInstance().put(PreferenceStore.getInstance().passwordKey(), findViewById<EditText>(ViewIds.passwordInput).text.toString())
            }
        }

        findViewById<EditText>(ViewIds.passwordInput).addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                findViewById<CheckBox>(ViewIds.rememberMeCheckBox).isChecked = false
            }
        })

        findViewById<Button>(ViewIds.loginButton).setOnClickListener {
            val username = findViewById<EditText>(ViewIds.usernameInput).text.toString()
            val password = findViewById<EditText>(ViewIds.passwordInput).text.toString()

            if(validateInput(username, password)) {
                hideKeyboard(this)

                showLoadingScreen(resources.getString(R.string.progress_wait))
                paused = false
                PreferenceStore.getInstance().put(PreferenceStore.getInstance().userGroupKey(), "")
                webService = DataRequester(this)
                webService.fetchToken(username, password, fetchDataTag)
            }
        }
    }

    private fun validateInput(userName: String, password: String): Boolean {
        return if(userName.isNotEmpty() && password.isNotEmpty()) {
            if(findViewById<CheckBox>(ViewIds.privacyCheckBox).isChecked) {
                PreferenceStore.getInstance().put(PreferenceStore.getInstance().privacyAcceptedKey(), true)
                true
            } else {
                PreferenceStore.getInstance().put(PreferenceStore.getInstance().privacyAcceptedKey(), false)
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
        App.markBackground()
    }

    override fun onResume() {
        super.onResume()
        PreferenceStore.getInstance().put(PreferenceStore.getInstance().loggedInKey(), false)

        App.handler?.removeCallbacksAndMessages(null)
        App.markForeground()
    }

    override fun onDestroy() {
        super.onDestroy()
        App.handler?.removeCallbacksAndMessages(null)
    }

    override fun onStop() {
        super.onStop()
        val queue = Volley.newRequestQueue(this)
        queue.cancelAll(fetchDataTag)
        paused = true
    }

    override fun onPermissionResult(granted: Boolean) {}

    override fun onResult(requestCode: Int, ok: Boolean, editText: String) {
        if(ok && requestCode == gpsRequestCode) {
            startActivity(Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS))
        }
    }

    override fun onFetchSuccess(dataString: String, requestCode: Int) {
        if(!paused)
        if(requestCode != loginRequestCode) {
            try {
                val jObj = JSONObject(dataString)
                val token: String = jObj.getString("access_token")

                if(dataString.contains("invalid_grant", true) || dataString.contains("invalid_request", true)) {
                    val msg = resources.getString(R.string.alert_login_failed)
                    val title = resources.getString(R.string.alert_title)
                    alertHelper!!.showMessage(this, msg, title)
                } else if(token != "") {
                    PreferenceStore.getInstance().put(PreferenceStore.getInstance().accessTokenKey(), token)
                    PreferenceStore.getInstance().put(PreferenceStore.getInstance().refreshTokenKey(), jObj.getString("refresh_token"))
                    PreferenceStore.getInstance().put(PreferenceStore.getInstance().expiresInKey(), jObj.getString("expires_in"))
                    PreferenceStore.getInstance().put(PreferenceStore.getInstance().tokenTypeKey(), jObj.getString("token_type"))
                    PreferenceStore.getInstance().put(PreferenceStore.getInstance().usernameKey(), findViewById<EditText>(ViewIds.usernameInput).text.toString())
                    PreferenceStore.getInstance().put(PreferenceStore.getInstance().passwordKey(), findViewById<EditText>(ViewIds.passwordInput).text.toString())
                    PreferenceStore.getInstance().put(PreferenceStore.getInstance().loggedInKey(), true)

                    webService.fetchUserData(fetchDataTag, loginRequestCode)
                } else {
                    val msg = resources.getString(R.string.alert_response_failed)
                    val title = resources.getString(R.string.alert_title)
                    alertHelper!!.showMessage(this, msg, title)
                }
            } catch (ex: JSONException) {
                val msg = ex.message!!
                val title = resources.getString(R.string.alert_title)
                alertHelper!!.showMessage(this, msg, title)
            }
        } else {
            saveUserGroup(dataString)
            removeLoadingLayout()
            IntentLauncher.launch(this, NavigationActivity::class.java)
        }
    }

    override fun onFetchFailure(volleyError: String) {
        val title = resources.getString(R.string.alert_title)
        val msg: String

        removeLoadingLayout()

        if(volleyError.contains("ClientError", true)) {
            msg = "Bitte Eingaben überprüfen"
        } else {
            msg = "Es konnte keine Verbindung zum Server aufgebaut werden."
        }

        alertHelper!!.showMessage(this, msg, title)
    }

    private fun initViews() {
        findViewById<ImageView>(ViewIds.backgroundImage).setImageDrawable(getDrawableCompat(this, R.drawable.admiral_hintergrund))
        findViewById<TextView>(ViewIds.textViewTerms).setColor(getColorCompat(this, R.color.textColorWhite))
        findViewById<TextView>(ViewIds.textViewTerms).text = toSpanned(resources.getString(R.string.accept_privacy))
        findViewById<TextView>(ViewIds.textViewTerms).movementMethod = LinkMovementMethod.getInstance()
        findViewById<TextView>(ViewIds.TextViewPasswordForgot).setColor(getColorCompat(this, R.color.textColorWhite))
        findViewById<TextView>(ViewIds.TextViewPasswordForgot).text = toSpanned(resources.getString(R.string.reset_password))
        findViewById<TextView>(ViewIds.TextViewPasswordForgot).movementMethod = LinkMovementMethod.getInstance()

        val savedUserName: String = PreferenceStore.getInstance().get(PreferenceStore.getInstance().usernameKey(), "") as String
        if(savedUserName != "") {
            findViewById<EditText>(ViewIds.usernameInput).setText(savedUserName)
        }

        val rememberCredentials: Boolean = PreferenceStore.getInstance().get(PreferenceStore.getInstance().rememberMeKey(), false) as Boolean
        findViewById<CheckBox>(ViewIds.rememberMeCheckBox).isChecked = rememberCredentials

        if(rememberCredentials) {
            val savedPassword: String = PreferenceStore.getInstance().get(PreferenceStore.getInstance().passwordKey(), "") as String
            findViewById<EditText>(ViewIds.passwordInput).setText(savedPassword)
        }
    }

    private fun toSpanned(html: String): Spanned {
        return if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
        } else {
            @Suppress("DEPRECATION")
            Html.fromHtml(html)
        }
    }

    private fun checkGpsEnabled() {
        val manager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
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
            val groupKey = groupObj.keys().next()
            val group = groupObj.getString(groupKey)

            PreferenceStore.getInstance().put(PreferenceStore.getInstance().userGroupKey(), group)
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
