@file:JvmName("GameStateKt")

package com.meltenia.game

import org.json.JSONArray
import org.json.JSONObject

internal fun intsToJson(a: IntArray): JSONArray = JSONArray().also { for (v in a) it.put(v) }

/**
 * Booleans become 1 and 0 so they match the optInt read in fromJson.
 */
internal fun boolsToJson(a: BooleanArray): JSONArray = JSONArray().also { for (v in a) it.put(if (v) 1 else 0) }

internal fun ordersToJson(list: List<Order>): JSONArray = JSONArray().also { arr -> for (o in list) arr.put(orderToJson(o)) }

internal fun orderToJson(o: Order) = JSONObject().apply {
    put("cat", o.cat); put("vip", o.vip); put("xu", o.xu); put("rep", o.rep); put("dur", o.durMs)
}

/**
 * Keys must match orderToJson. Missing fields default to cat 0, non-VIP, 0 xu, 1 rep and 1000 ms.
 */
internal fun orderFromJson(j: JSONObject) = Order(
    j.optInt("cat", 0), j.optBoolean("vip", false), j.optDouble("xu", 0.0),
    j.optInt("rep", 1), j.optLong("dur", 1000)
)
