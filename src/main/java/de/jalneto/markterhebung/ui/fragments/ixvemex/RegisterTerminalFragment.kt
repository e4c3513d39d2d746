/*
 * Counters 1 to 3 are bound in order to the arcade's three terminal fields, and the next button
 * leads to the check-input screen.
 */
package de.jalneto.markterhebung.ui.fragments.ixvemex

import android.view.View
import de.jalneto.markterhebung.R

/**
 * Edits the three terminal counters of the arcade being surveyed.
 */
class RegisterTerminalFragment : SurveyStepFragment(R.layout.fragment_register_terminal, R.id.buttonTerminalNext,
    R.id.action_registerTerminalFragment_to_checkInputFragment) {
    override fun bindViews(view: View) {
        // Each pair of lambdas reads and writes one field, so a tap changes the shared arcade at
        // once.
        bindCounter(view, R.id.terminalCount1, R.id.terminalPlus1, R.id.terminalMinus1, { arcade.terminalLoewen }) { arcade.terminalLoewen = it }
        bindCounter(view, R.id.terminalCount2, R.id.terminalPlus2, R.id.terminalMinus2, { arcade.terminalAdp }) { arcade.terminalAdp = it }
        bindCounter(view, R.id.terminalCount3, R.id.terminalPlus3, R.id.terminalMinus3, { arcade.terminalOther }) { arcade.terminalOther = it }
    }
}
