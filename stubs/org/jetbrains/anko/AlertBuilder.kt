// Stand-in for Anko (org.jetbrains.anko): the alert builder interface and its customView DSL.
package org.jetbrains.anko

import android.content.Context
import android.content.DialogInterface
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager

interface AlertBuilder<D : DialogInterface> {
    val ctx: Context
    var title: CharSequence
    var icon: Drawable
    var customView: View
    var isCancelable: Boolean

    fun positiveButton(buttonText: String, onClicked: (dialog: DialogInterface) -> Unit)
    fun positiveButton(buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit)
    fun negativeButton(buttonText: String, onClicked: (dialog: DialogInterface) -> Unit)
    fun negativeButton(buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit)
    fun show(): D
}

/** Runs [dsl] on a ViewManager whose added view becomes the dialog's custom view. */
fun AlertBuilder<*>.customView(dsl: ViewManager.() -> Unit) {
    DialogViewManager(this).dsl()
}

internal class DialogViewManager(private val builder: AlertBuilder<*>) : ViewManager {
    val ctx: Context get() = builder.ctx
    override fun addView(view: View, params: ViewGroup.LayoutParams?) { builder.customView = view }
    override fun updateViewLayout(view: View, params: ViewGroup.LayoutParams?) { view.layoutParams = params }
    /**
     * The body is empty, so unlike a ViewGroup's removeView this leaves the dialog's custom view
     * in place.
     */
    override fun removeView(view: View) {}
}
