/*
 * One workbench: its current order, or null when idle, plus the finish time.
 */
package com.meltenia.game

class Bench {
    var order: Order? = null
    var endAt: Long = 0L
}
