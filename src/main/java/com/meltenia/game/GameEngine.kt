package com.meltenia.game

import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.random.Random

/**
 * Điều khiển dòng chảy: khách xếp hàng, bàn làm, kệ, unlock, và offline-progress.
 * Logic tách khỏi UI.
 */
class GameEngine(private val st: GameState) {

    companion object {
        const val TOOLS_MAX = 25
        const val BENCH_MAX = 6
        const val CAT_MAX = 12
        const val OFFLINE_CAP_MS = 8 * 3_600_000L // tối đa 8h treo máy
    }

    /**
     * Engine clock in ms. settleOffline rewinds it to lastSeen, replays the gap, then sets it to
     * wall time.
     */
    var now: Long = System.currentTimeMillis(); private set
    private var offlineXu = 0.0; private var offlineRep = 0; private var offlineCount = 0
    private val rnd = Random
    var lastUnlocked: Int = -1; private set

    /**
     * At the cap of 25 levels, 0.97^25 ≈ 0.467, so jobs take about 47% of base time.
     */
    fun timeMult() = 0.97.pow(st.toolsLv.toDouble())               // x0.97^lv
    /**
     * With 1 bench the queue holds 8 and the shelf holds 12.
     */
    fun queueCap() = st.benchCount * 2 + 6                         // hàng chờ tối đa
    fun shelfCap() = st.benchCount * 2 + 10                        // kệ tối đa
    fun spawnMs(): Long {
        return 15_000L   // nhịp khách cố định 15s
    }

    // Giá nâng
    fun toolsCost(lv: Int) = 80.0 * 1.55.pow(lv.toDouble())
    /**
     * count is the current bench count: 1 → 600, 2 → 3000, 5 → 375000.
     */
    fun benchCost(count: Int) = 600.0 * 5.0.pow((count - 1).toDouble())
    fun catCost(cat: Int, lv: Int) = Catalog.items[cat].baseXu * 12.0 * 1.5.pow(lv.toDouble())

    /** Trả về dây chuyền vừa mở (hoặc -1) rồi xoá dấu. */
    fun consumeUnlocked(): Int {
        val v = lastUnlocked
        lastUnlocked = -1
        return v
    }

    // ---- vòng đời ----
    /** Gọi mỗi khung hình-ish: tiến bàn + khách khi app đang mở. */
    fun tick(dtMs: Long) {
        if (dtMs <= 0) return
        advance(dtMs, autoCollect = false)
    }

    /** Gieo seed lệnh lúc khởi đầu lần đầu, để có gì mà xử. */
    fun seedStart() {
        if (st.totalDone > 0 || st.queue.isNotEmpty() || st.shelf.isNotEmpty()) return
        repeat(3) { st.queue.add(makeOrder()) }
        // Moves the clock 1 ms so the seeded orders take free benches right away.
        simulate(1, autoCollect = false) // giúp vài bàn vào làm liền
    }

    /** Lấy hàng từ kệ về quầy. Trả về xu nhận được. */
    fun collectShelf(): Double {
        if (st.shelf.isEmpty()) return 0.0
        var got = 0.0
        for (o in st.shelf) { got += o.xu; st.rep += o.rep; st.totalDone++ }
        st.shelf.clear()
        st.xu += got
        // mở dây chuyền khi đủ uy tín
        checkUnlock()
        return got
    }

    // ---- các lần nâng ----
    fun buyTools(): Boolean {
        if (st.toolsLv >= TOOLS_MAX) return false
        val c = toolsCost(st.toolsLv); if (st.xu < c) return false
        st.xu -= c; st.toolsLv++; return true
    }
    fun buyBench(): Boolean {
        if (st.benchCount >= BENCH_MAX) return false
        val c = benchCost(st.benchCount); if (st.xu < c) return false
        st.xu -= c; st.benchCount++; st.ensureBenches(); return true
    }
    fun buyCat(cat: Int): Boolean {
        if (cat !in 0 until Catalog.count) return false
        if (!st.unlocked[cat]) return false
        if (st.catLv[cat] >= CAT_MAX) return false
        val c = catCost(cat, st.catLv[cat]); if (st.xu < c) return false
        st.xu -= c; st.catLv[cat]++; return true
    }

    // ---- offline progress ----
    class Summary { var ms = 0L; var count = 0; var xu = 0.0; var rep = 0 }

