/*
 * Unit tests drive GameEngine directly against a GameState. They check tick's flow from queue to
 * bench to shelf, collecting and unlock reporting, refused purchases, and offline settling. JUnit
 * makes a new instance per test, so each test starts from a new state with its benches prepared.
 */
package com.meltenia.game

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class GameEngineTest {
    private val st = GameState().apply { ensureBenches() }
    private val engine = GameEngine(st)
    private val o = Order(0, false, 10.0, 2, 2000)
    private val hour = 3_600_000L

    @Test fun tickMovesAnOrderQueueBenchShelfAndAFullShelfBlocksTheBench() {
        st.queue.add(o)
        // 1 ms is enough to move the order onto the first bench; it finishes once 1999 + 1 more ms
        // have passed.
        engine.tick(1)
        assertEquals(o, st.benches[0].order)
        engine.tick(1999)
        assertTrue(st.shelf.isEmpty())
        engine.tick(1)
        assertEquals(listOf(o), st.shelf)
        // With the shelf filled to its cap, the next finished order has nowhere to go, so it must
        // stay on the bench even after 5000 ms.
        repeat(engine.shelfCap() - 1) { st.shelf.add(o) }
        st.queue.add(o)
        engine.tick(5000)
        assertEquals(o, st.benches[0].order)
    }

    @Test fun collectShelfCreditsAndReportsAnUnlockOnce() {
        st.shelf.add(o); st.shelf.add(o)
        assertEquals(20.0, engine.collectShelf(), 0.0)
        assertEquals(20.0, st.xu, 0.0); assertEquals(4, st.rep); assertEquals(2L, st.totalDone)
        assertTrue(st.unlocked[1]); assertFalse(st.unlocked[2])
        assertEquals(1, engine.consumeUnlocked())
        assertEquals(-1, engine.consumeUnlocked())
    }

    @Test fun buysRefuseShortXuLockedLinesAndTheMax() {
        st.xu = 79.0
        assertFalse(engine.buyTools()); assertFalse(engine.buyBench()); assertFalse(engine.buyCat(0))
        st.xu = 1e15
        assertFalse(engine.buyCat(1))
        st.toolsLv = GameEngine.TOOLS_MAX; st.benchCount = GameEngine.BENCH_MAX; st.catLv[0] = GameEngine.CAT_MAX
        assertFalse(engine.buyTools()); assertFalse(engine.buyBench()); assertFalse(engine.buyCat(0))
        assertEquals(1e15, st.xu, 0.0)
    }

    @Test fun settleOfflineAutoCollectsSkipsShortGapsAndCapsAtEightHours() {
        st.lastSeen = System.currentTimeMillis() - 2000
        st.benches[0].order = o; st.benches[0].endAt = st.lastSeen
        // A 2 s gap is too short to be settled.
        assertEquals(0, engine.settleOffline().count)
        st.lastSeen -= 2 * hour; st.benches[0].endAt = st.lastSeen
        val s = engine.settleOffline()
        assertTrue(s.count > 1)
        // Finished orders are collected automatically, so xu and totalDone match the report and
        // the shelf is left empty.
        assertEquals(s.count.toLong(), st.totalDone); assertEquals(s.xu, st.xu, 1e-9); assertTrue(st.shelf.isEmpty())
        // 10 h of work after 9 h away: 8 h are replayed, so 2 h stay left.
        st.lastSeen = System.currentTimeMillis() - 9 * hour
        st.benches[0].order = o.copy(durMs = 10 * hour); st.benches[0].endAt = st.lastSeen + 10 * hour
        assertEquals(0, engine.settleOffline().count)
        assertEquals(2 * hour, st.benches[0].endAt - engine.now)
    }
}
