/*
 * Runs the whole game screen. It restores the saved GameState, builds a GameEngine over it, and
 * drives engine.tick from a main-thread runnable that reposts itself every 250 ms while the
 * activity is resumed. Each tick calls refresh, which redraws the header and then runs the open
 * tab's refreshTab closure, so only the workshop's changing text updates between rebuilds.
 * onResume settles the time spent away and reports it before the loop restarts, and onPause stops
 * the loop, stamps lastSeen and saves. showTab rebuilds a tab from scratch and also runs after
 * each purchase or setting change, so static rows show new levels and costs.
 */
package com.meltenia.game

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.media.ToneGenerator
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import kotlin.math.roundToInt

/**
 * Màn hình duy nhất: header, 3 tab (Xưởng, Nâng cấp, Cài đặt), vòng tick, lưu và báo cáo offline.
 * Views are built in code; the state is saved as GameState.toJson() in SharedPreferences.
 */
class MainActivity : Activity() {

    /**
     * Loaded or created in onCreate before engine is built from it; reset calls fresh on this same
     * object rather than assigning a new one.
     */
    private lateinit var st: GameState
    private lateinit var engine: GameEngine
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Uptime in ms at the previous tick; each loop run hands the difference to engine.tick, and
     * onResume resets it so the loop does not replay the paused span.
     */
    private var lastTick = 0L
    /**
     * Index of the open tab: 0 is the workshop, 1 is upgrades, and any other value is settings;
     * onResume reopens it.
     */
    private var tab = 0
    private lateinit var xuText: TextView
    private lateinit var repText: TextView
    private lateinit var doneText: TextView
    private lateinit var tabs: LinearLayout
    private lateinit var content: LinearLayout
    /** Cập nhật phần động của tab đang mở mỗi lần tick. */
    private var refreshTab: () -> Unit = {}

