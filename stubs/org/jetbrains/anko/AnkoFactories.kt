// Stand-in for Anko (org.jetbrains.anko): the view factories and the DSL LinearLayout.
package org.jetbrains.anko

import android.content.Context
import android.widget.LinearLayout
import android.widget.NumberPicker

object AnkoFactories {
    val VERTICAL_LAYOUT_FACTORY = { ctx: Context -> _LinearLayout(ctx).apply { orientation = LinearLayout.VERTICAL } }
    val NUMBER_PICKER = { ctx: Context -> NumberPicker(ctx) }
}

/**
 * This adds nothing to LinearLayout, while Anko's _LinearLayout adds lparams helpers for child
 * layout params.
 */
open class _LinearLayout(ctx: Context) : LinearLayout(ctx)
