/*
 * Keeps an activity in immersive fullscreen by hiding the system bars at creation and re-hiding
 * them after delays queued on one main-thread Handler. Focus gain, post-creation and (optionally)
 * touches on the window all restart a countdown whose runnable then posts the actual hide 300 ms
 * later. showSystemUi brings back the navigation bar and cancels any pending hide, while
 * hideSystemUiDelayed cancels a pending action-bar hide, so the last request wins. A loading
 * overlay can also be inflated into the window root and removed again.
 */
package app.fullscreen

import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import app.arcade.sync.AlertDialogs
import app.arcade.sync.ResultCallback
import de.jalneto.markterhebung.R

abstract class BaseFullscreenActivity: AppCompatActivity(), ResultCallback {

    /**
     * Read only in onCreate, so a subclass must set it before calling super.onCreate for the touch
     * listener to be attached.
     */
    var touchToHideEnabled: Boolean = false
    var constraintLayout: ConstraintLayout?= null
    private var loadingController: AlertDialogs ?= null

    /**
     * Shared queue for every delayed step; each scheduler removes its own pending runnable first,
     * so only the latest request fires.
     */
    private val handler = Handler()

    @SuppressLint("InlinedApi")
    private val hideSystemUiRunnable = Runnable {
        hideSystemUi()
    }

    /**
     * Two stages: after the scheduled delay this calls hideSystemUiDelayed, which waits another
     * 300 ms, so a touch hides the bars about 3300 ms later.
     */
    private val scheduleHideRunnable = Runnable {
        hideSystemUiDelayed()
    }

    private val hideActionBarRunnable = Runnable {
        supportActionBar?.hide()
    }



    /**
     * Drops a pending action-bar hide queued by showSystemUi before queuing the bar hide.
     */
    fun hideSystemUiDelayed() {
        handler.removeCallbacks(hideActionBarRunnable)
        handler.postDelayed(hideSystemUiRunnable, 300L)
    }

    /**
     * Removes only the first view found with this id, so each showLoadingScreen call needs its own
     * removal.
     */
    fun removeLoadingLayout() {
        val decorView = window.decorView.rootView as ViewGroup
        val loadingLayout = window.decorView.findViewById<View>(R.id.loadingLayout)
        decorView.removeView(loadingLayout)
    }

    // Every touch postpones hiding the system UI again
    private val touchListener = View.OnTouchListener{ view: View, motionEvent: MotionEvent ->
        val delay = 3000
        scheduleUiHide(delay)
        false
    }

    /**
     * Removing first restarts the countdown, so touching every second keeps the bars visible
     * indefinitely.
     */
    private fun scheduleUiHide(delay: Int) {
        handler.apply {
            removeCallbacks(scheduleHideRunnable)
            postDelayed(scheduleHideRunnable,delay.toLong() )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if(touchToHideEnabled)
            window.decorView.setOnTouchListener(touchListener)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            window.attributes.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }
        // Hides the bars immediately; the delayed runnables later reapply the same flags because
        // the system can reveal the bars on user interaction.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE or
                View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        loadingController = AlertDialogs(this)
    }
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        scheduleUiHide(100)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            scheduleUiHide(300)
        } else {
            handler.removeMessages(0)
        }
    }

    private fun hideSystemUi() {
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE or
                View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
    }

    /**
     * Same flags as hideSystemUi except HIDE_NAVIGATION, so only the navigation bar returns; the
     * action bar is hidden 300 ms later.
     */
    fun showSystemUi() {
        window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LOW_PROFILE or
                        View.SYSTEM_UI_FLAG_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        handler.apply {
            removeCallbacks(hideSystemUiRunnable)
            postDelayed(hideActionBarRunnable, 300L)
        }
    }

    /**
     * View.inflate with a root returns that root, so the lookups search the whole window; the
     * message is set only when loading is true.
     */
    fun showLoadingScreen(message: String, loading: Boolean = true) {
        val decorView = window.decorView.rootView as ViewGroup
        val loadingLayout = View.inflate(this, R.layout.loading_layout, decorView)
        val progressBar = loadingLayout.findViewById<View>(R.id.progress) as ProgressBar
        val loadingTextView = loadingLayout.findViewById<View>(R.id.textViewMessage) as TextView
        progressBar.visibility = if(loading){
            loadingTextView.text = message
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    companion object
}