    /**
     * Each run measures the real uptime elapsed rather than assuming 250 ms, so a late delivery
     * still advances the game by the true gap.
     */
    private val loop = object : Runnable {
        override fun run() {
            val t = SystemClock.uptimeMillis()
            engine.tick(t - lastTick); lastTick = t
            refresh()
            handler.postDelayed(this, 250)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing "state" key creates a new game with its benches prepared; otherwise the saved
        // JSON is parsed.
        st = prefs().getString("state", null)?.let { GameState.fromJson(it) } ?: GameState().apply { ensureBenches() }
        engine = GameEngine(st)
        // Sfx keeps its own flag, so the loaded sound setting must be pushed into it.
        Sfx.enabled = st.soundOn
        engine.seedStart()

        val root = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        val header = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL; setBackgroundColor(Palette.SURFACE); setPadding(32, 24, 32, 24) }
        header.addView(text(getString(R.string.app_name), 22f, Palette.AMBER))
        header.addView(text(getString(R.string.tagline), 13f, Palette.MUTED))
        xuText = text(size = 18f, color = Palette.BRASS); repText = text(); doneText = text(color = Palette.MUTED)
        header.addView(xuText); header.addView(repText); header.addView(doneText)
        root.addView(header)
        tabs = LinearLayout(this)
        // Each button's index matches the tab index that showTab expects; equal weights split the
        // row into three.
        listOf(R.string.tab_workshop, R.string.tab_upgrade, R.string.tab_settings).forEachIndexed { i, id ->
            tabs.addView(button(getString(id)) { showTab(i) }, LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f))
        }
        root.addView(tabs)
        content = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL; setPadding(24, 16, 24, 16) }
        // Weight 1 with zero height lets the scroll area take all the space below the header and
        // tabs.
        root.addView(ScrollView(this).apply { addView(content) }, LinearLayout.LayoutParams(MATCH_PARENT, 0, 1f))
        setContentView(root)
        // The dialog's start button sets tutorialSeen and saves it, so the welcome shows until
        // that button is pressed.
        if (!st.tutorialSeen) welcome()
    }

    override fun onResume() {
        super.onResume()
        // Settling runs before the tab is built so the first draw and the dialog include progress
        // made while away; a zero count shows no dialog.
        val s = engine.settleOffline()
        if (s.count > 0) {
            var msg = getString(R.string.offline_away, Num.dur(s.ms)) + "\n" + getString(R.string.offline_result, s.count, Num.fmt(s.xu), s.rep)
            // Absences longer than OFFLINE_CAP_MS get an extra line saying only part of the time
            // was replayed.
            if (s.ms > GameEngine.OFFLINE_CAP_MS) msg += "\n" + getString(R.string.offline_cap)
            AlertDialog.Builder(this).setTitle(R.string.offline_title).setMessage(msg).setPositiveButton(R.string.ok, null).show()
        }
        // Runs after settling so a line unlocked by offline collection is announced.
        showUnlocked()
        showTab(tab)
        // Reset right before posting so the first tick sees only the few ms since resume.
        lastTick = SystemClock.uptimeMillis()
        handler.post(loop)
    }

    override fun onPause() {
        super.onPause()
        handler.removeCallbacks(loop)
        // Lần mở sau settleOffline chạy bù từ đúng chỗ phiên này dừng.
        st.lastSeen = engine.now
        save()
    }

    private fun prefs() = getSharedPreferences("game", MODE_PRIVATE)
    /**
     * The whole state is stored as one JSON string under "state"; apply writes it asynchronously.
     */
    private fun save() = prefs().edit().putString("state", st.toJson()).apply()

    private fun welcome() {
        AlertDialog.Builder(this).setTitle(R.string.welcome_title).setMessage(R.string.welcome_body)
            .setPositiveButton(R.string.start) { _, _ -> st.tutorialSeen = true; save() }.show()
    }

    private fun showUnlocked() {
        // A negative result means nothing new; a line index is toasted by name.
        val cat = engine.consumeUnlocked()
        if (cat >= 0) Toast.makeText(this, getString(R.string.unlocked_toast, Catalog.items[cat].name), Toast.LENGTH_LONG).show()
    }

    private fun showTab(i: Int) {
        tab = i
        // Marks the chosen button by inverting its colours; every child of tabs is cast to Button.
        for (k in 0 until tabs.childCount) (tabs.getChildAt(k) as Button).apply {
            setBackgroundColor(if (k == i) Palette.BRASS else Palette.CARD2); setTextColor(if (k == i) Palette.BG else Palette.TEXT)
        }
        // Clearing refreshTab before building stops the previous tab's closure from updating views
        // that were just removed; only workshop installs a new one.
        content.removeAllViews(); refreshTab = {}
        when (i) { 0 -> workshop(); 1 -> upgrades(); else -> settings() }
        // Refreshes at once so the new tab shows current values instead of waiting up to 250 ms.
        refresh()
    }

    private fun refresh() {
        xuText.text = getString(R.string.cost_xu, Num.fmt(st.xu))
        repText.text = "⭐ ${st.rep}"
        doneText.text = getString(R.string.done_count, st.totalDone)
        refreshTab()
    }

    // ---- Xưởng ----
    private fun workshop() {
        val queueTitle = label(""); val queueList = text()
        content.addView(queueTitle); content.addView(queueList)
        content.addView(label(getString(R.string.label_benches)))
        // Each card attaches itself to content when built, so creating them here places them
        // between the benches and shelf labels. refreshTab indexes this list by bench position,
        // and it is sized to the benches present at build time, so a new bench shows only after
        // the tab is rebuilt.
        val cards = st.benches.map { benchCard() }
        content.addView(label(getString(R.string.label_shelf)))
        val shelfText = text()
        content.addView(shelfText)
        content.addView(button(getString(R.string.collect_all)) {
            if (engine.collectShelf() > 0) Sfx.play(ToneGenerator.TONE_PROP_ACK)
            // Refreshes right away so the shelf and header show the payout without waiting for the
            // next tick.
            showUnlocked(); refresh()
        })
        refreshTab = {
            queueTitle.text = getString(R.string.label_queue) + "  " + getString(R.string.queue_count, st.queue.size, engine.queueCap())
            queueList.text = if (st.queue.isEmpty()) getString(R.string.queue_empty) else st.queue.joinToString("\n") { Catalog.items[it.cat].emoji + " " + orderName(it) }
            st.benches.forEachIndexed { i, b ->
                val c = cards[i]; val o = b.order
                if (o == null) {
                    c.emoji.text = ""; c.title.text = getString(R.string.bench_empty); c.bar.progress = 0; c.remain.text = ""
                } else {
                    val left = b.endAt - engine.now
                    c.emoji.text = Catalog.items[o.cat].emoji; c.title.text = orderName(o)
                    // Progress is in thousandths of the order's duration: with durMs 2000 and 500
                    // ms left, 1500 × 1000 / 2000 = 750. A finished order gives 1000 or more,
                    // which the bar shows as full.
                    c.bar.progress = ((o.durMs - left) * 1000 / o.durMs).toInt()
                    // Đã xong mà vẫn nằm trên bàn nghĩa là kệ đầy.
                    c.remain.text = if (left <= 0) getString(R.string.bench_blocked) else getString(R.string.bench_working, Num.dur(left))
                }
            }
            shelfText.text = if (st.shelf.isEmpty()) getString(R.string.shelf_empty)
                else getString(R.string.shelf_summary, st.shelf.size, engine.shelfCap(), Num.fmt(st.shelf.sumOf { it.xu }))
        }
    }

    private fun orderName(o: Order) = Catalog.items[o.cat].name + if (o.vip) " " + getString(R.string.vip) else ""

    private fun benchCard(): BenchCard {
        val c = card().apply { orientation = LinearLayout.HORIZONTAL }
        val emoji = text(size = 28f); val title = text(size = 16f); val remain = text(color = Palette.MUTED)
        // Max 1000 matches the thousandths computed in the workshop refresher.
        val bar = ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal).apply { max = 1000 }
        c.addView(emoji)
        c.addView(LinearLayout(this).apply { orientation = LinearLayout.VERTICAL; setPadding(24, 0, 0, 0); addView(title); addView(bar); addView(remain) },
            LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f))
        return BenchCard(c, emoji, title, bar, remain)
    }

    // ---- Nâng cấp ----
    private fun upgrades() {
        // Shows the time multiplier as a percent; for example, a timeMult of 0.85 is shown as 85.
        upgradeRow(getString(R.string.up_tools), listOf(getString(R.string.up_tools_sub), getString(R.string.tools_effect, (engine.timeMult() * 100).roundToInt())),
            st.toolsLv, GameEngine.TOOLS_MAX, engine.toolsCost(st.toolsLv)) { engine.buyTools() }
        upgradeRow(getString(R.string.up_bench), listOf(getString(R.string.up_bench_sub)),
            st.benchCount, GameEngine.BENCH_MAX, engine.benchCost(st.benchCount)) { engine.buyBench() }
        Catalog.items.forEachIndexed { i, d ->
            val title = d.emoji + " " + getString(R.string.up_cat, d.name)
            // Locked lines get only a card with the rep they need, and no buy button.
            if (!st.unlocked[i]) card().apply { addView(text(title, 16f)); addView(text(getString(R.string.locked_rep, d.unlockRep), color = Palette.RED)) }
            else upgradeRow(title, listOf(getString(R.string.xu_per_order, Num.fmt(d.baseXu * (1.0 + 0.28 * st.catLv[i])))),
                st.catLv[i], GameEngine.CAT_MAX, engine.catCost(i, st.catLv[i])) { engine.buyCat(i) }
        }
    }

    /**
     * Builds one upgrade card; buy reports whether the purchase went through.
     */
    private fun upgradeRow(title: String, lines: List<String>, lv: Int, max: Int, cost: Double, buy: () -> Boolean) {
        val c = card()
        c.addView(text(title, 16f))
        for (l in lines) c.addView(text(l, color = Palette.MUTED))
        // At max the card ends after the max label, so no cost or buy button is shown.
        if (lv >= max) { c.addView(text(getString(R.string.lv_max), color = Palette.AMBER)); return }
        c.addView(text(getString(R.string.lv, lv, max)))
        c.addView(text(getString(R.string.cost_xu, Num.fmt(cost)), color = Palette.BRASS))
        c.addView(button(getString(R.string.buy)) {
            // A success rebuilds the upgrade tab so level, cost and effect lines are recomputed. A
            // refusal toasts the shortfall: a cost of 80 with 0 xu shows 80.
            if (buy()) { Sfx.play(ToneGenerator.TONE_PROP_BEEP); showTab(1) }
            else Toast.makeText(this, getString(R.string.need_xu, Num.fmt(cost - st.xu)), Toast.LENGTH_SHORT).show()
        })
    }

    // ---- Cài đặt ----
    private fun settings() {
        card().addView(button(getString(R.string.set_sound, getString(if (st.soundOn) R.string.on else R.string.off))) {
            // Saves at once and rebuilds the tab so the button label shows the new state.
            st.soundOn = !st.soundOn; Sfx.enabled = st.soundOn; save(); showTab(2)
        })
        card().addView(button(getString(R.string.set_reset)) {
            AlertDialog.Builder(this).setMessage(R.string.reset_msg).setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.confirm) { _, _ ->
                    st.fresh(); Sfx.enabled = st.soundOn; engine.seedStart(); save(); showTab(0); welcome()
                }.show()
        })
        card().addView(button(getString(R.string.set_privacy)) {
            AlertDialog.Builder(this).setTitle(R.string.set_privacy).setMessage(R.string.privacy_body).setPositiveButton(R.string.ok, null).show()
        })
        card().addView(button(getString(R.string.set_rate)) {
            // The store link is built from this app's package name.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
        })
        // Version text comes from the installed package's info.
        content.addView(text(getString(R.string.set_version, packageManager.getPackageInfo(packageName, 0).versionName), color = Palette.MUTED))
    }

    // ---- views ----
    private fun text(s: String = "", size: Float = 14f, color: Int = Palette.TEXT) =
        TextView(this).apply { text = s; textSize = size; setTextColor(color) }

    private fun label(s: String) = text(s, 17f, Palette.BRASS).apply { setPadding(0, 24, 0, 8) }

    private fun button(s: String, onClick: () -> Unit) = Button(this).apply {
        text = s; isAllCaps = false; setBackgroundColor(Palette.BRASS); setTextColor(Palette.BG); setOnClickListener { onClick() }
    }

    /** Thẻ nền CARD, đã gắn vào content. */
    private fun card() = LinearLayout(this).apply {
        orientation = LinearLayout.VERTICAL; setBackgroundColor(Palette.CARD); setPadding(24, 16, 24, 16)
        content.addView(this, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply { bottomMargin = 12 })
    }
}
