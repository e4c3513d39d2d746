/*
 * Reacts to soft keyboard visibility in a fullscreen activity by registering open and close
 * callbacks. On open, system UI is shown, touch-to-hide is turned off and the content layout is
 * shrunk to the height of the window's visible frame. On close, the keyboard is dismissed, system
 * UI is hidden after a delay, touch-to-hide is turned back on and the height returns to
 * MATCH_PARENT.
 */
package app.keyboard

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import app.fullscreen.BaseFullscreenActivity

fun fitToVisibleFrame(layout: ConstraintLayout) {
    layout.setHeightToVisibleFrame()
}

fun BaseFullscreenActivity.observeKeyboard(activity: Activity, contentView: ConstraintLayout) {
    activity.addKeyboardVisibilityListener {
        it.onClosed {
            Log.d("keyboard", "onClosed")
            dismissKeyboard()

            hideSystemUiDelayed()
            touchToHideEnabled = true
            // Assumes the content view's parent is a FrameLayout, since the cast fails otherwise.
            val lp = contentView.layoutParams as FrameLayout.LayoutParams
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT
            contentView.layoutParams = lp
        }
        it.onOpened {
            Log.d("keyboard", "onOpened")

            showSystemUi()
            touchToHideEnabled = false
            fitToVisibleFrame(contentView)
        }
    }
}

fun Activity.dismissKeyboard() {
    this.dismissKeyboardFrom(currentFocus ?: View(this))
}

fun Context.dismissKeyboardFrom(view: View) {
    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(view.windowToken, 0)
}

fun Activity.addKeyboardVisibilityListener(listener: (KeyboardCallbacks) -> Unit) {
    KeyboardVisibilityProvider.of(this).listen(listener)
}

private fun ConstraintLayout.setHeightToVisibleFrame() {
    val r = Rect()
    getWindowVisibleDisplayFrame(r)

    val h = r.height()
    // A zero-height frame is skipped so the layout is never collapsed to nothing; for example, a
    // frame from top 0 to bottom 1200 gives h = 1200.
    if (h == 0) return

    val lp = layoutParams as android.widget.FrameLayout.LayoutParams

    lp.height = h

    layoutParams = lp
}
