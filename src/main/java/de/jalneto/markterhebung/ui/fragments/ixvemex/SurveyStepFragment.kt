/*
 * Subclasses pass the layout, the next button id and the navigation action, and fill in bindViews.
 * onViewCreated picks the arcade from the arguments before it calls bindViews, so subclasses can
 * read the arcade there, and the counters they bind write straight into that object. No copy is
 * made, so all steps of one survey edit the same arcade.
 */
package de.jalneto.markterhebung.ui.fragments.ixvemex

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController
import app.arcade.Arcade
import app.arcade.ArcadeRepository
import app.ui.RequestCallback
import app.ui.isAncestorVisible
import app.ui.setupActionBar

/**
 * One screen of the survey chain on the repository's new arcade or on the one at "position"; its next
 * button passes on isNewArcade=true or the position, as ChangerFragment does.
 */
abstract class SurveyStepFragment(private val layout: Int, private val nextButton: Int, private val nextAction: Int) :
    Fragment(), RequestCallback {
    /**
     * Read once, on first use; without arguments or a "title" entry it is empty.
     */
    private val title: String by lazy { arguments?.getString("title") ?: "" }
    lateinit var navController: NavController
    protected lateinit var arcade: Arcade
    private var isNewArcade = false
    private var position = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        navController = findNavController()
        if (isAncestorVisible()) setupActionBar(title, navController = navController)

        // requireArguments throws when the fragment has no arguments; a missing flag means an
        // existing arcade, and a missing position reads as 0.
        isNewArcade = requireArguments().getBoolean("isNewArcade", false)
        if (isNewArcade) {
            arcade = ArcadeRepository.newArcade
        } else {
            position = requireArguments().getInt("position")
            // An index outside the list throws here.
            arcade = ArcadeRepository.ixvemex[position]
        }
        bindViews(view)

        view.findViewById<View>(nextButton).setOnClickListener {
            // Passes on only the flag or the position, so the next step picks the same arcade; the
            // title is not passed on.
            val args = if (isNewArcade) bundleOf("isNewArcade" to true) else bundleOf("position" to position)
            navController.navigate(nextAction, args)
        }
    }

    protected abstract fun bindViews(view: View)

    /**
     * Shows a counter from the arcade and wires its buttons: plus adds one with no upper limit, minus
     * takes one away but never below 0.
     */
    protected fun bindCounter(view: View, countId: Int, plusId: Int, minusId: Int, get: () -> Int, set: (Int) -> Unit) {
        val count = view.findViewById<TextView>(countId)
        count.text = get().toString()
        view.findViewById<View>(plusId).setOnClickListener {
            set(get() + 1)
            // Read back after set, so the text shows what the field actually holds.
            count.text = get().toString()
        }
        view.findViewById<View>(minusId).setOnClickListener {
            // At 0 a tap does nothing, so this screen never makes a count negative.
            if (get() > 0) {
                set(get() - 1)
                count.text = get().toString()
            }
        }
    }

    override fun refresh() {
        // navController is set in onViewCreated, so a refresh before the view exists throws.
        setupActionBar(title, navController = navController)
    }
}
