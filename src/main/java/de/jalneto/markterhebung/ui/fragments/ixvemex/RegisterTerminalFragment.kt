package de.jalneto.markterhebung.ui.fragments.ixvemex

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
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
 * Edits the three terminal counters of the repository's new arcade or of the one at "position".
 */
class RegisterTerminalFragment : Fragment(), RequestCallback {
    private val title: String by lazy { arguments?.getString("title") ?: "" }
    lateinit var navController: NavController
    private lateinit var arcade: Arcade
    private var isNewArcade = false
    private var position = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_register_terminal, container, false)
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

        bindCounter(view, R.id.terminalCount1, R.id.terminalPlus1, R.id.terminalMinus1, { arcade.terminalLoewen }) { arcade.terminalLoewen = it }
        bindCounter(view, R.id.terminalCount2, R.id.terminalPlus2, R.id.terminalMinus2, { arcade.terminalAdp }) { arcade.terminalAdp = it }
        bindCounter(view, R.id.terminalCount3, R.id.terminalPlus3, R.id.terminalMinus3, { arcade.terminalOther }) { arcade.terminalOther = it }

        view.findViewById<Button>(R.id.buttonTerminalNext).setOnClickListener {
            val args = if (isNewArcade) bundleOf("isNewArcade" to true) else bundleOf("position" to position)
            navController.navigate(R.id.action_registerTerminalFragment_to_checkInputFragment, args)
        }
    }

    override fun refresh() {
        setupActionBar(title, navController = navController)
    }
}
