package de.jalneto.markterhebung.ui.fragments.ixvemex

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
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
import de.jalneto.markterhebung.R

/**
 * Shows a counter from the arcade and wires its buttons: plus adds one with no upper limit, minus
 * takes one away but never below 0.
 */
internal fun bindCounter(view: View, countId: Int, plusId: Int, minusId: Int, get: () -> Int, set: (Int) -> Unit) {
    val count = view.findViewById<TextView>(countId)
    count.text = get().toString()
    view.findViewById<View>(plusId).setOnClickListener {
        set(get() + 1)
        count.text = get().toString()
    }
    view.findViewById<View>(minusId).setOnClickListener {
        if (get() > 0) {
            set(get() - 1)
            count.text = get().toString()
        }
    }
}

/**
 * Edits the five slot counters of the repository's new arcade or of the one at "position".
 */
class SlotFragment : Fragment(), RequestCallback {
    private val title: String by lazy { arguments?.getString("title") ?: "" }
    lateinit var navController: NavController
    private lateinit var arcade: Arcade
    private var isNewArcade = false
    private var position = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_slot, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        navController = findNavController()
        if (isAncestorVisible()) setupActionBar(title, navController = navController)

        isNewArcade = requireArguments().getBoolean("isNewArcade", false)
        if (isNewArcade) {
            arcade = ArcadeRepository.newArcade
        } else {
            position = requireArguments().getInt("position")
            arcade = ArcadeRepository.ixvemex[position]
        }

        bindCounter(view, R.id.slotCount1, R.id.slotPlus1, R.id.slotMinus1, { arcade.slotNovoline }) { arcade.slotNovoline = it }
        bindCounter(view, R.id.slotCount2, R.id.slotPlus2, R.id.slotMinus2, { arcade.slotGauselmann }) { arcade.slotGauselmann = it }
        bindCounter(view, R.id.slotCount3, R.id.slotPlus3, R.id.slotMinus3, { arcade.slotBally }) { arcade.slotBally = it }
        bindCounter(view, R.id.slotCount4, R.id.slotPlus4, R.id.slotMinus4, { arcade.slotPsmtec }) { arcade.slotPsmtec = it }
        bindCounter(view, R.id.slotCount5, R.id.slotPlus5, R.id.slotMinus5, { arcade.slotOther }) { arcade.slotOther = it }

        view.findViewById<Button>(R.id.buttonSlotNext).setOnClickListener {
            val args = if (isNewArcade) bundleOf("isNewArcade" to true) else bundleOf("position" to position)
            navController.navigate(R.id.action_slotFragment_to_concessionFragment, args)
        }
    }

    override fun refresh() {
        setupActionBar(title, navController = navController)
    }
}
