/*
 * listen runs the caller's lambda on a fresh KeyboardCallbacks to record the actions. It then
 * compares the visible frame with the root height on every global layout. Each call adds its own
 * observer with its own open flag, and none is removed here.
 */
package app.keyboard

import android.app.Activity
import android.graphics.Rect
import android.view.View

/**
 * The actions to run when the soft keyboard opens or closes.
 */
class KeyboardCallbacks {
    internal var opened: () -> Unit = {}
    internal var closed: () -> Unit = {}

    /**
     * A later call replaces the earlier action; without one, nothing runs.
     */
    fun onOpened(action: () -> Unit) {
        opened = action
    }

    fun onClosed(action: () -> Unit) {
        closed = action
    }
}

/**
 * Tells the keyboard open when the window's visible frame is clearly shorter than the root view
 * (below 85 %), and calls the callbacks only when that changes.
 */
class KeyboardVisibilityProvider private constructor(private val activity: Activity) {

    fun listen(listener: (KeyboardCallbacks) -> Unit) {
        val callbacks = KeyboardCallbacks().also(listener)
        val content = activity.findViewById<View>(android.R.id.content)
        val frame = Rect()
        // Starts closed, so a first layout without the keyboard calls nothing.
        var open = false
        content.viewTreeObserver.addOnGlobalLayoutListener {
            content.getWindowVisibleDisplayFrame(frame)
            val rootHeight = content.rootView.height
            // With a root of 2000 px, a frame of 1600 counts as open (below 1700) and 1800 as
            // closed; a root of 0 before layout counts as closed.
            val nowOpen = rootHeight > 0 && frame.height() < rootHeight * 0.85f
            if (nowOpen != open) {
                open = nowOpen
                if (open) callbacks.opened() else callbacks.closed()
            }
        }
    }

    companion object {
        fun of(activity: Activity) = KeyboardVisibilityProvider(activity)
    }
}