    fun settleOffline(): Summary {
        val realNow = System.currentTimeMillis()
        val s = Summary()
        // lastSeen <= 0 means no saved session, so there is no catch-up.
        if (st.lastSeen <= 0) { st.lastSeen = realNow; now = realNow; return s }
        val gap = realNow - st.lastSeen
        // Gaps under 3 s are not replayed.
        if (gap < 3000) { st.lastSeen = realNow; now = realNow; return s }
        val dt = if (gap > OFFLINE_CAP_MS) OFFLINE_CAP_MS else gap
        // endAt values are absolute times, so replay must start where the last session stopped.
        now = st.lastSeen
        advance(dt, autoCollect = true)
        val extra = gap - dt
        if (extra > 0) {
            // Sau trần, đồng hồ xưởng đứng chờ người mở cửa tiệm — bàn đang chạy được lùi mốc kết thúc.
            for (b in st.benches) {
                if (b.order != null) b.endAt += extra
            }
        }
        s.ms = gap; s.count = offlineCount; s.xu = offlineXu; s.rep = offlineRep
        offlineXu = 0.0; offlineRep = 0; offlineCount = 0
        now = realNow
        st.lastSeen = realNow
        return s
    }

    private fun advance(dt: Long, autoCollect: Boolean) {
        // tick theo bước 1s — vừa ổn định, vừa rẻ; offline tối đa ~28.8k bước
        var rem = dt
        while (rem > 0) {
            // Steps of 1 s, so the 8 h cap is 28,800 calls to simulate.
            val step = if (rem > 1000) 1000L else rem
            simulate(step, autoCollect)
            rem -= step
        }
    }

    private fun simulate(ms: Long, autoCollect: Boolean) {
        now += ms
        // 1) thả bàn xong vào kệ (hoặc thẳng quầy lúc offline)
        for (b in st.benches) {
            val o = b.order ?: continue
            // When the shelf is full, the finished order stays on its bench and blocks it until
            // collected.
            if (b.endAt <= now) {
                if (autoCollect) {
                    st.xu += o.xu; st.rep += o.rep; st.totalDone++
                    offlineXu += o.xu; offlineRep += o.rep; offlineCount++
                    b.order = null
                } else if (st.shelf.size < shelfCap()) {
                    st.shelf.add(o); b.order = null
                }
                // shelf đầy → bàn để yên chờ lấy hàng
            }
        }
        // 2) kéo lệnh từ hàng chờ vào bàn rảnh
        if (st.queue.isNotEmpty()) {
            for (b in st.benches) {
                if (b.order == null) {
                    if (st.queue.isEmpty()) break
                    val o = st.queue.removeAt(0)
                    b.order = o
                    b.endAt = now + o.durMs
                }
            }
        }
        // 3) spawn khách
        st.spawnAcc += ms
        val sm = spawnMs()
        // The leftover stays in spawnAcc. A customer due while the queue is full is dropped, not
        // delayed.
        while (st.spawnAcc >= sm) {
            st.spawnAcc -= sm
            if (st.queue.size < queueCap()) st.queue.add(makeOrder())
        }
        checkUnlock()
    }

    private fun makeOrder(): Order {
        val pool = ArrayList<Int>()
        for (i in 0 until Catalog.count) if (st.unlocked[i]) for (k in 0..i) pool.add(i)
        if (pool.isEmpty()) pool.add(0)
        val cat = pool[rnd.nextInt(pool.size)]
        val d = Catalog.items[cat]
        val lv = st.catLv[cat]
        val vip = rnd.nextDouble() < 0.08   // 8% VIP: x3 xu, x2 uy tín, giữ bàn lâu hơn
        var xu = d.baseXu * (1.0 + 0.28 * lv)
        var rep = d.baseRep * (1.0 + 0.08 * lv)
        var dur = d.timeSec * 1000.0 * timeMult()
        if (vip) { xu *= 3.0; rep *= 2.0; dur *= 1.8 }
        return Order(cat, vip, xu, rep.roundToInt().let { if (it < 1) 1 else it }, dur.toLong().let { if (it < 1500L) 1500L else it })
    }

    private fun checkUnlock() {
        for (i in 0 until Catalog.count) {
            if (!st.unlocked[i] && st.rep >= Catalog.items[i].unlockRep) {
                st.unlocked[i] = true
                // If several lines unlock in one pass, only the highest index is kept.
                lastUnlocked = i
            }
        }
    }
}
