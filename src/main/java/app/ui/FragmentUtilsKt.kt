/*
 * Fragment helpers: a usability check, a visibility check on the view two levels up, a
 * null-coalescing infix, and setupActionBar. setupActionBar replaces the support action bar's
 * title with an inflated custom view, and its icons and back button depend on the two flags.
 */
@file:JvmName("FragmentUtilsKt")

package app.ui

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import de.jalneto.markterhebung.R
import androidx.navigation.NavController

fun Fragment.isFragmentUsable() = !isRemoving && activity != null && !isDetached && isAdded && view != null

fun Fragment.isAncestorVisible(): Boolean {
    // Plain let is used, not ?.let, so a missing view or parent reaches the block as null; null is
    // not a ViewGroup, so the result is false.
    return (this.view?.parent as? ViewGroup)?.parent.let { it is ViewGroup && it.visibility == View.VISIBLE }
}

/**
 * compute runs only when the receiver is null.
 */
inline infix fun <T> T?.orCompute(compute: () -> T): T = this ?: compute()

fun Fragment.setupActionBar(title: String, showImpressum: Boolean = false, hideTitle: Boolean = false, navController: NavController) {
    (activity as AppCompatActivity).supportActionBar!!.apply {
        setDisplayShowCustomEnabled(true)
        setDisplayShowTitleEnabled(false)
        setDisplayShowHomeEnabled(false)
        setDisplayHomeAsUpEnabled(false)

        val view = layoutInflater.inflate(R.layout.custom_action_bar, null)
        view.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT,
            Gravity.CENTER_HORIZONTAL
        )
        // This must come before the Toolbar cast below, because the view has no parent until it is
        // set as the custom view.
        customView = view
        (view.parent as Toolbar).setContentInsetsAbsolute(0, 0)

        view.findViewById<TextView>(R.id.textViewActionbar).text = title
        val impressum = view.findViewById<ImageView>(R.id.imageViewImpressum)
        val filter = view.findViewById<ImageView>(R.id.imageViewFilter)

        val buttonImpressum = view.findViewById<Button>(R.id.buttonImpressum)

        if (showImpressum) {
            impressum.visibility = View.VISIBLE
            filter.visibility = View.VISIBLE
        } else if (hideTitle) {
            impressum.visibility = View.GONE
            filter.visibility = View.GONE
        } else {
            impressum.background = ContextCompat.getDrawable(activity!!, R.drawable.ic_back)
            // INVISIBLE keeps the filter's space in the layout, unlike GONE in the branch above,
            // and navController is used only here.
            filter.visibility = View.INVISIBLE
            buttonImpressum.setOnClickListener { navController.navigateUp() }
        }
    }
}
