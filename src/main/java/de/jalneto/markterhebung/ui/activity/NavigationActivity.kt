/*
 * Hosts three bottom-navigation tabs, each with its own navigation host container, and routes
 * back, up and reselection through the NavController of the visible tab. Selecting a tab makes its
 * container the only visible one, swaps currentController and calls refreshFragmentsForTab. That
 * method refreshes the child fragment whose class matches the new destination, if the fragment
 * implements RequestCallback. onCreate must register the listener before selecting the first tab,
 * because that selection is what first sets currentController. onResume starts a data fetch with
 * the stored tokens, onPause clears the app handler's pending work, and onDestroy empties the
 * repository lists.
 */
package de.jalneto.markterhebung.ui.activity

import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.navigation.fragment.FragmentNavigator
import app.arcade.ArcadeRepository
import app.arcade.sync.DataFetchListener
import app.arcade.sync.DataRequester
import app.arcade.sync.PrefsStore
import app.ui.RequestCallback
import app.ui.orCompute
import com.google.android.material.bottomnavigation.BottomNavigationView
import de.jalneto.markterhebung.App
import de.jalneto.markterhebung.R
import java.util.Objects

class NavigationActivity : AppCompatActivity(), DataFetchListener {

    /**
     * Passed as the tag to fetchData in onResume; it evaluates to "NavigationActivity".
     */
    private val fetchDataTag = NavigationActivity::class.java.simpleName

    /**
     * Replaced by a new requester on every onResume.
     */
    private var dataLoader: DataRequester? = null

    /**
     * Controller of the visible tab; it stays null until navItemListener first runs, and every
     * `!!` use below relies on onCreate having selected a tab.
     */
    private var currentController: NavController? = null

    /**
     * Previous tab, compared with the new selection to detect a reselection of the same tab.
     */
    private var selectedItemId: Int? = null
    /**
     * Class name of the last refreshed destination, shared by all three tabs, so moving to a
     * destination with the same class name as the last one skips the refresh.
     */
    private var currentDestinationName: String = ""

