/*
 * Builds each web request from a path, a parameter map and a request code. get puts the parameters
 * in the URL query, post sends them as a form body, and the two arcade submissions use their own
 * request classes. The access token comes either from the caller or from App's preferences store.
 * Every success reaches the listener with the request code the public method chose, which is 0 for
 * the token, arcade and submit calls. Failures carry no request code, so a listener with several
 * requests in flight cannot tell them apart.
 */
package app.arcade.sync

import android.net.Uri
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import app.arcade.Arcade
import de.jalneto.markterhebung.App
import de.jalneto.markterhebung.R

/**
 * Requests to the survey web service at the string resource service_url. Every request goes through
 * App's queue under the caller's tag; the answer body goes to onFetchSuccess with the request code,
 * a Volley error to onFetchFailure as its text (e.g. "com.android.volley.ClientError").
 */
class DataRequester(private val listener: DataFetchListener) {

    /**
     * Looked up on every call; the !! throws when App has no instance.
     */
    private val baseUrl: String
        get() = App.companion.getApp()!!.getString(R.string.service_url)

    private fun storedToken(): String {
        val prefs = App.companion.getPrefsStore()
        // Passes "" as the default, and the cast expects the stored value to be a String.
        return prefs.get(prefs.getAccessTokenKey(), "") as String
    }

    /**
     * A new listener per request, so each answer carries the request code of its own call.
     */
    private fun onSuccess(requestCode: Int) = Response.Listener<String> { listener.onFetchSuccess(it, requestCode) }

    private val onError = Response.ErrorListener { error: VolleyError -> listener.onFetchFailure(error.toString()) }

    private fun send(request: Request<*>, tag: String) = App.companion.getApp()!!.addToRequestQueue(request, tag)

    private fun get(path: String, params: Map<String, String>, tag: String, requestCode: Int) {
        // mapOf keeps insertion order, so parameters appear in the order the caller listed them,
        // and each one is URL-encoded; for example a token "a b" is sent as "a%20b".
        val url = Uri.parse(baseUrl + path).buildUpon().apply {
            params.forEach { (key, value) -> appendQueryParameter(key, value) }
        }.build().toString()
        send(StringRequest(Request.Method.GET, url, onSuccess(requestCode), onError), tag)
    }

    /** Sends params as a URL-encoded form body. */
    private fun post(path: String, params: Map<String, String>, tag: String, requestCode: Int) {
        send(object : StringRequest(Request.Method.POST, baseUrl + path, onSuccess(requestCode), onError) {
            // Volley calls getParams when it builds the body and form-encodes the map with its
            // default UTF-8 charset.
            override fun getParams(): Map<String, String> = params
        }, tag)
    }

    /** Password grant: the body holds access_token, refresh_token, expires_in and token_type. */
    fun fetchToken(username: String, password: String, tag: String) {
        // The reply body arrives with request code 0, like every post here.
        post("/oauth/token", mapOf("grant_type" to "password", "username" to username, "password" to password), tag, 0)
    }

    fun fetchUserData(tag: String, requestCode: Int) {
        // Only forwards to requestUser, so the user request reads the stored token, not one passed
        // in.
        requestUser(tag, requestCode)
    }

    /** Refresh-token grant with the stored tokens. */
    fun fetchData(accessToken: String, refreshToken: String, tag: String) {
        // Unlike the password grant, this sends the old access token along with the refresh token.
        post("/oauth/token", mapOf("grant_type" to "refresh_token", "refresh_token" to refreshToken, "access_token" to accessToken), tag, 0)
    }

    /** Arcades within radius km of the point. */
    fun fetchIxvemex(token: String, tag: String, latitude: Double, longitude: Double, radius: Int) {
        get("/api/arcades", mapOf("access_token" to token, "latitude" to latitude.toString(),
            "longitude" to longitude.toString(), "radius" to radius.toString()), tag, 0)
    }

    /** Reports the arcade closed. */
    fun fetchArcade(token: String, arcade: Arcade, tag: String) {
        // A missing key is sent as an empty uid; concession goes as its decimal text.
        post("/api/close", mapOf("access_token" to token, "uid" to (arcade.key ?: ""),
            "concession" to arcade.concession.toString()), tag, 0)
    }

    fun submitCheck(arcade: Arcade, tag: String) {
        // Uses the stored token, whereas submitNewArcade takes the token from its caller.
        send(ArcadeUpdateRequest(baseUrl + "/api/check", storedToken(), arcade, onSuccess(0), onError), tag)
    }

    fun submitNewArcade(tag: String, arcade: Arcade, token: String) {
        send(ArcadeCreateRequest(baseUrl + "/api/create", token, arcade, onSuccess(0), onError), tag)
    }

    /**
     * These GETs carry only the stored token and pass the caller's request code through, so one
     * listener can tell user, ranking and checks answers apart.
     */
    fun requestUser(tag: String, requestCode: Int) {
        get("/api/user", mapOf("access_token" to storedToken()), tag, requestCode)
    }

    fun requestRanking(tag: String, requestCode: Int) {
        get("/api/ranking", mapOf("access_token" to storedToken()), tag, requestCode)
    }

    /** The user's checks; an empty body when there are none. */
    fun requestIxvemex(tag: String, requestCode: Int) {
        get("/api/checks", mapOf("access_token" to storedToken()), tag, requestCode)
    }
}
