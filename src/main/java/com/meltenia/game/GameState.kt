/*
 * Holds the whole mutable game state and converts it to and from a JSON string. fresh resets every
 * field to its starting value, and toJson writes each field under a short key. fromJson reads the
 * fields back with opt defaults, so missing keys fall back to starting values. Both fresh and
 * fromJson end with ensureBenches, so the benches list length matches benchCount. The per-entry
 * arrays are sized by Catalog.count, and only entry 0 is unlocked at the start.
 */
package com.meltenia.game

import org.json.JSONArray
import org.json.JSONObject

class GameState {
    var xu = 0.0
    var rep = 0
    var toolsLv = 0
    var benchCount = 1
    val catLv = IntArray(Catalog.count)
    /**
     * Entry 0 starts unlocked, and fresh restores the same pattern.
     */
    val unlocked = BooleanArray(Catalog.count).apply { this[0] = true }

    val queue = ArrayList<Order>()
    val shelf = ArrayList<Order>()
    val benches = ArrayList<Bench>()

    var lastSeen = 0L
    var spawnAcc = 0L
    var totalDone = 0L
    var tutorialSeen = false
    var soundOn = true

    fun ensureBenches() {
        // Clamps benchCount to at least 1, then adds new Bench objects or drops them from the end
        // until the sizes match; for example, benchCount 3 with 5 loaded benches removes the last
        // two.
        if (benchCount < 1) benchCount = 1
        while (benches.size < benchCount) benches.add(Bench())
        while (benches.size > benchCount) benches.removeAt(benches.size - 1)
    }

    fun fresh() {
        xu = 0.0; rep = 0; toolsLv = 0; benchCount = 1
        for (i in 0 until Catalog.count) { catLv[i] = 0; unlocked[i] = i == 0 }
        queue.clear(); shelf.clear(); benches.clear()
        lastSeen = 0L; spawnAcc = 0L; totalDone = 0L
        tutorialSeen = false; soundOn = true
        ensureBenches()
    }

    fun toJson(): String {
        val o = JSONObject()
        o.put("v", 1)
        o.put("xu", xu); o.put("rep", rep); o.put("tools", toolsLv); o.put("benchCount", benchCount)
        o.put("lastSeen", lastSeen); o.put("spawnAcc", spawnAcc); o.put("totalDone", totalDone)
        o.put("tutorial", tutorialSeen); o.put("sound", soundOn)
        // Booleans are stored as the numbers 1 and 0, and fromJson treats any nonzero int as true.
        o.put("catLv", intsToJson(catLv)); o.put("unlocked", boolsToJson(unlocked))
        o.put("queue", ordersToJson(queue)); o.put("shelf", ordersToJson(shelf))
        val ba = JSONArray()
        for (b in benches) {
            val bo = JSONObject()
            bo.put("endAt", b.endAt)
            // An empty bench is stored as JSON null; on load optJSONObject returns null for it, so
            // order stays unset.
            bo.put("order", b.order?.let { orderToJson(it) } ?: JSONObject.NULL)
            ba.put(bo)
        }
        o.put("benchList", ba)
        return o.toString()
    }

    companion object {
        fun fromJson(raw: String): GameState {
            val g = GameState()
            val o = JSONObject(raw)
            g.xu = o.optDouble("xu", 0.0); g.rep = o.optInt("rep", 0); g.toolsLv = o.optInt("tools", 0)
            g.benchCount = o.optInt("benchCount", 1)
            g.lastSeen = o.optLong("lastSeen", 0); g.spawnAcc = o.optLong("spawnAcc", 0)
            g.totalDone = o.optLong("totalDone", 0)
            g.tutorialSeen = o.optBoolean("tutorial", false); g.soundOn = o.optBoolean("sound", true)

            // Only min(saved length, Catalog.count) entries are copied, so a longer saved array is
            // cut short and a shorter one leaves the remaining entries at their defaults.
            o.optJSONArray("catLv")?.let { a -> for (i in 0 until minOf(a.length(), Catalog.count)) g.catLv[i] = a.optInt(i, 0) }
            o.optJSONArray("unlocked")?.let { a -> for (i in 0 until minOf(a.length(), Catalog.count)) g.unlocked[i] = a.optInt(i, 0) != 0 }

            readOrders(o.optJSONArray("queue"), g.queue)
            readOrders(o.optJSONArray("shelf"), g.shelf)
            o.optJSONArray("benchList")?.let { a ->
                for (i in 0 until a.length()) {
                    // Entries that are not objects are skipped instead of failing the load.
                    val bo = a.optJSONObject(i) ?: continue
                    val b = Bench(); b.endAt = bo.optLong("endAt", 0)
                    bo.optJSONObject("order")?.let { b.order = orderFromJson(it) }
                    g.benches.add(b)
                }
            }
            // Matches the loaded bench list to benchCount, since the saved list length may differ
            // from it.
            g.ensureBenches()
            return g
        }

        private fun readOrders(a: JSONArray?, out: ArrayList<Order>) {
            a ?: return
            for (i in 0 until a.length()) a.optJSONObject(i)?.let { out.add(orderFromJson(it)) }
        }
    }
}

internal fun intsToJson(a: IntArray): JSONArray = JSONArray().also { for (v in a) it.put(v) }

internal fun boolsToJson(a: BooleanArray): JSONArray = JSONArray().also { for (v in a) it.put(if (v) 1 else 0) }

internal fun ordersToJson(list: List<Order>): JSONArray = JSONArray().also { arr -> for (o in list) arr.put(orderToJson(o)) }

internal fun orderToJson(o: Order) = JSONObject().apply {
    put("cat", o.cat); put("vip", o.vip); put("xu", o.xu); put("rep", o.rep); put("dur", o.durMs)
}

/**
 * Missing keys fall back to cat 0, not vip, 0.0 xu, 1 rep and 1000 ms.
 */
internal fun orderFromJson(j: JSONObject) = Order(
    j.optInt("cat", 0), j.optBoolean("vip", false), j.optDouble("xu", 0.0),
    j.optInt("rep", 1), j.optLong("dur", 1000)
)
