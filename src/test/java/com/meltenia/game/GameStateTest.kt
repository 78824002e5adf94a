/*
 * Checks that a JSON round trip keeps the whole game and that fresh returns it to a new game.
 */
package com.meltenia.game

import org.junit.Assert.assertEquals
import org.junit.Test

class GameStateTest {
    @Test fun jsonKeepsTheGameAndFreshRestoresANewOne() {
        val g = GameState().apply {
            xu = 12.5; rep = 7; toolsLv = 3; benchCount = 2; catLv[1] = 4; unlocked[1] = true; tutorialSeen = true
            queue.add(Order(1, true, 180.0, 6, 162_000)); shelf.add(Order(0, false, 18.0, 1, 30_000))
            ensureBenches(); benches[0].order = Order(0, false, 23.0, 1, 29_100); benches[0].endAt = 1234L
        }
        val back = GameState.fromJson(g.toJson())
        assertEquals(g.toJson(), back.toJson())
        // benchCount 2 gives two benches, and the empty second one must come back as null.
        assertEquals(listOf(g.benches[0].order, null), back.benches.map { it.order })
        g.fresh()
        assertEquals(GameState().apply { ensureBenches() }.toJson(), g.toJson())
    }
}
