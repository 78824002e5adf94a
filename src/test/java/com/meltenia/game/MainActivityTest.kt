/*
 * Robolectric tests start MainActivity against the real "game" SharedPreferences and check the
 * screen through its view tree, alert dialogs and toasts. The helpers write a GameState before
 * start, read back what the activity saved, and advance the main looper's clock so the tick loop
 * runs. They also find or click views by exact text. played() builds a game already past the
 * welcome, so tests can set exact xu and queues.
 */
package com.meltenia.game

import android.app.Activity
import android.content.Context.MODE_PRIVATE
import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.meltenia.game.R.string
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private fun str(id: Int, vararg args: Any) = app.getString(id, *args)
    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup()
    private fun prefs() = app.getSharedPreferences("game", MODE_PRIVATE)
    /**
     * commit writes synchronously, so the activity reads this state on create.
     */
    private fun save(g: GameState) = prefs().edit().putString("state", g.toJson()).commit()
    /**
     * Reads what the activity last stored, and fails if nothing was saved.
     */
    private fun saved() = GameState.fromJson(prefs().getString("state", null)!!)
    /** A game already played once, so seedStart adds nothing. */
    private fun played(xu: Double = 0.0) = GameState().apply { ensureBenches(); tutorialSeen = true; totalDone = 1; this.xu = xu }
    /**
     * Advances the main looper's clock, running any tick-loop posts that fall due.
     */
    private fun idle(sec: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(sec))
    private fun message(): String = ShadowAlertDialog.getLatestAlertDialog().findViewById<TextView>(android.R.id.message)!!.text.toString()
    /**
     * Clicks a button on the newest dialog, then idles so the work its listener queued runs.
     */
    private fun answer(which: Int) { ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick(); idle(0) }

    /**
     * Flattens the view tree depth-first, with each parent before its children.
     */
    private fun views(v: View): List<View> =
        listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())
    private fun texts(a: Activity) = views(a.window.decorView).filterIsInstance<TextView>().map { it.text.toString() }
    private fun shows(a: Activity, id: Int, vararg args: Any) = texts(a).contains(str(id, *args))
    /**
     * Clicks the n-th view, in tree order, whose text equals label exactly.
     */
    private fun press(a: Activity, label: String, n: Int = 0) =
        views(a.window.decorView).filter { it is TextView && it.text.toString() == label }[n].performClick()
    private fun press(a: Activity, id: Int) = press(a, str(id))

    @Test fun startShowsWelcomeAndPutsThreeOrdersToWork() {
        val a = start().get()
        assertEquals(str(string.welcome_body), message())
        answer(BUTTON_POSITIVE)
        val g = saved()
        assertTrue(g.tutorialSeen)
        assertEquals(3, g.queue.size + g.benches.count { it.order != null })
        // One of the three orders is already on the single bench, leaving 2 in a queue of capacity
        // 8.
        assertTrue(texts(a).contains(str(string.label_queue) + "  " + str(string.queue_count, 2, 8)))
    }

    @Test fun clockRunsAnOrderToTheShelfAndCollectPaysXu() {
        val c = start(); val a = c.get()
        // A minute is enough for the first order to reach the shelf.
        idle(60)
        assertFalse(shows(a, string.shelf_empty))
        press(a, string.collect_all)
        assertTrue(shows(a, string.shelf_empty))
        c.pause()
        assertTrue(saved().xu >= 18.0)
        assertTrue(shows(a, string.cost_xu, Num.fmt(saved().xu)))
    }

    @Test fun offlineReportShowsFinishedOrdersAndTheCap() {
        for (hours in listOf(2L, 9L)) {
            // lastSeen is set hours back and the bench order ends 30 s after it, so most of the
            // gap is work to replay.
            val g = played().apply { lastSeen = System.currentTimeMillis() - hours * 3_600_000 }
            g.benches[0].order = Order(0, false, 18.0, 1, 30_000); g.benches[0].endAt = g.lastSeen + 30_000
            save(g)
            start().pause()
            val s = saved()
            assertTrue(s.totalDone > 1)
            // played() starts totalDone at 1, so the reported count is totalDone minus 1.
            assertTrue(message().contains(str(string.offline_result, s.totalDone.toInt() - 1, Num.fmt(s.xu), s.rep)))
            // The cap line must appear only for the 9 h gap, which is longer than 8 h.
            assertEquals(hours > 8, message().contains(str(string.offline_cap)))
        }
    }

    @Test fun pauseAndANewActivityKeepTheGame() {
        val o = Order(1, true, 540.0, 6, 162_000)
        save(played(500.0).apply { toolsLv = 2; catLv[0] = 3; queue.add(o) })
        // Two activities in turn: the second must load what the first saved on pause.
        start().pause()
        start().pause()
        val s = saved()
        assertTrue(s.lastSeen > 0)
        assertEquals(500.0, s.xu, 0.0); assertEquals(2, s.toolsLv); assertEquals(3, s.catLv[0])
        // After loading, the order may be queued or on a bench, but it must appear exactly once.
        assertEquals(listOf(o), s.queue + s.benches.mapNotNull { it.order })
    }

    @Test fun upgradeTabRefusesShortXuAndOffersNoBuyOnLockedLines() {
        val a = start().get()
        press(a, string.tab_upgrade)
        // In a new game the tools, the bench and the first line can be bought, while locked lines
        // show no button.
        assertEquals(3, texts(a).count { it == str(string.buy) })
        assertTrue(shows(a, string.locked_rep, 3))
        press(a, string.buy)
        // With 0 xu the first buy, tools at 80, is refused and the toast shows the full price as
        // the shortfall.
        assertEquals(str(string.need_xu, "80"), ShadowToast.getTextOfLatestToast())
        assertTrue(shows(a, string.lv, 0, 25))
    }

    @Test fun buyingToolsABenchAndALineRaisesEachLevel() {
        save(played(10_000.0).apply { repeat(2) { queue.add(Order(0, false, 18.0, 1, 30_000)) } })
        val c = start(); val a = c.get()
        press(a, string.tab_upgrade)
        // Each buy rebuilds the tab, so index i still picks tools, then bench, then the first
        // line.
        for (i in 0..2) press(a, str(string.buy), i)
        assertTrue(shows(a, string.lv, 1, 25) && shows(a, string.lv, 2, 6) && shows(a, string.lv, 1, 12))
        // The new bench takes the second order from the queue.
        press(a, string.tab_workshop); idle(1)
        assertFalse(shows(a, string.bench_empty))
        assertTrue(shows(a, string.queue_empty))
        c.pause()
        assertEquals(10_000.0 - 80 - 600 - 216, saved().xu, 1e-9)
    }

    @Test fun soundRowFlipsSoundAndSavesIt() {
        val a = start().get()
        press(a, string.tab_settings)
        // Sound starts on in a new game.
        press(a, str(string.set_sound, str(string.on)))
        assertTrue(shows(a, string.set_sound, str(string.off)))
        assertFalse(Sfx.enabled); assertFalse(saved().soundOn)
    }

    @Test fun resetCancelKeepsTheGameAndConfirmStartsANewOne() {
        save(played(500.0))
        val a = start().get()
        press(a, string.tab_settings)
        press(a, string.set_reset); answer(BUTTON_NEGATIVE)
        // Cancel leaves the 500 xu in place.
        assertTrue(shows(a, string.cost_xu, "500"))
        press(a, string.set_reset); answer(BUTTON_POSITIVE)
        assertEquals(str(string.welcome_body), message())
        // Confirm resets xu to 0, saves it and shows the welcome again.
        assertTrue(shows(a, string.cost_xu, "0"))
        assertEquals(0.0, saved().xu, 0.0)
    }

    @Test fun rateOpensTheStorePagePrivacyAndVersionShow() {
        val a = start().get()
        press(a, string.tab_settings)
        press(a, string.set_rate)
        // The store link carries this app's package name.
        assertEquals("market://details?id=com.meltenia.game", shadowOf(a).nextStartedActivity.dataString)
        press(a, string.set_privacy)
        assertEquals(str(string.privacy_body), message())
        assertTrue(shows(a, string.set_version, "1.0"))
    }
}
