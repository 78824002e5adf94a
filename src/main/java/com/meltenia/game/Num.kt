/*
 * Formats numbers for display: fmt shortens amounts with K/M/B/T suffixes and one comma decimal,
 * and dur turns milliseconds into s, p and g units.
 */
package com.meltenia.game

import java.util.Locale
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.roundToLong

object Num {
    fun fmt(value: Double): String {
        val v = if (value < 0.0) 0.0 else value
        return when {
            // The 999.95 cutoffs push a value that would round to 1000 up one unit, so 999.96
            // prints as 1K and not 1000.
            v < 999.95 -> trim(v)
            v < 999.95e3 -> "${trim(v / 1e3)}K"
            v < 999.95e6 -> "${trim(v / 1e6)}M"
            v < 999.95e9 -> "${trim(v / 1e9)}B"
            else -> "${trim(v / 1e12)}T"
        }
    }
    private fun trim(v: Double): String {
        val r = (v * 10).roundToLong() / 10.0
        return if (r == floor(r)) r.toLong().toString() else "%.1f".format(Locale.US, r).replace('.', ',')
    }
    fun dur(ms: Long): String {
        // Negative input clamps to 0s; 3725000 ms gives 3725 s, shown as 1g 2p.
        val s = max(0, ms / 1000)
        return when {
            s < 60 -> "${s}s"
            s < 3600 -> "${s / 60}p ${s % 60}s"
            else -> "${s / 3600}g ${(s % 3600) / 60}p"
        }
    }
}
