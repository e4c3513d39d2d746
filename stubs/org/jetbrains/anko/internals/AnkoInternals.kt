// Stand-in for Anko (org.jetbrains.anko.internals): context and view helpers used by the DSL.
package org.jetbrains.anko.internals

import android.content.Context
import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import org.jetbrains.anko.DialogViewManager

object AnkoInternals {
    /**
     * This wraps even a context that already uses that theme, while Anko's version skips the
     * wrapping then.
     */
    fun wrapContextIfNeeded(ctx: Context, theme: Int): Context = if (theme != 0) ContextThemeWrapper(ctx, theme) else ctx

    fun getContext(manager: ViewManager): Context = when (manager) {
        is ViewGroup -> manager.context
        is DialogViewManager -> manager.ctx
        else -> throw IllegalArgumentException("$manager is not a known ViewManager")
    }

    fun <T : View> addView(manager: ViewManager, view: T) = when (manager) {
        is ViewGroup -> manager.addView(view)
        else -> manager.addView(view, null)
    }
}
