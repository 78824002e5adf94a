/*
 * Fixed opaque ARGB colors stored as Ints; the 0xFF alpha byte makes each Int negative after
 * toInt.
 */
package com.meltenia.game

object Palette {
    val BG = 0xFF12100E.toInt()
    val SURFACE = 0xFF1B1815.toInt()
    val CARD = 0xFF241F1B.toInt()
    val CARD2 = 0xFF322A25.toInt()
    val LINE = 0xFF3A322C.toInt()
    val BRASS = 0xFFC9A227.toInt()
    val AMBER = 0xFFE8B84B.toInt()
    val TEXT = 0xFFF3EBE1.toInt()
    val MUTED = 0xFF9C9086.toInt()
    val RED = 0xFFD9736B.toInt()
}
