// Stand-in for Anko (org.jetbrains.anko): dip to pixel conversion.
package org.jetbrains.anko

import android.content.Context

fun Context.dip(value: Int): Int = (value * resources.displayMetrics.density).toInt()
