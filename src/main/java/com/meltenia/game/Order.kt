/*
 * Immutable value holding an order's cat, vip flag, xu, rep and duration in milliseconds.
 */
package com.meltenia.game

data class Order(val cat: Int, val vip: Boolean, val xu: Double, val rep: Int, val durMs: Long)
