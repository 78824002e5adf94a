/*
 * Checks Num.fmt's K/M/B/T shortening with a decimal comma, and Num.dur's units.
 */
package com.meltenia.game

import org.junit.Assert.assertEquals
import org.junit.Test

class NumTest {
    @Test fun fmtShortensWithDecimalComma() {
        // Negatives show 0, and a value that rounds up to 1000 of a unit moves to the next unit,
        // so 999.96 becomes 1K.
        assertEquals(listOf("0", "999", "1,2K", "2K", "3,5M", "7B", "1,1T", "1K", "1M", "1T"),
            listOf(-5.0, 999.0, 1234.0, 2000.0, 3.5e6, 7e9, 1.1e12, 999.96, 999_960.0, 999.96e9).map { Num.fmt(it) })
    }

    @Test fun durShowsSecondsMinutesHours() {
        assertEquals(listOf("59s", "1p 1s", "1g 2p"), listOf(59_999L, 61_000L, 3_725_000L).map { Num.dur(it) })
    }
}
