/*
 * Plays short tones by creating one ToneGenerator at volume 30 on first use and reusing it;
 * exceptions are swallowed, so a failed creation is retried on the next call.
 */
package com.meltenia.game

import android.media.AudioManager
import android.media.ToneGenerator

object Sfx {
    var enabled = true
    private var gen: ToneGenerator? = null
    fun play(tone: Int) {
        if (!enabled) return
        try {
            val g = gen ?: ToneGenerator(AudioManager.STREAM_MUSIC, 30).also { gen = it }
            g.startTone(tone, 70)
        } catch (_: Exception) {
        }
    }
}
