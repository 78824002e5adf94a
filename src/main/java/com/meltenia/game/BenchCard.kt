/*
 * Holds the views of one bench's card: emoji, title, progress bar and remaining-time text.
 */
package com.meltenia.game

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

class BenchCard(
    val root: View,
    val emoji: TextView,
    val title: TextView,
    val bar: ProgressBar,
    val remain: TextView
)