    private val bottomNavigation: BottomNavigationView get() = findViewById(R.id.bottomNavigation)
    private val containerIxvemex: View get() = findViewById(R.id.containerIxvemex)
    private val containerNew: View get() = findViewById(R.id.containerNew)
    private val containerProfile: View get() = findViewById(R.id.containerProfile)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_navigation)
        bottomNavigation.setOnNavigationItemSelectedListener(navItemListener)
        // Setting selectedItemId runs navItemListener, which shows the Ixvemex container and sets
        // currentController.
        bottomNavigation.selectedItemId = R.id.actionIxvemex

        with(window) {
            val params = attributes
            // Short-edge cutout mode is only available from API 28, so older devices keep the
            // default.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                params.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            }
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE
            // Any touch on the decor view re-applies low-profile mode, and returning true consumes
            // the touch.
            decorView.setOnTouchListener { _, _ ->
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE
                true
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Repository lists are emptied when this activity is destroyed.
        ArcadeRepository.ixvemex.clear()
        ArcadeRepository.entries.clear()
    }

    /**
     * Fetch results are only logged here.
     */
    override fun onFetchFailure(volleyError: String) {
        Log.d("webservice", "fetchFailed")
    }

    override fun onFetchSuccess(dataString: String, position: Int) {
        Log.d("webservice", "fetchSuccess")
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            val currentDestination = currentController!!.currentDestination
            if (currentDestination != null) {
                // The cast assumes a fragment destination; any other destination kind throws
                // ClassCastException.
                val destinationName =
                    (currentDestination as FragmentNavigator.Destination).className
                // Back on these destinations switches to the Ixvemex tab instead of popping, and
                // the event is consumed.
                if (destinationName.contains("ProfileFragment") || destinationName.contains("NewArcadeFragment")) {
                    // This runs navItemListener, which switches back to the Ixvemex container and
                    // its controller.
                    bottomNavigation.selectedItemId = R.id.actionIxvemex
                    return true
                }
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onPause() {
        super.onPause()
        App.companion.markBackground()
        // removeCallbacksAndMessages(null) drops all pending callbacks and messages on the shared
        // handler.
        if (App.companion.handler != null) {
            App.companion.handler!!.removeCallbacksAndMessages(null)
        }
    }

    override fun onResume() {
        super.onResume()
        App.companion.markForeground()
        dataLoader = DataRequester(this)
        // Both tokens are read from PrefsStore and cast to String before the fetch is started.
        val accessToken = PrefsStore.getInstance()[PrefsStore.getInstance().accessTokenKey, ""] as String
        val refreshToken = PrefsStore.getInstance()[PrefsStore.getInstance().refreshTokenKey, ""] as String
        dataLoader!!.fetchData(accessToken, refreshToken, fetchDataTag)
    }

    override fun onSupportNavigateUp(): Boolean {
        // Up navigation acts only on the visible tab's back stack.
        return currentController!!.navigateUp()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        with(window) {
            // Re-applied on both focus gain and focus loss, since the system can reset the flag.
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE
        }
    }

    // Bottom Navigation

    private val navItemListener =
        BottomNavigationView.OnNavigationItemSelectedListener { item: MenuItem ->
            when (item.itemId) {
                R.id.actionIxvemex -> {
                    // Reselecting the current tab pops to the destination with the tab's id,
                    // keeping it (inclusive = false). On the first selection selectedItemId is
                    // null, which skips the pop while currentController is still null.
                    if (selectedItemId != null && R.id.actionIxvemex == selectedItemId) {
                        currentController!!.popBackStack(R.id.actionIxvemex, false)
                    }
                    containerNew.visibility = View.INVISIBLE
                    containerIxvemex.visibility = View.VISIBLE
                    containerProfile.visibility = View.INVISIBLE
                    // The controller is switched after the visibility changes, so
                    // currentController always belongs to the visible container.
                    currentController = Navigation.findNavController(this, R.id.fragmentHolderIxvemex)
                    selectedItemId = item.itemId
                    // The refresh runs after the controller swap, so it reads the new tab's
                    // current destination.
                    refreshFragmentsForTab(selectedItemId!!)
                    true
                }
                R.id.actionNew -> {
                    // Same reselection pop as the Ixvemex tab, using actionNew.
                    if (selectedItemId != null && R.id.actionNew == selectedItemId) {
                        currentController!!.popBackStack(R.id.actionNew, false)
                    }
                    containerNew.visibility = View.VISIBLE
                    containerIxvemex.visibility = View.INVISIBLE
                    containerProfile.visibility = View.INVISIBLE
                    currentController = Navigation.findNavController(this, R.id.fragmentHolderNew)
                    selectedItemId = item.itemId
                    refreshFragmentsForTab(selectedItemId!!)
                    true
                }
                R.id.actionProfile -> {
                    // Same reselection pop, using actionProfile.
                    if (selectedItemId != null && R.id.actionProfile == selectedItemId) {
                        currentController!!.popBackStack(R.id.actionProfile, false)
                    }
                    containerNew.visibility = View.INVISIBLE
                    containerIxvemex.visibility = View.INVISIBLE
                    containerProfile.visibility = View.VISIBLE
                    currentController = Navigation.findNavController(this, R.id.fragmentHolderProfile)
                    selectedItemId = item.itemId
                    refreshFragmentsForTab(selectedItemId!!)
                    true
                }
                else -> false
            }
        }

    // Common Fragment Management

    /*
    * For backward navigation the fragments "pop" to their predecessor page, which suppresses the normal
    * callback on the target page.
    * Thus, whenever the current destination of the tab changes, the matching fragment is refreshed here.
    * */
    fun refreshFragmentsForTab(tabNumber: Int) {
        // The three branches differ only in the host fragment they search.
        when (tabNumber) {
            R.id.actionIxvemex -> {
                val currentDestination =
                    currentController!!.currentDestination as FragmentNavigator.Destination?
                val className = Objects.requireNonNull(currentDestination)!!.className
                // Returning early keeps the same destination from being refreshed twice in a row,
                // for example on repeated tab selection.
                if (currentDestinationName == className) {
                    return
                } else {
                    currentDestinationName = className
                }
                // The fragment is matched when the destination's fully qualified class name
                // contains its simple name, for example "…ProfileFragment" contains
                // "ProfileFragment". map is used only for the refresh side effect.
                supportFragmentManager.findFragmentById(R.id.fragmentHolderIxvemex)!!.childFragmentManager.fragments.map {
                    val fragmentName = it.javaClass.simpleName
                    if (className.contains(fragmentName) && it is RequestCallback) {
                        it.refresh()
                    }
                }
            }
            R.id.actionNew -> {
                val currentDestination =
                    currentController!!.currentDestination as FragmentNavigator.Destination?
                val classname = Objects.requireNonNull(currentDestination)!!.className
                if (currentDestinationName == classname) {
                    return
                } else {
                    currentDestinationName = classname
                }
                // Same matching as the Ixvemex branch, in the New host.
                supportFragmentManager.findFragmentById(R.id.fragmentHolderNew)!!.childFragmentManager.fragments.map {
                    val fragmentName = it.javaClass.simpleName
                    if (classname.contains(fragmentName) && it is RequestCallback) {
                        it.refresh()
                    }
                }
            }
            R.id.actionProfile -> {
                val currentDestination =
                    currentController!!.currentDestination as FragmentNavigator.Destination?
                val classname = Objects.requireNonNull(currentDestination)!!.className
                if (currentDestinationName == classname) {
                    return
                } else {
                    currentDestinationName = classname
                }
                // Same matching, in the Profile host.
                supportFragmentManager.findFragmentById(R.id.fragmentHolderProfile)!!.childFragmentManager.fragments.map {
                    val fragmentName = it.javaClass.simpleName
                    if (classname.contains(fragmentName) && it is RequestCallback) {
                        it.refresh()
                    }
                }
            }
        }
    }

    override fun onBackPressed() {
        currentController?.let {
            // Pops the visible tab's back stack and finishes the activity only when nothing was
            // left to pop.
            if (!it.popBackStack()) finish()
        }.orCompute {
            finish()
        }
    }
}
