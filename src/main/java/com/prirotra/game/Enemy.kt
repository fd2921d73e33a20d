/*
 * Holds an enemy's position, health and motion state; update moves the meteor kinds downward, each
 * with its own drift pattern, and keeps x inside the screen.
 */
package com.prirotra.game

import kotlin.math.cos
import kotlin.math.sin

data class Enemy(
    var x: Float,
    var y: Float,
    val radius: Float,
    val baseSpeed: Float,
    var spin: Float,
    val kind: EnemyKind,
    var phase: Float,
    var hp: Int,
    val maxHp: Int,
    var shootTimer: Float = 0f,
    var shipSprite: String = "",
    var orbitSign: Float = 1f,
    var bossTier: Int = 0,
) {
    /**
     * A non-positive maxHp yields 0 instead of dividing by zero; hp 30 of 120 gives 0.25.
     */
    val hpRatio: Float get() = if (maxHp <= 0) 0f else hp.toFloat() / maxHp

    /**
     * Returns true once hp falls to zero or below, so overkill also counts as a kill.
     */
    fun damage(amount: Int): Boolean {
        hp -= amount
        return hp <= 0
    }

    fun update(dt: Float, screenWidth: Float, speedMul: Float) {
        // Drones and sentinels stop here unchanged; the boss skips movement but is still clamped.
        if (kind.isSpaceship()) return
        phase += dt
        val spd = baseSpeed * speedMul
        when (kind) {
            EnemyKind.ROCK -> {
                y += spd * dt
                spin += dt * 2.2f
            }
            EnemyKind.ICE_COMET -> {
                y += spd * (0.92f + sin(phase * 3f) * 0.08f) * dt
                x += sin(phase * 2.4f) * screenWidth * 0.014f * dt
                spin += dt * 1.4f
            }
            EnemyKind.METEOR_FIRE -> {
                y += spd * 1.08f * dt
                spin += dt * 5f
            }
            EnemyKind.CRYSTAL -> {
                y += spd * 0.88f * dt
                x += cos(phase * 2.8f) * screenWidth * 0.038f * dt
                spin -= dt * 3f
            }
            EnemyKind.DRONE, EnemyKind.SENTINEL, EnemyKind.BOSS -> Unit
        }
        val margin = radius + 6f
        x = x.coerceIn(margin, screenWidth - margin)
    }
}
