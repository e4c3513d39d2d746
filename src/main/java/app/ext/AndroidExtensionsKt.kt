/*
 * Small helpers on Context, Fragment and Activity that fetch colors and drawables through
 * ContextCompat, hide the soft keyboard through InputMethodManager and show a toast.
 */
package app.ext

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

fun Context.getColorCompat(@ColorRes colorRes: Int): Int = ContextCompat.getColor(this, colorRes)

/**
 * Resolves the color against the host activity, and the !! throws if the fragment is not attached.
 */
fun Fragment.getFragmentColor(@ColorRes colorRes: Int): Int = ContextCompat.getColor(activity!!, colorRes)

fun Context.getDrawableCompat(@DrawableRes drawableRes: Int): Drawable? = ContextCompat.getDrawable(this, drawableRes)

fun Activity.hideKeyboard() {
    // With no focused view, a new View is passed so that hideKeyboardFrom always gets a non-null
    // argument.
    hideKeyboardFrom(currentFocus ?: View(this))
}

fun Context.hideKeyboardFrom(view: View) {
    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(view.windowToken, 0)
}

fun Context.showToast(message: String, duration: Int) = Toast.makeText(this, message, duration).show()
