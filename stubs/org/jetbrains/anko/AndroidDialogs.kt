// Stand-in for Anko (org.jetbrains.anko): alert builders over android.app.AlertDialog, and a progress dialog.
package org.jetbrains.anko

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.drawable.Drawable
import android.view.View

fun Context.alert(init: AlertBuilder<DialogInterface>.() -> Unit): AlertBuilder<DialogInterface> =
    AndroidAlertBuilder(this).apply { init() }

/**
 * The title is required here, while Anko's alert takes it as an optional, nullable argument.
 */
fun Context.alert(message: CharSequence, title: CharSequence, init: AlertBuilder<DialogInterface>.() -> Unit): AlertBuilder<DialogInterface> =
    AndroidAlertBuilder(this).apply {
        this.title = title
        builder.setMessage(message)
        init()
    }

@Suppress("DEPRECATION")
fun Context.indeterminateProgressDialog(message: CharSequence? = null): ProgressDialog =
    ProgressDialog(this).apply {
        isIndeterminate = true
        if (message != null) setMessage(message)
        show()
    }

internal class AndroidAlertBuilder(override val ctx: Context) : AlertBuilder<DialogInterface> {
    val builder = AlertDialog.Builder(ctx)
    private var iconValue: Drawable? = null
    private var viewValue: View? = null

    /**
     * Title, icon and customView can be read here, and reading icon or customView before it is set
     * throws NullPointerException; Anko's own builder gives them no getter and throws on any read.
     */
    override var title: CharSequence = ""
        set(value) { field = value; builder.setTitle(value) }
    override var icon: Drawable
        get() = iconValue!!
        set(value) { iconValue = value; builder.setIcon(value) }
    override var customView: View
        get() = viewValue!!
        set(value) { viewValue = value; builder.setView(value) }
    override var isCancelable: Boolean = true
        set(value) { field = value; builder.setCancelable(value) }

    override fun positiveButton(buttonText: String, onClicked: (dialog: DialogInterface) -> Unit) {
        builder.setPositiveButton(buttonText) { dialog, _ -> onClicked(dialog) }
    }

    override fun positiveButton(buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit) {
        builder.setPositiveButton(buttonTextResource) { dialog, _ -> onClicked(dialog) }
    }

    override fun negativeButton(buttonText: String, onClicked: (dialog: DialogInterface) -> Unit) {
        builder.setNegativeButton(buttonText) { dialog, _ -> onClicked(dialog) }
    }

    override fun negativeButton(buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit) {
        builder.setNegativeButton(buttonTextResource) { dialog, _ -> onClicked(dialog) }
    }

    override fun show(): DialogInterface = builder.show()
}
