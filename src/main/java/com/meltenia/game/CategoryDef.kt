/*
 * One goods line: seconds per order, coins and reputation per order, and reputation needed to
 * unlock.
 */
package com.meltenia.game

data class CategoryDef(
    val name: String,
    val emoji: String,
    val timeSec: Int,
    val baseXu: Double,
    val baseRep: Int,
    val unlockRep: Int
)
