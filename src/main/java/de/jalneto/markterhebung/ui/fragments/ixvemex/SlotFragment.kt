/*
 * Counters 1 to 5 are bound in order to the arcade's five slot fields, and the next button leads
 * to the concession screen.
 */
package de.jalneto.markterhebung.ui.fragments.ixvemex

import android.view.View
import de.jalneto.markterhebung.R

/**
 * Edits the five slot counters of the arcade being surveyed.
 */
class SlotFragment : SurveyStepFragment(R.layout.fragment_slot, R.id.buttonSlotNext, R.id.action_slotFragment_to_concessionFragment) {
    override fun bindViews(view: View) {
        // Changes go straight into the arcade, and each bind reads the fields again, so counts
        // survive leaving and coming back to this screen.
        bindCounter(view, R.id.slotCount1, R.id.slotPlus1, R.id.slotMinus1, { arcade.slotNovoline }) { arcade.slotNovoline = it }
        bindCounter(view, R.id.slotCount2, R.id.slotPlus2, R.id.slotMinus2, { arcade.slotGauselmann }) { arcade.slotGauselmann = it }
        bindCounter(view, R.id.slotCount3, R.id.slotPlus3, R.id.slotMinus3, { arcade.slotBally }) { arcade.slotBally = it }
        bindCounter(view, R.id.slotCount4, R.id.slotPlus4, R.id.slotMinus4, { arcade.slotPsmtec }) { arcade.slotPsmtec = it }
        bindCounter(view, R.id.slotCount5, R.id.slotPlus5, R.id.slotMinus5, { arcade.slotOther }) { arcade.slotOther = it }
    }
}
