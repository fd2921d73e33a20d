/*
 * Loads seven sound effects from the app assets into one SoundPool and plays them by key at scaled
 * volumes. Construction starts the loads, and play stays silent until the pool reports a
 * successful load. Each public method is a fixed pair of key and volume. After release, play
 * returns early.
 */
package com.prirotra.game

import android.content.Context
import android.media.AudioAttributes
import android.media.SoundPool

class SoundManager(context: Context) {
    private val pool: SoundPool
    private var loaded = false
    private val ids = HashMap<String, Int>()
    private var laserToggle = false
    private val master = 0.14f

    init {
        val attr = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_GAME)
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .build()
        // At most eight effects can sound at the same time.
        pool = SoundPool.Builder().setMaxStreams(8).setAudioAttributes(attr).build()

        val dir = "enemy_and_bonus/Bonus"
        mapOf(
            "laser1" to "$dir/sfx_laser1.ogg",
            "laser2" to "$dir/sfx_laser2.ogg",
            "zap" to "$dir/sfx_zap.ogg",
            "hit" to "$dir/sfx_shieldDown.ogg",
            "pickup" to "$dir/sfx_shieldUp.ogg",
            "explode" to "$dir/sfx_twoTone.ogg",
            "lose" to "$dir/sfx_lose.ogg",
        ).forEach { (key, path) ->
            try {
                // A failed open or load leaves the key out of ids, and play then returns quietly
                // for that key. The pool keeps its own copy of the descriptor, so ours is closed.
                context.assets.openFd(path).use { ids[key] = pool.load(it, 1) }
            } catch (_: Exception) {}
        }
        // A single successful load of any sample enables every key. A call made before its own
        // sample has finished loading may therefore make no sound.
        pool.setOnLoadCompleteListener { _, _, status ->
            if (status == 0) loaded = true
        }
    }

    private fun play(key: String, volume: Float = 1f) {
        if (!loaded) return
        val id = ids[key] ?: return
        // The final volume is master times the requested factor. For example, a player shot gives
        // 0.14 × 0.75 = 0.105. The 0.35 cap only takes effect when the factor is above 2.5.
        val v = (master * volume).coerceIn(0f, 0.35f)
        // Plays with the same left and right volume, priority 1, no repeat and normal speed.
        pool.play(id, v, v, 1, 0, 1f)
    }

    /**
     * Alternates between the two laser samples on each shot, starting with laser1.
     */
    fun playPlayerShoot() {
        val which = laserToggle
        laserToggle = !laserToggle
        play(if (!which) "laser1" else "laser2", 0.75f)
    }

    fun playEnemyShoot() = play("zap", 0.55f)

    fun playEnemyDestroyed() = play("explode", 0.7f)

    fun playPlayerHit() = play("hit", 0.65f)

    fun playPickup() = play("pickup", 0.6f)

    fun playGameOver() = play("lose", 0.85f)

    /**
     * Clearing loaded and ids makes every later play call return before it touches the released
     * pool.
     */
    fun release() {
        pool.release()
        loaded = false
        ids.clear()
    }
}
